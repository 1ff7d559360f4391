/*
 * Builds an Observable that, when subscribed, makes a blocking OkHttp call with basic auth and
 * turns the categories array into a CategoryModel tree. toCategories recurses through each link's
 * items array. It passes the new category's id down as its children's parent id and shares one
 * CategoryLinker across the whole tree. No scheduler is set here, so the request runs on whichever
 * thread subscribes.
 */
package ecommerce.plobalapps.shopify.service;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

import ecommerce.plobalapps.shopify.AppResources.StringIds;
import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.common.LibConstants;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.helper.CategoryLinker;

import io.reactivex.Observable;
import java.util.ArrayList;
import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ImageInfo;

/**
 * Loads the shop's category tree from its navigation links (through the app proxy). The
 * Observable emits one Bundle: REQUEST_STATUS and, under list, the categories with their
 * sub-categories; a shop without categories gives REQUEST_STATUS false and the no_category_store
 * message. A failed request ends in onError.
 */
public class CategoryLoader {
    private Context context = null;

    public CategoryLoader(Context context) {
        this.context = context;
    }

    public Observable<Bundle> load() {
        return Observable.create(emitter -> {
            Utility utility = Utility.getInstance(context);
            Request request = new Request.Builder().url(utility.getURL(LibConstants.REQUEST_TYPE.ALL_CATEGORY_REQUEST))
                    .header("Authorization", Credentials.basic(utility.getApp_api_key(), utility.getApp_token())).get().build();
            // try-with-resources closes the response. Any exception inside the create block,
            // including the one thrown here for a non-success status, reaches the subscriber's
            // onError.
            try (Response response = FirebasePerfOkHttpClient.execute(new OkHttpClient().newCall(request))) {
                if (!response.isSuccessful()) {
                    throw new Exception("categories request failed: " + response.code());
                }
                JSONArray links = new JSONObject(response.body().string()).getJSONArray("categories");
                ArrayList<CategoryModel> categories = toCategories(links, "", new CategoryLinker(context));
                Bundle bundle = new Bundle();
                // Only the top level is counted, so a shop with one top link and many sub-links
                // still counts as having categories.
                bundle.putBoolean("REQUEST_STATUS", categories.size() > 0);
                if (categories.size() > 0) {
                    bundle.putParcelableArrayList(context.getString(StringIds.list), categories);
                } else {
                    bundle.putString(context.getString(StringIds.message), context.getString(R.string.no_category_store));
                }
                emitter.onNext(bundle);
                emitter.onComplete();
            }
        });
    }

    /** Each link becomes a category; a collection link gives it its handle and tags. */
    private ArrayList<CategoryModel> toCategories(JSONArray links, String parentId, CategoryLinker linker) throws Exception {
        ArrayList<CategoryModel> categories = new ArrayList<>();
        for (int i = 0; i < links.length(); i++) {
            JSONObject link = links.getJSONObject(i);
            CategoryModel category = new CategoryModel();
            category.setCategory_id(link.getString("id"));
            category.setCategory_name(link.getString("title"));
            category.setParent_id(parentId);
            // Position is the index within the parent's list, so numbering restarts at 0 on each
            // level. For example, the second child of any category gets position 1.
            category.setPosition(i);
            category.setIsAvailable(true);
            // An image that is null or empty leaves the category without ImageInfo.
            if (!link.isNull("image") && !TextUtils.isEmpty(link.getString("image"))) {
                ImageInfo image = new ImageInfo();
                image.setSrc(link.getString("image"));
                category.setImageInfo(image);
            }
            // optString does not throw when url is absent, so linkCategory runs for every link.
            linker.linkCategory(category, link.optString("url"));
            JSONArray items = link.optJSONArray("items");
            // A missing or empty items array leaves the sub-categories unset rather than setting
            // an empty list.
            if (items != null && items.length() > 0) {
                category.setSubCategories(toCategories(items, category.getCategory_id(), linker));
            }
            categories.add(category);
        }
        return categories;
    }
}
