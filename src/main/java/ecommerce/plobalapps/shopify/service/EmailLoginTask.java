/*
 * Signs a customer in by email and password in two asynchronous requests through the shared graph
 * client: the credentials are exchanged for an access token, then that token is used to fetch the
 * customer. On success the customer and token are kept in SDKUtility, user details are saved
 * through Utility, a local "user_update_broadcast" is sent and a result goes back to the caller,
 * after which a CleverTap profile is built. Every error from either request ends in sendFailure.
 * Results reach the caller through the TaskListener when one is given, otherwise as a Message with
 * code what sent to replyTo, so at least one of the two must be set.
 */
package ecommerce.plobalapps.shopify.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.belnorex.client.s.ct;
import com.belnorex.client.s.cu;

import ecommerce.plobalapps.shopify.AppResources.StringIds;
import ecommerce.plobalapps.shopify.buy3.callback.Callbacks.ResultCallback;
import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.buy3.query.CustomerByCreatedTokenQuery;
import ecommerce.plobalapps.shopify.buy3.query.CustomerAccessTokenCreator;
import ecommerce.plobalapps.shopify.buy3.util.CallbackExecutor;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.HashMap;
import java.util.Map;

import privaza.android.baselib.listener.TaskListener;
import privaza.android.baselib.network.ConnectionChecker;
import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.ErrorReporter;
import privaza.android.baselib.utils.Logger;

public class EmailLoginTask {
    private int what;
    /**
     * Used only when callback is null; it must then be non-null, or the send throws and is only
     * reported.
     */
    private Messenger replyTo = null;
    private Context context = null;
    /**
     * The password is kept past the request because sendLoginResult passes it on to
     * storeUserDetails.
     */
    private String email = "", password = "";
    Utility utility = null;
    private SDKUtility sdkUtility;
    /**
     * When non-null it receives both success and failure in place of replyTo.
     */
    public TaskListener callback;

    public EmailLoginTask(int what, Messenger replyTo, Context context, String email, String password, TaskListener callback) {
        this.what = what;
        this.replyTo = replyTo;
        this.context = context;
        this.email = email;
        this.password = password;
        sdkUtility = SDKUtility.getInstance(context);
        this.callback = callback;
        utility = Utility.getInstance(this.context);
    }

    public void start() {
        requestLogin();
    }

    private void requestLogin() {
        // Exceptions thrown while issuing the request go only to ErrorReporter; the caller gets no
        // reply for them.
        try {
            cu input = new cu(email, password);
            new CustomerAccessTokenCreator(CallbackExecutor.getInstance(), SDKUtility.graphClient())
                    .createAccessToken(input, new ResultCallback() {
                        @Override
                        public void onResponse(Object o) {
                            onToken((ct) o);
                        }

                        @Override
                        public void onError(Throwable t) {
                            // t.getMessage() may be null; sendFailure maps both null and empty
                            // text to unexpected_error.
                            sendFailure(t.getMessage());
                        }

                        public void onToken(ct accessToken) {
                            // The customer fetch needs the token, so it starts only after the
                            // first request succeeds.
                            fetchCustomer(accessToken);
                        }
                    });

        } catch (Exception e) {
            new ErrorReporter(context, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName());
        }
    }

    private void fetchCustomer(final ct accessToken) {
        new CustomerByCreatedTokenQuery(context, CallbackExecutor.getInstance(), SDKUtility.graphClient())
                .fetchCustomer(accessToken, new ResultCallback() {
                    @Override
                    public void onResponse(Object o) {
                        onCustomer((Customer) o);
                    }

                    @Override
                    public void onError(Throwable t) {
                        sendFailure(t.getMessage());
                    }

                    public void onCustomer(Customer customer) {
                        // A null customer becomes a failure with an empty message, which
                        // sendFailure turns into unexpected_error.
                        if (customer != null) {
                            Logger.log("Login success", customer.email);
                            // storeCustomer already sends the reply, so renew days and the
                            // analytics profile are handled after the caller has been told the
                            // result.
                            storeCustomer(customer);
                            utility.storeRenewDays(customer.accessToken);
                            pushAnalytics(customer);
                        } else sendFailure("");

                    }
                });
    }

