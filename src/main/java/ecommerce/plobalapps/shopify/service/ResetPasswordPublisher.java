/*
 * Starts a password reset. start() passes the email to CustomerRecoveryRequest. A response of any
 * kind is a success, and every failure goes through sendFailure, which picks the user message
 * before sendResult posts one Message to replyTo. The constructor initialises SDKUtility with the
 * context so that graphClient() is available when start() runs.
 */
package ecommerce.plobalapps.shopify.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import ecommerce.plobalapps.shopify.AppResources.StringIds;
import ecommerce.plobalapps.shopify.buy3.callback.Callbacks.ResultCallback;
import ecommerce.plobalapps.shopify.buy3.query.CustomerRecoveryRequest;
import ecommerce.plobalapps.shopify.buy3.util.CallbackExecutor;
import ecommerce.plobalapps.shopify.common.SDKUtility;

import privaza.android.baselib.network.ConnectionChecker;
import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.ErrorReporter;
import privaza.android.baselib.utils.Logger;

/**
 * Asks the store to send the password-reset mail to an email and replies with what: REQUEST_STATUS
 * true, or false with the store's message.
 */
public class ResetPasswordPublisher {
    private int what;
    private Messenger replyTo = null;
    private Context context = null;
    private String email;

    public ResetPasswordPublisher(int what, Messenger replyTo, Context context, String email) {
        this.what = what;
        this.replyTo = replyTo;
        this.context = context;
        this.email = email;
        // The result is unused; SDKUtility is set up with the context before start() asks it for
        // the graph client.
        SDKUtility.getInstance(context);
    }

    public void start() {
        try {
            // The response text is ignored; any onResponse counts as success.
            new CustomerRecoveryRequest(CallbackExecutor.getInstance(), SDKUtility.graphClient()).recoverCustomer(email, new ResultCallback<String>() {
                @Override
                public void onResponse(String response) {
                    sendResult(true, "");
                }

                @Override
                public void onError(Throwable error) {
                    sendFailure(error == null ? "" : error.getMessage());
                }
            });
        } catch (Exception e) {
            new ErrorReporter(context, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName());
            sendFailure("");
        }
    }

    private void sendFailure(String message) {
        Logger.log("appdebug", "Failed to send the password reset");
        String result = message;
        // Unlike a session renewal, an empty text is treated like the HTTP-failure text. Example:
        // a null error gives an empty string, which becomes check_internet when offline and
        // unexpected_error when online. Any other store message, such as a reason the store gives,
        // is sent as is.
        if (TextUtils.isEmpty(result) || result.equalsIgnoreCase(context.getString(StringIds.graph_ql_http_fail))) {
            if (!ConnectionChecker.getInstance(context).isNetworkAvailable())
                result = context.getString(StringIds.check_internet);
            else
                result = context.getString(StringIds.unexpected_error);
        }
        sendResult(false, result);
    }

    private void sendResult(boolean status, String message) {
        try {
            Message reply = Message.obtain(null, what);
            Bundle bundle = new Bundle();
            bundle.putBoolean("REQUEST_STATUS", status);
            if (!TextUtils.isEmpty(message))
                bundle.putString(context.getString(StringIds.message), message);
            reply.setData(bundle);
            replyTo.send(reply);
        } catch (Exception e) {
            new ErrorReporter(context, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName());
        }
    }
}
