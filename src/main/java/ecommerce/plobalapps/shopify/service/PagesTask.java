/*
 * fetch builds a cold Observable around a blocking OkHttp call timed through Firebase Performance.
 * The request runs on the subscriber's thread each time the Observable is subscribed. The pages
 * array is written to preferences before the Bundle is emitted.
 */
package ecommerce.plobalapps.shopify.service;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

import ecommerce.plobalapps.shopify.AppResources.StringIds;
import ecommerce.plobalapps.shopify.common.LibConstants;
import ecommerce.plobalapps.shopify.common.Utility;

import io.reactivex.Observable;
import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the shop's published pages. The Observable emits one Bundle: the pages as a JSON array
 * under TAG, marked "pages" in the page container key, REQUEST_STATUS true. The array is kept as
 * PAGE_RESPONSE, which RequestHandler serves first on the next request. A failed request or an
 * unreadable answer ends in onError.
 */
public class PagesTask {
    private Context context = null;

    public PagesTask(Context context) {
        this.context = context;
    }

    public Observable<Bundle> fetch() {
        return Observable.create(emitter -> {
            Utility utility = Utility.getInstance(context);
            Request request = new Request.Builder().url(utility.getURL(LibConstants.REQUEST_TYPE.PAGE_REQUEST))
                    .header("Authorization", Credentials.basic(utility.getApp_api_key(), utility.getApp_token())).get().build();
            // try-with-resources closes the response, and with it its body, on every path,
            // including the throws below.
            try (Response response = FirebasePerfOkHttpClient.execute(new OkHttpClient().newCall(request))) {
                if (!response.isSuccessful()) {
                    // Any code outside 200–299 is thrown. create turns it into onError, so nothing
                    // is cached.
                    throw new Exception("pages request failed: " + response.code());
                }
                // body().string() reads the whole answer. A missing pages key throws and also
                // skips the cache.
                JSONArray pages = new JSONObject(response.body().string()).getJSONArray("pages");
                // apply writes in the background, so the emit below doesn't wait for the disk.
                context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                        .putString(LibConstants.PAGE_RESPONSE, pages.toString()).apply();
                Bundle bundle = new Bundle();
                bundle.putString(context.getString(StringIds.bundle_page_container), "pages");
                bundle.putBoolean("REQUEST_STATUS", true);
                // The same serialized array that was cached is sent as TAG, so both readers parse
                // one format.
                bundle.putString("TAG", pages.toString());
                emitter.onNext(bundle);
                emitter.onComplete();
            }
        });
    }
}
