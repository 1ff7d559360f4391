package veldaza.android.app.util;

/**
 * Utility class to wrap logs.
 */
public class LogUtil {

    /**
     * Forwards the message unchanged; no filtering or formatting happens here.
     */
    public static void log(String message) {
        com.c.a.a_2.a(message);
    }
}
