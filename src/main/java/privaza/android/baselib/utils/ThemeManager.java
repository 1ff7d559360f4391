package privaza.android.baselib.utils;

import android.content.Context;
import android.graphics.Color;

import privaza.android.baselib.model.ThemeModel;

/**
 * The header colours of the configured theme (AppConfig.clientBasicInfo's header theme); -1 where
 * a colour is not set.
 */
public class ThemeManager {

    private static ThemeManager instance;

    private ThemeManager() {
    }

    public static ThemeManager getInstance(Context context) {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    private static int color(String value) {
        try {
            return Color.parseColor(value);
        } catch (Exception e) {
            return -1;
        }
    }

    private ThemeModel header() {
        ThemeModel theme = AppConfig.clientBasicInfo.getHeaderThemeModel();
        return theme == null ? new ThemeModel() : theme;
    }

    public int getHeaderBgColor() {
        return color(header().getBg_color());
    }

    public int getHeaderSecondaryColor() {
        return color(header().getSecondary_bg_color());
    }

    public int getHeaderTextColor() {
        return color(header().getText_color());
    }

    public int getHeaderIconColor() {
        return color(header().getIcon_color());
    }
}
