/*
 * Writes info and debug lines to Logcat. String.valueOf turns a null message into the text "null"
 * instead of failing.
 */
package privaza.android.baselib.utils;

import android.util.Log;

/**
 * Writes the app's log lines.
 */
public class Logger {

    public static void log(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
