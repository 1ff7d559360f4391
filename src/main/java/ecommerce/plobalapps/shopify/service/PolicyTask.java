/*
 * start sends an authenticated GET through RequestSender with this object as the callback.
 * onSuccess or onFailure then ends in send, so each start gives one reply. The policies array is
 * written to preferences before the reply goes out. send uses a fixed message code rather than a
 * request's what, which is why the constructor takes none.
 */
package ecommerce.plobalapps.shopify.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import ecommerce.plobalapps.shopify.AppResources.StringIds;
import ecommerce.plobalapps.shopify.common.LibConstants;
import ecommerce.plobalapps.shopify.common.Utility;

import privaza.android.baselib.network.RequestSender;
import privaza.android.baselib.network.ResponseCallback;
import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.ErrorReporter;

/**
 * Fetches the shop's policies and replies with what 38: the policies as a JSON array under TAG,
 * marked "policies" in the page container key. The array is kept as POLICIES_RESPONSE, which
 * RequestHandler serves first on the next request.
 */
public class PolicyTask extends ResponseCallback {
    /**
     * Receives every reply; a failed send is only reported.
     */
    private Messenger replyTo = null;
    private Context context = null;

    public PolicyTask(Messenger replyTo, Context context) {
        this.replyTo = replyTo;
        this.context = context;
    }

    public void start() {
        Utility utility = Utility.getInstance(context);
        RequestSender sender = new RequestSender(this);
        sender.setBasicAuth(utility.getApp_api_key(), utility.getApp_token());
        sender.get(utility.getURL(LibConstants.REQUEST_TYPE.POLICIES_REQUEST));
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            // A body that isn't JSON or lacks the policies key throws and replies false, leaving
            // any cached copy as it was.
            JSONArray policies = new JSONObject(new String(responseBody)).getJSONArray("policies");
            context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                    .putString(LibConstants.POLICIES_RESPONSE, policies.toString()).apply();
            // The array is cached and sent in the same string form.
            send(true, policies.toString());
        } catch (Exception e) {
            send(false, null);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // Any transport or HTTP failure replies false and leaves the cache untouched.
        send(false, null);
    }

    private void send(boolean status, String policies) {
        try {
            Message message = Message.obtain(null, 38);
            Bundle bundle = new Bundle();
            // The container marker is set on every reply, so every reply, success or not, names
            // policies as its container.
            bundle.putString(context.getString(StringIds.bundle_page_container), "policies");
            bundle.putBoolean("REQUEST_STATUS", status);
            // On failure TAG is left out rather than set empty.
            if (policies != null) {
                bundle.putString("TAG", policies);
            }
            message.setData(bundle);
            replyTo.send(message);
        } catch (Exception e) {
            new ErrorReporter(context, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }
}
