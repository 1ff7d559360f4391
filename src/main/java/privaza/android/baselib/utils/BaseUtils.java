/*
 * A thin layer over the shared PlobalFunctions instance for price text, plus a lookup of a
 * feature's icon path in a JSON array. The instance is made once from the application context.
 */
package privaza.android.baselib.utils;

import android.content.Context;

import org.json.JSONArray;

/**
 * Price formats for the screens and the icon of a configured feature.
 */
public class BaseUtils {

    private static BaseUtils instance;
    private final PlobalFunctions functions;

    private BaseUtils(Context context) {
        functions = PlobalFunctions.getInstance(context);
    }

    public static BaseUtils getInstance(Context context) {
        if (instance == null) {
            instance = new BaseUtils(context.getApplicationContext());
        }
        return instance;
    }

    public String formatCurrency(String amount) {
        return functions.formatCurrency(amount);
    }

    public String formatPrice(String amount) {
        return functions.formatPrice(amount);
    }

    /**
     * The icon path of the feature at position, or "".
     */
    public String parseIconPath(JSONArray features, int position) {
        // optJSONObject gives null for a position out of range or an entry that is not an object,
        // and both give "". A present entry without icon_path also gives "", through optString.
        return features.optJSONObject(position) == null ? "" : features.optJSONObject(position).optString("icon_path");
    }
}
