/*
 * Loads the signed-in customer's order history and sends it to replyTo as a Message with code 48.
 * With a stored access token whose token string is non-empty, orders are fetched through
 * CustomerOrdersQuery; without one, the orders kept on the stored customer are used, and with
 * neither a failure is sent. Every reply carries the order_list TAG and REQUEST_STATUS, and a
 * successful one holds the list, reversed, under the order_history key.
 */
package ecommerce.plobalapps.shopify.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import ecommerce.plobalapps.shopify.AppResources.StringIds;
import ecommerce.plobalapps.shopify.buy3.callback.Callbacks.ResultCallback;
import ecommerce.plobalapps.shopify.buy3.model.Customer.CustomerOrder;
import ecommerce.plobalapps.shopify.buy3.query.CustomerOrdersQuery;
import ecommerce.plobalapps.shopify.buy3.util.CallbackExecutor;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import privaza.android.baselib.network.ConnectionChecker;
import privaza.android.baselib.network.ResponseCallback;
import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.ErrorReporter;
import privaza.android.baselib.utils.Logger;

public class MyOrderTask extends ResponseCallback {
    private int what;
    private Messenger replyTo = null;
    private Context context = null;
    private Utility utility;
    private SDKUtility sdkUtility;

    public MyOrderTask(int what, Messenger replyTo, Context context) {
        this.what = what;
        this.replyTo = replyTo;
        this.context = context;
        utility = Utility.getInstance(this.context);
        sdkUtility = SDKUtility.getInstance(this.context);
    }

    /**
     * Returns once the request is issued or a stored result is sent; fetched orders arrive later
     * through the callback.
     */
    public void start() {
        requestOrders();
    }

    private void requestOrders() {
        // A null token object and an empty token string both skip the network and fall through to
        // the stored orders.
        if (SDKUtility.getCustomerAccessToken() != null && !TextUtils.isEmpty(SDKUtility.getCustomerAccessToken().accessToken)) {
            new CustomerOrdersQuery(CallbackExecutor.getInstance(), SDKUtility.graphClient()).fetchOrders(SDKUtility.getCustomerAccessToken(), new ResultCallback() {
                @Override
                public void onResponse(Object o) {
                    // The raw List is passed on unchecked; its elements are treated as
                    // CustomerOrder.
                    onOrders((List) o);
                }

                @Override
                public void onError(Throwable t) {
                    sendFailure(t.getMessage());
                }

                public void onOrders(List<CustomerOrder> list) {
                    sendOrders(list);
                }
            });
        } else if (SDKUtility.getCustomer() != null && SDKUtility.getCustomer().orders != null) {
            // Without a usable token, fall back to the orders kept on the stored customer
            sendOrders(SDKUtility.getCustomer().orders);
        } else sendFailure("");
    }

    /**
     * list must be non-null, or size() throws into the catch and no reply is sent.
     */
    private void sendOrders(List<CustomerOrder> list) {
        try {
            Message message = Message.obtain(null, 48);
            Bundle bundle = new Bundle();
            bundle.putString("TAG", context.getString(StringIds.order_list));
            bundle.putBoolean("REQUEST_STATUS", true);
            // A non-empty list is copied before reversing, so the stored customer's list keeps its
            // order, e.g. orders [A, B, C] are sent as [C, B, A]; an empty list is sent as
            // received.
            if (list.size() > 0) {
                list = new ArrayList<>(list);
                Collections.reverse(list);
            }
            // The cast needs a Serializable list; a non-empty one always is after the ArrayList
            // copy, while an empty one is cast as received.
            bundle.putSerializable(context.getString(StringIds.order_history), (Serializable) list);
            message.setData(bundle);
            replyTo.send(message);
        } catch (Exception e) {
            new ErrorReporter(context, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName());
        }
    }

    private void sendFailure(String message) {
        try {
            Logger.log("appdebug", "Failed to get order history");

            Message resultMsg = Message.obtain(null, 48);
            Bundle reqBundle = new Bundle();
            String result;
            // With the constant on the left, a null message fails the comparison instead of
            // throwing and is handled as empty below.
            if (context.getString(StringIds.graph_ql_http_fail).equalsIgnoreCase(message)) {
                if (!ConnectionChecker.getInstance(context).isNetworkAvailable()) {
                    result = context.getString(StringIds.check_internet);
                } else
                    result = context.getResources().getString(StringIds.unexpected_error);
            } else
                result = message;
            // Empty or null text is resolved by network state: check_internet when offline,
            // otherwise tag_access_denied.
            if (TextUtils.isEmpty(result)) {
                if (!ConnectionChecker.getInstance(context).isNetworkAvailable()) {
                    result = context.getString(StringIds.check_internet);
                } else
                    result = context.getResources().getString(StringIds.tag_access_denied);
            }
            reqBundle.putString(context.getResources().getString(StringIds.message), result);
            reqBundle.putBoolean("REQUEST_STATUS", false);
            reqBundle.putString("TAG", context.getString(StringIds.order_list));
            resultMsg.setData(reqBundle);
            // Failures always use code 48, the same as successful replies, and are told apart by
            // REQUEST_STATUS.
            replyTo.send(resultMsg);
        } catch (Exception e) {
            new ErrorReporter(context, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName());
        }
    }
}
