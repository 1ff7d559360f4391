/*
 * Runs one customer lookup with the stored access token and answers the caller's Messenger with
 * one Message whose what is requestWhat. On success the customer is saved to SDKUtility and
 * Utility. The addresses then go to CartManager, reversed and with the default marked, and
 * REQUEST_STATUS true is sent. On failure the SDKUtility customer that was read before the lookup
 * supplies the addresses if it has any; otherwise REQUEST_STATUS false is sent. Failures while
 * building or sending a reply go to ErrorReporter and are not thrown.
 */
package ecommerce.plobalapps.shopify.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import ecommerce.plobalapps.shopify.AppResources.StringIds;
import ecommerce.plobalapps.shopify.buy3.callback.Callbacks.ResultCallback;
import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.buy3.query.CustomerLookupQuery;
import ecommerce.plobalapps.shopify.buy3.util.CallbackExecutor;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.network.ConnectionChecker;
import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.ErrorReporter;
import privaza.android.baselib.utils.Logger;

/**
 * Refreshes the signed-in customer, stores it, and replies with what set to requestWhat and with
 * the caller's tag. The addresses travel through CartManager, not in the Bundle.
 */
public class AddressBookLoader {

    /**
     * A null replyTo makes send throw, and the catch hands that to ErrorReporter, so no reply is
     * delivered.
     */
    private Messenger replyTo = null;

    /**
     * Copied into every reply, success or error, so the caller can match replies to requests.
     */
    private int requestWhat;

    private Context context = null;
    private SDKUtility sdkUtility;
    /**
     * Sent back under "TAG" in both the success and the error Bundle.
     */
    private String tag;

    public AddressBookLoader(int requestWhat, Messenger replyTo, Context context, String tag) {
        this.requestWhat = requestWhat;
        this.replyTo = replyTo;
        this.context = context;
        sdkUtility = SDKUtility.getInstance(context);
        this.tag = tag;
    }

    /**
     * When there is no access token nothing is sent, so the caller gets no reply.
     */
    public void load() {
        if (sdkUtility.getCustomerAccessToken() != null) {
            // Read before the request, so onError falls back to the customer as it was cached when
            // load started, not to the one saveCustomer stores.
            Customer customer = sdkUtility.getCustomer();
            CustomerLookupQuery customerQuery = new CustomerLookupQuery(context,
                    CallbackExecutor.getInstance(),sdkUtility.graphClient());
            // The callback is raw-typed, so the response arrives as an Object and is cast to
            // Customer.
            customerQuery.fetchCustomer(sdkUtility.getCustomerAccessToken(), new ResultCallback() {

                @Override
                public void onResponse(Object response) {
                    handleCustomer((Customer) response);
                }


                // A null customer gets an error reply. The cached customer is used only in
                // onError, not here.
                public void handleCustomer(Customer response) {
                    if (response != null) {
                        Logger.log("Login success", response.email);
                        saveCustomer(response);
                    } else {
                        sendError("");
                    }
                }

                @Override
                public void onError(Throwable error) {
                    // Fall back to the cached customer's addresses when the request fails
                    if (customer != null) {
                        // The fallback applies only when the cached list is non-empty. An empty
                        // list reports the error instead.
                        if (customer.addressBook.addresses != null && customer.addressBook.addresses.size() > 0)
                            sendAddresses(customer.addressBook.addresses, customer.defaultAddress);
                        else
                            sendError(error.getMessage());
                    } else
                        sendError(error.getMessage());
                }
            });
        }
    }

    /**
     * The customer is stored before the reply is sent, so the stored customer is already updated
     * when the reply arrives.
     */
    private void saveCustomer(Customer customer) {
        sdkUtility.setCustomer(customer);
        // Stores the id, email, first and last name and the whole customer, with null and "" for
        // the two other fields.
        Utility.getInstance(context).storeUserDetails(customer.id, null, customer.email, customer.firstName, customer.lastName, "", customer);
        sendAddresses(customer.addressBook.addresses, customer.defaultAddress);
    }

    private void sendAddresses(List<AddressModel> addressModels, AddressModel defaultAddress) {
        try {
            // Marking the default address needs both a list and a non-empty default id. Otherwise
            // the list is sent unmarked.
            if (addressModels != null && defaultAddress != null && !TextUtils.isEmpty(defaultAddress.getId())) {
                try {
                    // Ids are compared on the part before the first "/", so "12/x" and "12/y"
                    // match. An id with no "/" is compared whole. Only the first match is marked,
                    // and a failure while matching still lets the list be sent.
                    String defaultAddressId = defaultAddress.getId().split("/")[0];
                    for (int i = 0; i < addressModels.size(); i++) {
                        AddressModel addressModel = addressModels.get(i);
                        String id = addressModel.getId().split("/")[0];
                        if (defaultAddressId.equals(id)) {
                            addressModel.setIsDefault(true);
                            break;
                        }
                    }
                } catch (Exception e) {
                }
            }

            // A copy is reversed, so the list passed in, here the customer's address book, keeps
            // its order.
            if(addressModels.size()>0) {
                // An empty list skips the copy. A null list throws at the size check above and
                // ends in the outer catch, so no reply is sent.
                addressModels = new ArrayList<>(addressModels);
                Collections.reverse(addressModels);
            }

            Message message = Message.obtain(null, requestWhat);
            Bundle bundle = new Bundle();
            bundle.putString("TAG", tag);
            // The addresses are set on CartManager before the message goes out, so the receiver
            // can read them as soon as the reply arrives.
            CartManager.getInstance(context).setAddresses(addressModels);
            bundle.putBoolean("REQUEST_STATUS", true);
            bundle.putString("TAG", tag);

            message.setData(bundle);
            // Messenger.send throws RemoteException when the receiver is gone, and the catch below
            // handles it.
            replyTo.send(message);
        } catch (Exception e) {
            // Any failure in marking, copying or sending ends here, with the exception handed to
            // ErrorReporter.
            new ErrorReporter(context, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName());
        }

    }

    /**
     * The error reply carries only REQUEST_STATUS false and the tag.
     */
    private void sendError(String errorMessage) {
        try {
            Logger.log("appdebug", "Failed to login");
            Message message = Message.obtain(null, requestWhat);
            Bundle bundle = new Bundle();
            String result;

            try {
                // A null errorMessage throws at this comparison and the inner catch absorbs it, so
                // the reply below is still built and sent.
                if (errorMessage.equalsIgnoreCase(context.getString(StringIds.graph_ql_http_fail))) {
                    if (!ConnectionChecker.getInstance(context).isNetworkAvailable())
                        result = context.getString(StringIds.check_internet);
                    else
                        result = context.getResources().getString(StringIds.unexpected_error);
                }
            } catch (Exception e) {
            }

            bundle.putBoolean("REQUEST_STATUS", false);
            bundle.putString("TAG", tag);
            message.setData(bundle);
            replyTo.send(message);
        } catch (Exception e) {
            new ErrorReporter(context, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName());
        }
    }
}
