/*
 * Sends one authenticated GET and answers through send from either callback. onSuccess stores the
 * raw countries array before replying, and a parse error there falls through to onFailure, which
 * rebuilds the reply from the stored string. send adds its fields to the caller's bundle, so the
 * bundle's other entries travel back with the reply.
 */
package ecommerce.plobalapps.shopify.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import ecommerce.plobalapps.shopify.AppResources.StringIds;
import ecommerce.plobalapps.shopify.common.LibConstants;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;

import privaza.android.baselib.network.RequestSender;
import privaza.android.baselib.network.ResponseCallback;
import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.ErrorReporter;

/**
 * Fetches the countries the shop ships to and replies with the request's what: the request's
 * bundle plus REQUEST_STATUS, TAG countries and, under countries, the country names. The answer
 * is kept (Utility.setAllCountriesResponse) and served from there when the request fails.
 */
public class CountriesFetcher extends ResponseCallback {
    private int what;
    private Messenger replyTo = null;
    private Context context = null;
    private Bundle bundle;

    public CountriesFetcher(int what, Messenger replyTo, Context context, Bundle bundle) {
        this.what = what;
        this.replyTo = replyTo;
        this.context = context;
        this.bundle = bundle;
    }

    public void fetchCountries() {
        Utility utility = Utility.getInstance(context);
        RequestSender sender = new RequestSender(this);
        sender.setBasicAuth(utility.getApp_api_key(), utility.getApp_token());
        sender.get(utility.getURL(LibConstants.REQUEST_TYPE.GET_COUNTRY_LIST_REQUEST));
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            JSONArray countries = new JSONObject(new String(responseBody)).getJSONArray("countries");
            Utility.getInstance(context).setAllCountriesResponse(countries.toString());
            send(countries);
        } catch (Exception e) {
            // Routing parse errors here treats a malformed answer like a failed request, so the
            // stored list, if any, is served.
            onFailure(statusCode, headers, responseBody, e);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        try {
            String saved = Utility.getInstance(context).getAllCountriesResponse();
            // No stored answer, or a stored one that cannot be parsed, leads to send(null), which
            // replies REQUEST_STATUS false without names.
            send(TextUtils.isEmpty(saved) ? null : new JSONArray(saved));
        } catch (Exception e) {
            send(null);
        }
    }

    private void send(JSONArray countries) {
        try {
            Message message = Message.obtain(null, what);
            // TAG is set on every reply, successful or not.
            bundle.putString("TAG", context.getString(StringIds.countries));
            if (countries != null) {
                ArrayList<String> names = new ArrayList<>();
                for (int i = 0; i < countries.length(); i++) {
                    // Only each country's name is sent. An entry without a name throws, and the
                    // catch then reports the error without sending any reply.
                    names.add(countries.getJSONObject(i).getString("name"));
                }
                // The names go as a Serializable ArrayList under the same key string that TAG
                // carries.
                bundle.putSerializable(context.getString(StringIds.countries), names);
            }
            bundle.putBoolean("REQUEST_STATUS", countries != null);
            message.setData(bundle);
            replyTo.send(message);
        } catch (Exception e) {
            new ErrorReporter(context, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }
}
