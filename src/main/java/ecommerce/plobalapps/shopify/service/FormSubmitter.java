/*
 * Registers a new customer from a list of form fields and then signs them in with the same email
 * and password. submit picks values out of the fields by id, register creates the customer,
 * loginAfterRegister exchanges the credentials for a token, and ResponseMapper combines the token
 * and the created customer into a Customer that is stored in SDKUtility. The result goes to the
 * TaskListener or, when it is null, as a Message with code what to replyTo, tagged with the
 * register string. Any error along the chain ends in sendFailure, and a registration that worked
 * but whose sign-in did not gets its own message.
 */
package ecommerce.plobalapps.shopify.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.belnorex.client.s.cs;
import com.belnorex.client.s.ct;
import com.belnorex.client.s.cu;
import com.belnorex.client.s.do_;

import ecommerce.plobalapps.shopify.AppResources.StringIds;
import ecommerce.plobalapps.shopify.buy3.callback.Callbacks.ResultCallback;
import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.buy3.query.CustomerAccessTokenCreator;
import ecommerce.plobalapps.shopify.buy3.query.CustomerCreator;
import ecommerce.plobalapps.shopify.buy3.util.CallbackExecutor;
import ecommerce.plobalapps.shopify.buy3.util.ResponseMapper;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import privaza.android.baselib.listener.TaskListener;
import privaza.android.baselib.model.FormModel;
import privaza.android.baselib.network.ConnectionChecker;
import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.ErrorReporter;
import privaza.android.baselib.utils.Logger;

public class FormSubmitter {
    private Messenger replyTo = null;
    private Context context = null;
    /**
     * Set by submit and read again in sendRegisterResult, so submit must run before any result is
     * sent.
     */
    private String password = "";
    private int what;
    /**
     * Read only by submit; ids are matched case-insensitively and unknown ids are ignored.
     */
    ArrayList<FormModel> fields;

    private SDKUtility sdkUtility;

    /**
     * When non-null it receives both success and failure in place of replyTo.
     */
    public TaskListener callback;

    public FormSubmitter(int what, Messenger replyTo, Context context, ArrayList<FormModel> fields, TaskListener callback) {
        this.what = what;
        this.replyTo = replyTo;
        this.context = context;
        this.fields = fields;
        sdkUtility = SDKUtility.getInstance(context);
        this.callback = callback;
    }

    public void submit() {
        // Values missing from the form stay empty strings, and for a repeated id the last one
        // wins, e.g. two "email" fields keep the second.
        String first_name = "", last_name = "", email = "", phone = "";
        for (int i = 0; i < fields.size(); i++) {
            // Every field must have a non-null id, or this comparison throws out of submit before
            // any request is made.
            if (fields.get(i).getId().equalsIgnoreCase("name")) {
                first_name = fields.get(i).getValue();
            } else if (fields.get(i).getId().equalsIgnoreCase("lastName")) {
                last_name = fields.get(i).getValue();
            } else if (fields.get(i).getId().equalsIgnoreCase("email")) {
                email = fields.get(i).getValue();
            } else if (fields.get(i).getId().equalsIgnoreCase("contact_number")) {
                phone = fields.get(i).getValue();
            } else if (fields.get(i).getId().equalsIgnoreCase("password")) {
                password = fields.get(i).getValue();
            }
        }
        register(first_name, last_name, email, password, phone);
    }

    private void register(String first_name, String last_name, String email, final String pass, String phone) {
        // Email and password go into the constructor, names are set after, and the phone only when
        // non-empty, so an empty phone field is left out of the request.
        do_ input = new do_(email, pass);
        input.a(first_name);
        input.b(last_name);
        if (!TextUtils.isEmpty(phone))
            input.c(phone);

        // This call has no surrounding try/catch, so an exception thrown while issuing it
        // propagates out of submit.
        new CustomerCreator(CallbackExecutor.getInstance(), SDKUtility.graphClient()).createCustomer(input, new ResultCallback() {
            @Override
            public void onResponse(Object o) {
                onCreated((cs) o);
            }

            @Override
            public void onError(Throwable t) {
                // A null throwable message ends up as unexpected_error in sendFailure.
                sendFailure(t.getMessage());
            }

            public void onCreated(final cs createdCustomer) {
                // A null result from the create call is a failure with an empty message, shown as
                // unexpected_error.
                if (createdCustomer != null) {
                    // No Customer is stored until this second request succeeds with the same email
                    // and password.
                    loginAfterRegister(email, pass, createdCustomer);
                } else sendFailure("");
            }
        });
    }

