/*
 * Reports the display width in pixels through one instance bound to the application context.
 */
package privaza.android.baselib.utils;

import android.content.Context;

/**
 * Facts about the device's screen.
 */
public class DeviceUtils {

    private static DeviceUtils instance;
    private final Context context;

    private DeviceUtils(Context context) {
        this.context = context;
    }

    public static synchronized DeviceUtils getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceUtils(context.getApplicationContext());
        }
        return instance;
    }

    /** Screen width in pixels. */
    public int getScreenWidth() {
        // Read on each call rather than cached. The value is in pixels, not density-independent
        // units.
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