    private void pushAnalytics(Customer customer) {
        try {
            // Any exception while building or handing over the profile is caught and reported
            // here, so analytics never undoes a login already stored and reported.
            com.clevertap.android.sdk.CleverTapAPI cleverTapAPI = CartManager.getCleverTap(context);
            HashMap<String, Object> profile = new HashMap<>();
            // A null name part is joined as the text "null", e.g. first name "Ann" with no last
            // name gives "Ann null".
            profile.put("Name", customer.firstName + " " + customer.lastName);    // String
            profile.put("Email", customer.email);
            profile.put("Identity", customer.id);
            profile.put("MSG-email", true);
            profile.put("MSG-push", true);         // Enable push notifications
            profile.put("MSG-sms", true);          // Enable sms notifications
            cleverTapAPI.b(profile);
            Logger.log("Analytics", "Analytics : Clevertap");
            // toString on each value throws for a null email or id, which lands in the catch after
            // the profile was already passed to cleverTapAPI.
            for (Map.Entry entry : profile.entrySet()) {
                Logger.log("Analytics", entry.getKey().toString() + " : " + entry.getValue().toString());
            }
        } catch (Exception e) {
            new ErrorReporter(context, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName());
        }
    }

    private void storeCustomer(Customer customer) {
        // The token stored is the one carried on the fetched customer, not the object returned by
        // the first request.
        sdkUtility.setCustomer(customer);
        sdkUtility.setCustomerAccessToken(customer.accessToken);
        sendLoginResult(customer);
    }

    private void sendLoginResult(Customer customer) {
        try {
            Bundle reqBundle = new Bundle();
            // An empty email reports a failed login even though storeCustomer has already kept the
            // customer and token.
            if (!TextUtils.isEmpty(customer.email)) {
                Utility.getInstance(context).storeUserDetails(customer.id, null,
                        customer.email, customer.firstName, customer.lastName, password, customer);
                // The local broadcast is sent before the reply to the caller.
                Intent intent = new Intent("user_update_broadcast");
                android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                reqBundle.putString(context.getResources().getString(StringIds.message), context.getResources().getString(StringIds.login_success));
                reqBundle.putBoolean("REQUEST_STATUS", true);
            } else {
                reqBundle.putString(context.getResources().getString(StringIds.message), context.getResources().getString(StringIds.unexpected_error));
                reqBundle.putBoolean("REQUEST_STATUS", false);
            }
            // The callback path only calls onSuccess(""), so a listener never sees the bundle or
            // its REQUEST_STATUS, even when that is false.
            if (callback == null) {
                Message message = Message.obtain(null, what);
                message.setData(reqBundle);
                replyTo.send(message);
            } else callback.onSuccess("");
        } catch (Exception e) {
            new ErrorReporter(context, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName());
        }
    }

    private void sendFailure(String message) {
        try {
            Logger.log("appdebug", "Failed to login");

            Bundle reqBundle = new Bundle();
            String result;
            try {
                // A null message throws here and the inner catch maps it to unexpected_error. The
                // generic HTTP failure text becomes check_internet when offline and
                // unexpected_error otherwise; any other text, such as a throwable's message, is
                // passed on unchanged.
                if (message.equalsIgnoreCase(context.getString(StringIds.graph_ql_http_fail))) {
                    if (!ConnectionChecker.getInstance(context).isNetworkAvailable()) {
                        result = context.getString(StringIds.check_internet);
                    } else result = context.getResources().getString(StringIds.unexpected_error);
                } else result = message;
                if (TextUtils.isEmpty(result)) {
                    result = context.getResources().getString(StringIds.unexpected_error);
                }
            } catch (Exception e) {
                result = context.getResources().getString(StringIds.unexpected_error);
            }
            // On the Messenger path the bundle carries the resolved text and REQUEST_STATUS false;
            // the callback gets only the text.
            if (callback == null) {
                Message reply = Message.obtain(null, what);
                reqBundle.putString(context.getResources().getString(StringIds.message), result);
                reqBundle.putBoolean("REQUEST_STATUS", false);
                reply.setData(reqBundle);

                replyTo.send(reply);
            } else {
                callback.onFailure(result);
            }
        } catch (Exception e) {
            new ErrorReporter(context, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName());
        }
    }
}
