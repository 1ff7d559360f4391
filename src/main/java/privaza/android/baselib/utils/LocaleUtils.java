/*
 * Overrides one screen's locale with the namespace of the selected language. applyLocale is the
 * Activity entry point to the same step.
 */
package privaza.android.baselib.utils;

import android.app.Activity;
import android.view.ContextThemeWrapper;

import java.util.Locale;

import privaza.android.baselib.model.LanguageModel;

/**
 * Puts the selected app language (AppConfig.clientBasicInfo's selected language) on a screen
 * before it is created; the device's locale stays where none is selected.
 */
public class LocaleUtils {

    public static void updateConfig(ContextThemeWrapper activity) {
        LanguageModel language = AppConfig.clientBasicInfo.getSelectedLanguage();
        // A missing language, a null namespace or an empty namespace leaves the screen on the
        // device locale.
        if (language == null || language.getLanguage_namespace() == null || language.getLanguage_namespace().isEmpty()) {
            return;
        }
        // The new configuration holds only the locale, so every other setting of the screen stays
        // its own.
        android.content.res.Configuration configuration = new android.content.res.Configuration();
        configuration.setLocale(new Locale(language.getLanguage_namespace()));
        // applyOverrideConfiguration throws IllegalStateException once the screen has read its
        // resources, so this must run before that happens.
        activity.applyOverrideConfiguration(configuration);
    }

    public static void applyLocale(Activity activity) {
        updateConfig(activity);
    }
}
