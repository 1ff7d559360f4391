package privaza.android.baselib.utils;

import android.content.Context;

import java.util.Locale;

import privaza.android.baselib.R;

/**
 * App-wide helpers: the app API's base URL and the price format of the selected currency.
 */
public class PlobalFunctions {

    private static PlobalFunctions instance;
    private Context context;

    private PlobalFunctions(Context context) {
        this.context = context;
    }

    public static PlobalFunctions getInstance(Context context) {
        if (instance == null) {
            instance = new PlobalFunctions(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The app API's base URL, ending with "/".
     */
    public String getApiBaseUrl(Context context) {
        return context.getString(R.string.api_base_url);
    }

    /**
     * The amount with two decimals, put into the currency format in place of {{amount}}; the bare
     * amount while no format is set.
     */
    public String formatCurrency(String amount) {
        String value = String.format(Locale.US, "%.2f", Double.parseDouble(amount));
        String format = AppConfig.clientBasicInfo.getCurrency_format();
        if (format == null || !format.contains("{{amount}}")) {
            return value;
        }
        return format.replace("{{amount}}", value);
    }
}
