/*
 * Gives each install a lasting anonymous id. One shared instance opens the package-named
 * preferences file once, and getOrCreateUuid reads the id from that file, or makes and stores one
 * on the first call.
 */
package privaza.android.baselib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Helpers for the analytics and tracking requests: the install's own anonymous id.
 */
public class AppFunctions {

    private static AppFunctions instance;
    private SharedPreferences preferences;

    private AppFunctions(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static AppFunctions getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so that the single static instance does not hold on
            // to an activity.
            instance = new AppFunctions(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * A random UUID made on first use and kept in the preferences, so every later call returns
     * the same id.
     */
    public String getOrCreateUuid() {
        String uuid = preferences.getString("APP_UUID", "");
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            // commit writes synchronously, so the id is on disk before it is returned and later
            // calls read the same value.
            preferences.edit().putString("APP_UUID", uuid).commit();
        }
        return uuid;
    }
}
