/*
 * Renews the customer's session. The constructor initialises SDKUtility with the context before
 * start() reads the stored customer token. start() sends that token to
 * CustomerService.renewAccessToken. On success the new token replaces the in-memory one, is stored
 * as JSON under CUSTOMERTOKEN, and its renew days are stored before a success reply goes out.
 * Every failure goes through sendFailure, which turns the error text into a user message, and then
 * through sendResult, which posts one Message to replyTo.
 */
package ecommerce.plobalapps.shopify.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.google.gson.Gson;

import ecommerce.plobalapps.shopify.AppResources.StringIds;
import ecommerce.plobalapps.shopify.buy3.callback.Callbacks.ResultCallback;
import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.buy3.query.CustomerService;
import ecommerce.plobalapps.shopify.buy3.util.CallbackExecutor;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import privaza.android.baselib.network.ConnectionChecker;
import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.ErrorReporter;
import privaza.android.baselib.utils.Logger;

/**
 * Renews the signed-in customer's access token, stores the new token and its renew days, and
 * replies with what. Without a token the reply is REQUEST_STATUS false with the access-denied text.
 */
public class RenewSessionTask {
    private int what;
    private Messenger replyTo = null;
    private Context context = null;
    private Utility utility;

    public RenewSessionTask(int what, Messenger replyTo, Context context) {
        this.what = what;
        this.replyTo = replyTo;
        this.context = context;
        utility = Utility.getInstance(context);
        // The result is unused; the call runs before start() uses SDKUtility's static token and
        // graph client.
        SDKUtility.getInstance(context);
    }

    public void start() {
        Customer.CustomerAccessToken token = SDKUtility.getCustomerAccessToken();
        // A missing or empty token makes no network call; the empty message becomes the
        // access-denied text in sendFailure.
        if (token == null || TextUtils.isEmpty(token.accessToken)) {
            sendFailure("");
            return;
        }
        new CustomerService(CallbackExecutor.getInstance(), SDKUtility.graphClient()).renewAccessToken(token.accessToken,
                new ResultCallback<Customer.CustomerAccessToken>() {
                    @Override
                    public void onResponse(Customer.CustomerAccessToken renewed) {
                        // The renewed token is set in memory first, then persisted together with
                        // its renew days.
                        SDKUtility.setCustomerAccessToken(renewed);
                        utility.storeUserDetailsByKeyValuePair(Utility.CUSTOMERTOKEN, new Gson().toJson(renewed));
                        utility.storeRenewDays(renewed);
                        sendResult(true, "");
                    }

                    @Override
                    public void onError(Throwable error) {
                        sendFailure(error == null ? "" : error.getMessage());
                    }
                });
    }

    private void sendFailure(String message) {
        Logger.log("appdebug", "Failed to renew the session");
        String result = message;
        // Only the store's HTTP-failure text is rewritten: to unexpected_error when a network is
        // available, otherwise to check_internet. Any other error text passes through unchanged.
        if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase(context.getString(StringIds.graph_ql_http_fail))) {
            result = ConnectionChecker.getInstance(context).isNetworkAvailable()
                    ? context.getString(StringIds.unexpected_error) : context.getString(StringIds.check_internet);
        }
        // An empty text, from the missing token, a null error or a null getMessage(), becomes
        // tag_access_denied.
        if (TextUtils.isEmpty(result))
            result = context.getString(StringIds.tag_access_denied);
        sendResult(false, result);
    }

    private void sendResult(boolean status, String message) {
        try {
            Message reply = Message.obtain(null, what);
            Bundle bundle = new Bundle();
            bundle.putBoolean("REQUEST_STATUS", status);
            // A success reply has only REQUEST_STATUS, with no message key.
            if (!TextUtils.isEmpty(message))
                bundle.putString(context.getString(StringIds.message), message);
            reply.setData(bundle);
            replyTo.send(reply);
        } catch (Exception e) {
            new ErrorReporter(context, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName());
        }
    }
}
