/*
 * Runs the init request on a new background thread. It posts app_id, app_name and an optional ID,
 * and only an error value of 0 in the JSON reply counts as success. On success it saves the raw
 * reply first and then runs the loaders, the shop fetch and the trial check in that order.
 * Whatever happens before it, a what 1 reply carrying the status follows, unless no reply
 * messenger was given.
 */
package veldaza.android.app.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import android.content.ContentValues;
import android.text.TextUtils;

import ecommerce.plobalapps.shopify.common.LibConstants;
import ecommerce.plobalapps.shopify.common.Utility;

import okhttp3.Credentials;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import privaza.android.baselib.model.ResponseModel;
import privaza.android.baselib.network.ApiRequester;
import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.ErrorReporter;
import privaza.android.baselib.utils.PlobalFunctions;
import veldaza.android.app.R;
import veldaza.android.app.util.AppConfigManager;

/**
 * Init request (what 1): loads the app's client details from the app platform
 * (api_base_url + "client_details"), stores them under R.string.review_client_details, loads app
 * info, settings and the ecommerce config from them, and replies what 1 with REQUEST_STATUS. When
 * the platform says the free trial has expired, it sends the custom.intent.action.FreeTrial
 * broadcast (sendFreeTrialBroadcast).
 */
public class AppInitTask {

    private Messenger replyTo;
    private Context context;
    private JSONObject appDetails;
    /**
     * Optional; it is added to the request as ID only when it is non-null.
     */
    private String id;

    public AppInitTask(Messenger replyTo, Context context, JSONObject appDetails) {
        // Same as passing a null ID.
        this(replyTo, context, appDetails, null);
    }

    public AppInitTask(Messenger replyTo, Context context, JSONObject appDetails, String id) {
        this.replyTo = replyTo;
        this.context = context;
        this.appDetails = appDetails;
        this.id = id;
    }

    public void execute() {
        // Returns at once; the caller learns the outcome only from the what 1 message the worker
        // thread sends later.
        new Thread(this::run).start();
    }

    private void run() {
        // Becomes true only after saveShop returns. An exception before that point, or an error
        // value other than 0, leaves it false.
        boolean status = false;
        try {
            PlobalFunctions functions = PlobalFunctions.getInstance(context);
            List<NameValuePair> params = new ArrayList<>();
            // getString throws if app_id (or api_key below) is missing, which fails the whole
            // request; app_name may be absent and is then sent empty.
            params.add(new BasicNameValuePair("app_id", appDetails.getString("app_id")));
            params.add(new BasicNameValuePair("app_name", appDetails.optString("app_name")));
            if (id != null) {
                params.add(new BasicNameValuePair("ID", id));
            }
            String response = ApiRequester.getInstance(context).post(functions.getApiBaseUrl(context) + "client_details",
                    params, appDetails.getString("api_key"), appDetails.getString("app_id"));
            JSONObject details = new JSONObject(response);
            // A missing error field counts as 1, a failure: {"error":0} passes, while {} does not.
            if (details.optInt("error", 1) == 0) {
                // commit writes synchronously, so the reply is already saved when the steps below
                // run.
                context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                        .putString(context.getString(R.string.review_client_details), response).commit();
                functions.loadAppInfo();
                functions.loadAppSettings();
                AppConfigManager.getInstance().loadEcommConfig(context);
                // A null or non-200 shop reply is skipped and does not change the status.
                saveShop();
                status = true;
                // The broadcast is sent after a successful init, and the reply below still reports
                // true.
                if (AppConfig.clientBasicInfo.is_free_trial_expired()) {
                    sendFreeTrialBroadcast(context);
                }
            }
        } catch (Exception e) {
            // The failure is reported, and the code carries on to send a false reply.
            new ErrorReporter(context, e, appDetails.optString("app_id"), appDetails.optString("api_key"), getClass().getSimpleName()).execute();
        }
        // A separate try, so that a failure in the request still leads to a reply being sent.
        try {
            // No target handler is needed, because the message goes out through replyTo.
            Message message = Message.obtain(null, 1);
            Bundle bundle = new Bundle();
            bundle.putBoolean("REQUEST_STATUS", status);
            message.setData(bundle);
            if (replyTo != null) {
                replyTo.send(message);
            }
        } catch (Exception e) {
            new ErrorReporter(context, e, appDetails.optString("app_id"), appDetails.optString("api_key"), getClass().getSimpleName()).execute();
        }
    }

    /**
     * Sends the custom.intent.action.FreeTrial broadcast with the stored client details' free-trial
     * message, error id, error code and preview code: the resumed screen opens
     * FreeTrialExpiredActivity with them.
     */
    public static void sendFreeTrialBroadcast(Context context) {
        JSONObject trial = null;
        try {
            // Any failure reading or parsing the stored details, including when nothing is stored,
            // ends with an empty object, so every extra below becomes an empty string.
            trial = new JSONObject(context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                    .getString(context.getString(R.string.review_client_details), "")).optJSONObject("free_trial");
        } catch (Exception ignored) {
        }
        trial = trial == null ? new JSONObject() : trial;
        Intent intent = new Intent("custom.intent.action.FreeTrial");
        intent.putExtra(context.getString(R.string.message), trial.optString("message"));
        intent.putExtra(context.getString(R.string.id_error_msg), trial.optString("id_error_msg"));
        intent.putExtra(context.getString(R.string.error_code), trial.optString("error_code"));
        intent.putExtra(context.getString(R.string.preview_activity_preview_code), trial.optString("preview_code"));
        context.sendBroadcast(intent);
    }

    /**
     * Keeps the store's shop settings (gift cards, discounts, contact details, money format) under
     * SHOP_RESPONSE, where the cart, checkout, contact-us and init-lib requests read them.
     */
    private void saveShop() {
        Utility utility = Utility.getInstance(context);
        // Without a shop URL no shop request is made and nothing is saved.
        if (TextUtils.isEmpty(utility.getShop_url())) {
            return;
        }
        // A GET request with basic auth built from the app's API key and token.
        ResponseModel shop = ApiRequester.getInstance(context).sendRequest(utility.getURL(LibConstants.REQUEST_TYPE.SHOP_JSON_REQUEST),
                null, "GET", Credentials.basic(utility.getApp_api_key(), utility.getApp_token()), null, new ContentValues());
        // Only an HTTP 200 reply overwrites the stored value; otherwise the previous SHOP_RESPONSE
        // stays.
        if (shop != null && shop.getResponse_code() == 200) {
            context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                    .putString("SHOP_RESPONSE", shop.getResponse()).commit();
        }
    }
}
