/*
 * Sends an authenticated GET through RequestSender with this object as its callback, then turns
 * the JSON answer into a CategoryModel list and sends it to replyTo as a Message. start only fires
 * the request. onSuccess or onFailure arrives later and both end in send, so each start gives
 * exactly one reply. requestType and collectionsKey are package-private and not final, so a
 * subclass can choose another endpoint and array key and reuse the same parsing.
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

import java.util.ArrayList;

import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.network.RequestSender;
import privaza.android.baselib.network.ResponseCallback;
import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.ErrorReporter;

/**
 * Fetches the shop's custom collections as categories and replies with the request's what:
 * REQUEST_STATUS and, under list, one CategoryModel a collection (id, title, handle, sort order,
 * image). No collections, a failed request or an unreadable answer reply REQUEST_STATUS false.
 */
public class CustomCollectionTask extends ResponseCallback {
    /**
     * The reply's message code, echoed back so the caller can match the answer to its request.
     */
    private int what;
    private Messenger replyTo = null;
    private Context context = null;

    public CustomCollectionTask(int what, Messenger replyTo, Context context) {
        this.what = what;
        this.replyTo = replyTo;
        this.context = context;
    }

    public void start() {
        Utility utility = Utility.getInstance(context);
        RequestSender sender = new RequestSender(this);
        // Basic auth uses the app's API key and token. It is set before get so the request carries
        // it.
        sender.setBasicAuth(utility.getApp_api_key(), utility.getApp_token());
        sender.get(utility.getURL(requestType()));
    }

    /** The store path (Utility.getURL) and the answer's key of this kind of collection. */
    int requestType() {
        return LibConstants.REQUEST_TYPE.CUSTOM_COLLECTION_REQUEST;
    }

    String collectionsKey() {
        return "custom_collections";
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        ArrayList<CategoryModel> categories = new ArrayList<>();
        try {
            // The whole answer is parsed at once. A missing array key, or any collection that
            // fails below, throws and is handled in the catch.
            JSONArray collections = new JSONObject(new String(responseBody)).getJSONArray(collectionsKey());
            for (int i = 0; i < collections.length(); i++) {
                JSONObject collection = collections.getJSONObject(i);
                CategoryModel category = new CategoryModel();
                category.setCategory_id(collection.getString("id"));
                category.setCategory_name(collection.getString("title"));
                category.setHandle(collection.getString("handle"));
                // sort_order is optional, and optString gives an empty string for it. id, title
                // and handle are required and throw when absent.
                category.setSortOrder(collection.optString("sort_order"));
                // Position is the index in the answer, so categories keep the store's order: the
                // third collection gets position 2.
                category.setPosition(i);
                category.setIsAvailable(true);
                // The image is optional, and without it the category has no ImageInfo. An image
                // without src throws and discards the whole list.
                JSONObject image = collection.optJSONObject("image");
                if (image != null) {
                    ImageInfo imageInfo = new ImageInfo();
                    imageInfo.setSrc(image.getString("src"));
                    category.setImageInfo(imageInfo);
                }
                categories.add(category);
            }
        } catch (Exception e) {
            // One bad entry clears everything parsed so far. The reply is therefore all-or-nothing
            // and reports REQUEST_STATUS false.
            categories.clear();
        }
        send(categories);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        send(new ArrayList<CategoryModel>());
    }

    private void send(ArrayList<CategoryModel> categories) {
        try {
            Message message = Message.obtain(null, what);
            Bundle bundle = new Bundle();
            // Status comes from the list size, so a valid answer with zero collections also reads
            // as failure.
            bundle.putBoolean("REQUEST_STATUS", categories.size() > 0);
            // The list is put even when empty, so the receiver always finds the key.
            bundle.putParcelableArrayList(context.getString(StringIds.list), categories);
            message.setData(bundle);
            replyTo.send(message);
        } catch (Exception e) {
            // A failed send is only reported; nothing is retried.
            new ErrorReporter(context, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }
}
