/*
 * Looks up the signed-in customer with the stored customer access token and reports the outcome to
 * a caller through a Messenger. start runs the lookup, and the query's callback hands a returned
 * Customer to sendCustomer. A missing token, a null result or an error goes to sendError instead.
 * Both senders build a Message with the same what code and the same "TAG" value, so the receiver
 * tells success from failure by the "REQUEST_STATUS" boolean.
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
import ecommerce.plobalapps.shopify.buy3.query.CustomerLookupQuery;
import ecommerce.plobalapps.shopify.buy3.util.CallbackExecutor;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import privaza.android.baselib.network.ConnectionChecker;
import privaza.android.baselib.network.ResponseCallback;
import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.ErrorReporter;
import privaza.android.baselib.utils.Logger;

public class CustomerFetcher extends ResponseCallback {
    private Messenger replyTo = null;
    private Context context = null;
    private int requestCode;

    private SDKUtility sdkUtility;
    private Utility utility;

    public CustomerFetcher(int requestCode, Messenger replyTo, Context context) {
        this.requestCode = requestCode;
        this.replyTo = replyTo;
        this.context = context;

        utility = Utility.getInstance(context);
        sdkUtility = SDKUtility.getInstance(context);
    }

    public void start() {
        fetchCustomer();
    }

    private void fetchCustomer() {
        // Without a token no query is made, and the caller gets a failure with an empty message,
        // which sendError turns into a connection or access-denied text.
        if (sdkUtility.getCustomerAccessToken() != null) {
            CustomerLookupQuery customerQuery = new CustomerLookupQuery(context,
                    CallbackExecutor.getInstance(),sdkUtility.graphClient());
            // The result is delivered through this callback rather than returned, so the outcome
            // reaches the caller only as a Message sent to replyTo.
            customerQuery.fetchCustomer(sdkUtility.getCustomerAccessToken(), new ResultCallback() {

                @Override
                public void onResponse(Object response) {
                    // The response is cast to Customer; a null response is reported as a failure
                    // with an empty message.
                    handleCustomer((Customer) response);
                }

                public void handleCustomer(Customer response) {
                    if (response != null) {
                        Logger.log("Login success",response.email);
                        sendCustomer(response);
                    } else {
                        sendError("");
                    }
                }

                @Override
                public void onError(Throwable error) {
                    // getMessage may return null; sendError then ends in its inner catch and sends
                    // the unexpected-error text.
                    sendError(error.getMessage());
                }
            });

        }else{
            sendError("");
        }
    }

    private void sendCustomer(Customer customer) {
        try {
            Message message = Message.obtain(null, 49);
            Bundle bundle = new Bundle();
            bundle.putString("TAG", context.getResources().getString(StringIds.customer_details));
            if (customer != null) {
                // The customer is serialized with Gson and stored under the customer_details
                // resource string, the same string used as the "TAG" value.
                bundle.putString(context.getString(StringIds.customer_details), new Gson().toJson(customer));
                bundle.putBoolean("REQUEST_STATUS", true);
            }else{
                bundle.putBoolean("REQUEST_STATUS",false);
            }

            message.setData(bundle);
            replyTo.send(message);
        } catch (Exception e) {
            new ErrorReporter(context, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName());

        }
    }

    private void sendError(String errorMessage) {
        try {
            Logger.log("appdebug", "Failed to get customer details");
            Message message = Message.obtain(null, 49);
            Bundle bundle = new Bundle();
            String result;

            try {
                // An error message equal to the graph_ql_http_fail resource text becomes
                // check_internet when offline and unexpected_error when online; any other message
                // is passed through unchanged.
                if (errorMessage.equalsIgnoreCase(context.getString(StringIds.graph_ql_http_fail))) {
                    if (!ConnectionChecker.getInstance(context).isNetworkAvailable())
                        result = context.getString(StringIds.check_internet);
                    else
                        result = context.getResources().getString(StringIds.unexpected_error);
                } else {
                    result =errorMessage;
                }
                // An empty result, such as the "" sent for a missing token or a null customer,
                // becomes check_internet when offline and tag_access_denied otherwise.
                if (TextUtils.isEmpty(result)) {
                    if (!ConnectionChecker.getInstance(context).isNetworkAvailable())
                        result = context.getString(StringIds.check_internet);
                    else
                        result = context.getResources().getString(StringIds.tag_access_denied);
                }
            } catch (Exception e) {
                // Reached when errorMessage is null, because equalsIgnoreCase is then called on
                // null.
                result = context.getResources().getString(StringIds.unexpected_error);
            }

            bundle.putString(context.getResources().getString(StringIds.message), result);
            bundle.putBoolean("REQUEST_STATUS", false);
            bundle.putString("TAG", context.getResources().getString(StringIds.customer_details));
            message.setData(bundle);
            replyTo.send(message);
        } catch (Exception e) {
            new ErrorReporter(context, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName());
        }
    }
}
