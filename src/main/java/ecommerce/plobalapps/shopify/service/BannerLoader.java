/*
 * Fetches a JSON answer holding promos and banners objects, stores each as a string in the
 * package-named preferences, and then always answers from those stored strings. sendBanners is the
 * single exit from both callbacks: it calls send once per list, each time with that list's show
 * key, limit key, response key and the CartManager list to refill. A failed or unreadable request
 * therefore replies with the previously stored answer, and REQUEST_STATUS is false only when
 * nothing was ever stored.
 */
package ecommerce.plobalapps.shopify.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import org.apache.http.Header;
import org.json.JSONObject;

import ecommerce.plobalapps.shopify.AppResources.StringIds;
import ecommerce.plobalapps.shopify.common.DynamicLayoutUtility;
import ecommerce.plobalapps.shopify.common.LibConstants;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.helper.CategoryLinker;

import java.util.ArrayList;

import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.network.RequestSender;
import privaza.android.baselib.network.ResponseCallback;
import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.ErrorReporter;

/**
 * Loads the home page's promo images and banners (through the app proxy) and replies twice: the
 * promos with the request's what, the banners with 3, each with REQUEST_STATUS, SHOW (the home
 * setting) and the visible, unexpired images under list, cut to the configured limit (-1: all).
 * Both lists are kept in CartManager; the answers are kept in the preferences and served from
 * there when the request fails.
 */
public class BannerLoader extends ResponseCallback {
    private int what;
    private Messenger replyTo = null;
    private Context context = null;

    public BannerLoader(int what, Messenger replyTo, Context context) {
        this.what = what;
        this.replyTo = replyTo;
        this.context = context;
    }

    public void load() {
        Utility utility = Utility.getInstance(context);
        RequestSender sender = new RequestSender(this);
        sender.setBasicAuth(utility.getApp_api_key(), utility.getApp_token());
        // Basic auth uses the app API key and token. The answer comes back to onSuccess or
        // onFailure of this same object.
        sender.get(utility.getURL(LibConstants.REQUEST_TYPE.HOME_PAGE_BANNERS_REQUEST));
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            JSONObject resources = new JSONObject(new String(responseBody));
            // Both objects are read before anything is written, so if either is missing, neither
            // stored answer changes. apply writes to disk later, but the in-memory preferences
            // already hold the new values when sendBanners reads them.
            preferences().edit()
                    .putString(context.getString(StringIds.custom_banner_response), resources.getJSONObject("promos").toString())
                    .putString(context.getString(StringIds.smart_banner_response), resources.getJSONObject("banners").toString())
                    .apply();
        } catch (Exception e) {
            // An unreadable answer leaves the kept one in place.
        }
        sendBanners();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        sendBanners();
    }

    private void sendBanners() {
        CartManager cartManager = CartManager.getInstance(context);
        // The promos reply goes first under the request's what, then the banners reply under the
        // fixed 3.
        send(what, StringIds.tag_show_promo_images_on_home, StringIds.tag_promo_limit, StringIds.custom_banner_response,
                cartManager.getPromoBanners());
        send(3, StringIds.tag_show_banner_images_on_home, StringIds.tag_banner_limit, StringIds.smart_banner_response,
                cartManager.getHomeBanners());
    }

    private void send(int replyWhat, int showKey, int limitKey, int responseKey, ArrayList<BannerModel> kept) {
        try {
            SharedPreferences preferences = preferences();
            String response = preferences.getString(context.getString(responseKey), "");
            Bundle bundle = new Bundle();
            // SHOW defaults to true when the setting was never stored, and it is sent even when
            // there is no list.
            bundle.putBoolean("SHOW", preferences.getBoolean(context.getString(showKey), true));
            if (TextUtils.isEmpty(response)) {
                bundle.putBoolean("REQUEST_STATUS", false);
            } else {
                ArrayList<BannerModel> banners = DynamicLayoutUtility.getInstance().getBannerList(context,
                        Utility.getInstance(context), new CategoryLinker(context), new JSONObject(response));
                int limit = preferences.getInt(context.getString(limitKey), -1);
                // Trimming drops entries from the end, keeping the first limit ones. For example,
                // limit 2 with five banners keeps banners 0 and 1, and limit 0 leaves an empty
                // list. The default -1 skips the loop, so all are kept.
                while (limit >= 0 && banners.size() > limit) {
                    banners.remove(banners.size() - 1);
                }
                // The CartManager list is refilled in place, so anything holding that same list
                // object sees the new banners. With no stored answer it is left as it was.
                kept.clear();
                kept.addAll(banners);
                bundle.putBoolean("REQUEST_STATUS", true);
                bundle.putParcelableArrayList(context.getString(StringIds.list), banners);
            }
            Message message = Message.obtain(null, replyWhat);
            message.setData(bundle);
            replyTo.send(message);
        } catch (Exception e) {
            // A parse or send failure for one list is reported and that list gets no reply, but
            // the other list's send still runs.
            new ErrorReporter(context, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }
}
