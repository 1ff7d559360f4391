package privaza.android.baselib.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The type Connection Checker. This class has a method o check the connection
 */
public class ConnectionChecker {

    private static ConnectionChecker instance = null;

    private static Context appContext;

    /**
     * Instantiates a new Connection Checker.
     */
    public ConnectionChecker() {
    }

    /**
     * Gets the instance of ConnectionChecker
     *
     * @param context the context
     * @return the instance of ConnectionChecker
     */
    public static ConnectionChecker getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so this static field never holds an Activity.
            // The context passed on any later call is ignored.
            appContext = context.getApplicationContext();
            instance = new ConnectionChecker();
        }
        return instance;
    }

    /**
     * Is network available for network check
     *
     * @return connection Bool
     */
    public boolean isNetworkAvailable() {
        // getInstance must have run first, because appContext is set only there.
        ConnectivityManager connectivityManager
                = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean connection = false;
        try {
            if (connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (networkInfo != null
                        && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    connection = true;
                } else {
                    // Wi-Fi is checked only when mobile data is not connected. Any other network
                    // type reports false.
                    networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    connection = networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return connection;
    }
}
