/*
 * send checks for a customer access token and an address, then picks delete or save by the tag,
 * giving both the same callback. On success it hands off to AddressBookLoader with the same what,
 * replyTo and tag, so the caller's reply comes from there. Every failure path goes through
 * sendFailure, which turns the store's message into one for the user.
 */
package ecommerce.plobalapps.shopify.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.belnorex.client.s;

import ecommerce.plobalapps.shopify.AppResources.StringIds;
import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.buy3.callback.Callbacks.ResultCallback;
import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.buy3.query.CustomerAddressSaver;
import ecommerce.plobalapps.shopify.buy3.query.CustomerAddressDeleter;
import ecommerce.plobalapps.shopify.buy3.util.CallbackExecutor;
import ecommerce.plobalapps.shopify.common.SDKUtility;

import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.network.ConnectionChecker;
import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.ErrorReporter;
import privaza.android.baselib.utils.Logger;

/**
 * Adds, updates (tag_update) or deletes one of the signed-in customer's addresses at the store.
 * On success AddressBookLoader refreshes the customer and replies with the new address book; a failure
 * replies REQUEST_STATUS false with the tag and the store's message.
 */
public class DefaultAddressRequest {
    private int what;
    private Messenger replyTo = null;
    private Context context = null;
    private AddressModel address;
    /**
     * Chooses the operation: delete, tag_update, or anything else as an add. It is also echoed
     * back in every reply.
     */
    private String tag;

    public DefaultAddressRequest(int what, Messenger replyTo, Context context, AddressModel address, String tag) {
        this.what = what;
        this.replyTo = replyTo;
        this.context = context;
        this.address = address;
        this.tag = tag;
        // The result is discarded. The call is made for its effect on SDKUtility, whose static
        // accessors send relies on.
        SDKUtility.getInstance(context);
    }

    public void send() {
        Customer.CustomerAccessToken token = SDKUtility.getCustomerAccessToken();
        // No signed-in customer or no address fails at once with an empty message, which
        // sendFailure turns into tag_access_denied.
        if (token == null || TextUtils.isEmpty(token.accessToken) || address == null) {
            sendFailure("");
            return;
        }
        ResultCallback<Object> callback = new ResultCallback<Object>() {
            @Override
            public void onResponse(Object response) {
                // The change itself gets no reply. A fresh loader fetches the address book and
                // replies with the same what and tag.
                new AddressBookLoader(what, replyTo, context, tag).load();
            }

            @Override
            public void onError(Throwable error) {
                sendFailure(error == null ? "" : error.getMessage());
            }
        };
        // Delete is matched first, ignoring case. It needs only the address id, not its fields.
        if (tag.equalsIgnoreCase(context.getString(R.string.delete))) {
            new CustomerAddressDeleter(CallbackExecutor.getInstance(), SDKUtility.graphClient())
                    .deleteAddress(token.accessToken, address.getId(), (ResultCallback) callback);
        } else {
            // An add sends no id, so the store creates the address.
            String id = tag.equalsIgnoreCase(context.getString(R.string.tag_update)) ? address.getId() : "";
            new CustomerAddressSaver(CallbackExecutor.getInstance(), SDKUtility.graphClient())
                    .saveAddress(token.accessToken, id, toInput(address), (ResultCallback) callback);
        }
    }

    /**
     * Passes the address's fields, one per chained call, into the value saveAddress takes. It is
     * used for both add and update.
     */
    static s.fl toInput(AddressModel address) {
        return new s.fl().a(address.getAddress1()).b(address.getAddress2()).c(address.getCity()).d(address.getCompany())
                .e(address.getCountry()).g(address.getFirstName()).i(address.getLastName()).j(address.getPhone())
                .k(address.getProvince()).l(address.getZip());
    }

    private void sendFailure(String message) {
        Logger.log("appdebug", "Failed to change the address");
        try {
            String result = message;
            // The generic GraphQL HTTP failure is replaced by a message that depends on
            // connectivity: unexpected_error when a network is available, check_internet when not.
            if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase(context.getString(StringIds.graph_ql_http_fail))) {
                result = ConnectionChecker.getInstance(context).isNetworkAvailable()
                        ? context.getString(StringIds.unexpected_error) : context.getString(StringIds.check_internet);
            }
            // Any empty message, including the missing-token case, becomes tag_access_denied.
            if (TextUtils.isEmpty(result))
                result = context.getString(StringIds.tag_access_denied);
            Message reply = Message.obtain(null, what);
            Bundle bundle = new Bundle();
            bundle.putBoolean("REQUEST_STATUS", false);
            bundle.putString("TAG", tag);
            bundle.putString(context.getString(StringIds.message), result);
            reply.setData(bundle);
            replyTo.send(reply);
        } catch (Exception e) {
            new ErrorReporter(context, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName());
        }
    }
}
