/*
 * Gives stateless access to booleans and strings in any preferences file the caller names. The
 * single instance only gives callers one shared object, and each call opens the file again by its
 * name.
 */
package privaza.android.baselib.utils;

import android.content.Context;

/**
 * Reads and writes values in a named preferences file.
 */
public class AppPreferences {

    private static AppPreferences instance;

    public static synchronized AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences();
        }
        return instance;
    }

    public boolean getBoolean(Context context, String preferencesName, String key, boolean defaultValue) {
        return context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    public void setBoolean(Context context, String preferencesName, String key, boolean value) {
        // apply saves in the background, so a read right after returns the new value from memory
        // while the disk write may still be pending.
        context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public void setString(Context context, String preferencesName, String key, String value) {
        context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
