/*
 * Holds one lazily created instance with one Handler on the main looper. getInstance and
 * getExecutor return the same instance, and getHandler and handler return the same Handler.
 */
package ecommerce.plobalapps.shopify.buy3.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Delivers query results on the main thread.
 */
public final class CallbackExecutor {

    private static CallbackExecutor instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private CallbackExecutor() {
    }

    /**
     * synchronized, so two threads calling this the first time still end up with one instance.
     */
    public static synchronized CallbackExecutor getInstance() {
        if (instance == null) {
            instance = new CallbackExecutor();
        }
        return instance;
    }

    public static CallbackExecutor getExecutor() {
        return getInstance();
    }

    public Handler getHandler() {
        return handler;
    }

    public Handler handler() {
        return handler;
    }
}
