/*
 * Resolves the header colours in one place. Each getter takes a colour string from the header
 * theme model and parses it, falling back to a colour resource when the string is missing or is
 * not a colour. header() substitutes an empty model when none is set, so the getters always have a
 * model to read.
 */
package privaza.android.baselib.utils;

import android.content.Context;
import android.graphics.Color;

import privaza.android.baselib.R;
import privaza.android.baselib.model.ThemeModel;

/**
 * The header colours of the configured theme (AppConfig.clientBasicInfo's header theme); the app's
 * default colours where a colour is not set, as before init has loaded the theme.
 */
public class ThemeManager {

    private static ThemeManager instance;
    private final Context context;

    private ThemeManager(Context context) {
        this.context = context;
    }

    public static ThemeManager getInstance(Context context) {
        if (instance == null) {
            instance = new ThemeManager(context.getApplicationContext());
        }
        return instance;
    }

    private int color(String value, int defaultColor) {
        try {
            // Color.parseColor accepts #RRGGBB, #AARRGGBB and a set of colour names. Null or any
            // other text throws, which selects the default.
            return Color.parseColor(value);
        } catch (Exception e) {
            return context.getResources().getColor(defaultColor);
        }
    }

    private ThemeModel header() {
        ThemeModel theme = AppConfig.clientBasicInfo.getHeaderThemeModel();
        return theme == null ? new ThemeModel() : theme;
    }

    public int getHeaderBgColor() {
        return color(header().getBg_color(), R.color.colorPrimary);
    }

    public int getHeaderSecondaryColor() {
        return color(header().getSecondary_bg_color(), R.color.colorPrimaryDark);
    }

    public int getHeaderTextColor() {
        return color(header().getText_color(), android.R.color.white);
    }

    public int getHeaderIconColor() {
        return color(header().getIcon_color(), android.R.color.white);
    }
}
