/*
 * Clears the customer in a fixed order: Utility's stored details, then SDKUtility's customer, then
 * CartManager's addresses. Only then does it broadcast, so receivers of the broadcast already see
 * the logged-out state. The first constructor takes the app id from AppConfig and keeps a
 * Messenger for the reply. The second carries an app id and key for error reports and sends no
 * reply. execute runs on the calling thread.
 */
package privaza.android.baselib.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.content.LocalBroadcastManager;

import ecommerce.plobalapps.shopify.AppResources.StringIds;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

/**
 * Logs the customer out on this device: the stored user details, the customer and token in memory
 * and the addresses go, and the screens are told through "user_update_broadcast". Built with a
 * Messenger it replies with what, REQUEST_STATUS true and is_user_loged_in false.
 */
public class LogoutTask {
    private int what;
    private Messenger replyTo = null;
    private Context context = null;
    /**
     * Used only in the analytics log line. The second constructor leaves it "".
     */
    private String sourceScreen = "";
    private String appId;
    private String apiKey = "";

    public LogoutTask(int what, Messenger replyTo, Context context, String sourceScreen) {
        this.what = what;
        this.replyTo = replyTo;
        this.context = context;
        this.sourceScreen = sourceScreen;
        this.appId = AppConfig.clientBasicInfo.getApp_id();
    }

    public LogoutTask(Context context, String appId, String apiKey) {
        this.context = context;
        this.appId = appId;
        this.apiKey = apiKey;
    }

    public void execute() {
        try {
            Utility.getInstance(context).logoutLocally();
            SDKUtility.getInstance(context).clearCustomer();
            CartManager.getInstance(context).clearAddresses();
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("user_update_broadcast"));
            Logger.log("Analytics", "Logout from " + sourceScreen);
            if (replyTo != null) {
                Message message = Message.obtain(null, what);
                Bundle bundle = new Bundle();
                bundle.putBoolean("REQUEST_STATUS", true);
                // The key text comes from the StringIds resource, so the receiver must read it
                // with the same resource string.
                bundle.putBoolean(context.getString(StringIds.is_user_loged_in), false);
                message.setData(bundle);
                replyTo.send(message);
            }
        } catch (Exception e) {
            new ErrorReporter(context, e, appId, apiKey, getClass().getSimpleName());
        }
    }
}