    // Signs the newly registered customer in with the same credentials
    private void loginAfterRegister(final String email, final String pass, final cs createdCustomer) {
        cu input = new cu(email, pass);

        new CustomerAccessTokenCreator(CallbackExecutor.getInstance(), SDKUtility.graphClient())
                .createAccessToken(input, new ResultCallback() {
                    @Override
                    public void onResponse(Object o) {
                        onToken((ct) o);
                    }

                    @Override
                    public void onError(Throwable t) {
                        // A sign-in error after a successful registration is reported with the
                        // throwable's own text, not the "Registered Successfully" hint used below.
                        sendFailure(t.getMessage());
                    }

                    public void onToken(ct accessToken) {
                        // A null token or a failed mapping both leave the account created but not
                        // signed in, hence the hint to log in again instead of a generic error.
                        if (accessToken != null) {
                            // The Customer is built from the token together with the created
                            // customer; no separate customer fetch is made.
                            Customer customer = ResponseMapper.toCustomer(context, accessToken, createdCustomer);
                            if (customer != null) {
                                storeCustomer(customer);
                            } else sendFailure("Registered Successfully. Login Again");

                        } else sendFailure("Registered Successfully. Login Again");

                    }
                });
    }

    private void storeCustomer(Customer customer) {
        sdkUtility.setCustomer(customer);
        sdkUtility.setCustomerAccessToken(customer.accessToken);
        // The reply goes out before analytics, and pushAnalytics catches its own exceptions, so a
        // CleverTap failure cannot change the result already sent.
        sendRegisterResult(customer);
        pushAnalytics(customer);
    }

    private void pushAnalytics(Customer customer) {
        try {
            com.clevertap.android.sdk.CleverTapAPI cleverTapAPI = CartManager.getCleverTap(context);
            HashMap<String, Object> profile = new HashMap<>();
            // A null name part is joined as the text "null".
            profile.put("Name", customer.firstName + " " + customer.lastName);    // String
            profile.put("Email", customer.email);
            profile.put("Identity", customer.id);
            profile.put("MSG-email", true);
            profile.put("MSG-push", true);         // Enable push notifications
            profile.put("MSG-sms", true);          // Enable sms notifications
            // Exceptions from here or from logging null values are caught below, after the reply
            // has been sent.
            cleverTapAPI.b(profile);
            Logger.log("Analytics", "Analytics : Clevertap");
            for (Map.Entry entry : profile.entrySet()) {
                Logger.log("Analytics", entry.getKey().toString() + " : " + entry.getValue().toString());
            }
        } catch (Exception e) {
            new ErrorReporter(context, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName());
        }
    }
    /**
     * Public, but it depends on submit having set password; here it is called only from
     * storeCustomer.
     */
    public void sendRegisterResult(Customer customer) {
        try {
            Bundle reqBundle = new Bundle();
            // TAG carries the register string on success and failure replies alike.
            reqBundle.putString("TAG", context.getString(StringIds.register));
            if (!TextUtils.isEmpty(customer.email)) {
                Utility utility = Utility.getInstance(context);
                utility.storeUserDetails(customer.id, null,
                        customer.email, customer.firstName, customer.lastName, password, customer);
                // Renew days are stored inside the result step, before the broadcast and the
                // reply.
                utility.storeRenewDays(customer.accessToken);
                Intent intent = new Intent("user_update_broadcast");
                android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                reqBundle.putBoolean("REQUEST_STATUS", true);
                reqBundle.putString(context.getResources().getString(StringIds.message), context.getResources().getString(StringIds.register_success));
            } else {
                // An empty email yields a failure reply with no message text, whereas sendFailure
                // always supplies one.
                reqBundle.putBoolean("REQUEST_STATUS", false);
            }
            // The callback path only calls onSuccess(""), so a listener never sees REQUEST_STATUS,
            // even when it is false.
            if (callback == null) {
                Message message = Message.obtain(null, what);
                message.setData(reqBundle);
                replyTo.send(message);
            } else callback.onSuccess("");
        } catch (Exception e) {
            new ErrorReporter(context, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName());
        }
    }

    public void sendFailure(String message) {
        Logger.log("shopify", "Failed to register");
        Bundle reqBundle = new Bundle();
        // Status and TAG are set before the try, so they are present even when resolving the text
        // fails.
        reqBundle.putBoolean("REQUEST_STATUS", false);
        reqBundle.putString("TAG", context.getString(StringIds.register));
        try {
            String result;
            // With the constant on the left, a null message simply fails the comparison and
            // becomes unexpected_error below, e.g. onError with a throwable whose getMessage() is
            // null.
            if (context.getString(StringIds.graph_ql_http_fail).equalsIgnoreCase(message)) {
                if (!ConnectionChecker.getInstance(context).isNetworkAvailable()) {
                    result = context.getString(StringIds.check_internet);
                } else result = context.getResources().getString(StringIds.unexpected_error);
            } else
                result = message;
            if (TextUtils.isEmpty(result))
                result = context.getResources().getString(StringIds.unexpected_error);
            if (callback == null) {
                Message reply = Message.obtain(null, what);
                reqBundle.putString(context.getString(StringIds.message), result);
                reply.setData(reqBundle);
                // With no callback, a null replyTo makes this send throw, and the exception is
                // only reported.
                replyTo.send(reply);
            } else {
                callback.onFailure(result);
            }
        } catch (Exception e) {
            new ErrorReporter(context, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName());
        }
    }
}
