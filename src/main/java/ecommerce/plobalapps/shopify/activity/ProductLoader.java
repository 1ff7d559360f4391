/*
 * Loads product details from the recommendation web service, sending the Bundle's ID as the
 * excludedItemIdentifier query parameter, and maps the returned JSON array into ProductModel
 * objects stored in the caller's Bundle. load() prepares the URL, client and request immediately
 * and returns a cold Observable that makes the blocking call on subscription. parseResponse writes
 * the list and a REQUEST_STATUS flag into the constructor's Bundle and returns that same instance.
 * On a 401, UserAuthenticator refreshes the static context id in AppConfig, and the request is
 * rebuilt and sent once more.
 */
package ecommerce.plobalapps.shopify.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observer;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import ecommerce.plobalapps.shopify.AppResources;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.ErrorReporter;

public class ProductLoader {
    private static final String TAG = ProductLoader.class.getSimpleName();
    private Context context = null;
    /**
     * The caller's Bundle, which parseResponse mutates and returns, so results arrive in the same
     * object the caller passed in.
     */
    private Bundle params;
    private String endpoint;
    /**
     * Taken from params once in the constructor and passed to ProductMapper for each product. It
     * falls back to an empty string when the key is absent.
     */
    private String sourceScreen;
    /**
     * Written by load() and read again by the retry after a 401, so the second request targets
     * whatever this field holds at retry time.
     */
    private String url;

    public ProductLoader(Context context, Bundle params, String endpoint) {
        this.context = context;
        this.params = params;
        if (params.containsKey(this.context.getString(AppResources.StringIds.tag_analytics_macro_source_screen))) {
            sourceScreen = params.getString(this.context.getString(AppResources.StringIds.tag_analytics_macro_source_screen));
        } else {
            sourceScreen = "";
        }

        this.endpoint = endpoint;
    }

    /**
     * The URL, client and request are built when load() is called. The network call runs inside
     * the ObservableOnSubscribe callback. The url field is reused by the retry after a 401.
     */
    public Observable<Bundle> load() {
        // Example: for endpoint E and an ID of "42", the URL is baseUrl + E + the fixed fields
        // query + "&excludedItemIdentifier=42". An absent or empty ID adds nothing.
        url = AppConfig.LimeSpotConfig.baseUrl + endpoint;
        url = url + "?fields=Identifier,Title,Price,OriginalPrice,DisplayUrl,ImageUrl,Tags,Active,UpdateDate&host=privaza";
        if (params.containsKey("ID")) {
            String collectionIdentifier = params.getString("ID");
            if (!TextUtils.isEmpty(collectionIdentifier)) {
                url = url + "&excludedItemIdentifier=" + collectionIdentifier;
            }
        }


        // A new client is built on each load() with two-minute connect, write and read timeouts,
        // and the retry reuses it.
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(2, TimeUnit.MINUTES)
                .readTimeout(2, TimeUnit.MINUTES)
                .build();

        // The static context id is shared across loaders. If it is empty it is reloaded from the
        // value UserAuthenticator saved, or stays empty when none was saved.
        if (TextUtils.isEmpty(AppConfig.LimeSpotConfig.contextId)) {
            SharedPreferences sharedPreferences = this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE);
            AppConfig.LimeSpotConfig.contextId = sharedPreferences.getString("LIMESPOTAUTHENTICATION", "");
        }
        // The header value is fixed here at load() time. Subscribing later does not pick up a
        // context id refreshed in the meantime.
        final Request request = new Request.Builder()
                .url(url)
                .get()
                .addHeader("Content-Type", "application/json")
                .addHeader("X-Personalizer-Context-ID", AppConfig.LimeSpotConfig.contextId)
                .build();


        // The request is sent only when subscribed, on the subscribing thread, and every new
        // subscription sends it again.
        return Observable.create(new ObservableOnSubscribe<Bundle>() {
            @Override
            public void subscribe(ObservableEmitter<Bundle> emitter) throws Exception {
                try {
                    Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));
                    boolean status = response.isSuccessful();
                    if (status) {
                        String responseBody = response.body().string();
                        Bundle parsed = ProductLoader.this.parseResponse(responseBody);

                        // A null result means an empty body or a parse error. An empty array still
                        // returns the Bundle with REQUEST_STATUS false and is emitted normally.
                        if (parsed != null) {
                            emitter.onNext(parsed);
                        } else {
                            // A 2xx body that cannot be parsed is treated as a failure. Because
                            // its code is not 401, it ends in onError.
                            status = false;
                        }
                    }

                    if (!status) {
                        // Closing first frees the body; the status code read next remains
                        // available after close.
                        response.close();
                        // Only a 401 leads to re-authentication. Other failures go to
                        // emitter.onError with an empty-message Throwable.
                        if (response.code() == 401) {
                            //     send authentication request
                            UserAuthenticator userAuthenticator = new UserAuthenticator(ProductLoader.this.context);
                            Observable<Bundle> observable = userAuthenticator.authenticate();
                            // The authenticator's call runs on an io thread, so this subscribe
                            // method returns before the retry and the emitter is signalled later
                            // from that thread.
                            observable.observeOn(Schedulers.io())
                                    .subscribeOn(Schedulers.io())
                                    .subscribe(new Observer() {
                                        @Override
                                        public void onSubscribe(Disposable d) {

                                        }

                                        @Override
                                        public void onNext(Object result) {
                                            // A successful authentication has already updated the
                                            // static context id that retryRequest reads for its
                                            // new header.
                                            retryRequest((Bundle) result);
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            // The authentication error's cause is dropped and
                                            // replaced by an empty-message Throwable.
                                            emitter.onError(new Throwable(""));
                                        }

                                        @Override
                                        public void onComplete() {

                                        }

                                        // Repeats the request with the refreshed context id
                                        public void retryRequest(Bundle authResult) {
                                            try {
                                                // Replaces the current io thread's StrictMode policy
                                                // with one that permits all operations, ahead of the
                                                // blocking execute below.
                                                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                                                StrictMode.setThreadPolicy(policy);
                                                // A new request is built so that the header reflects
                                                // the refreshed context id. The URL is taken from
                                                // the url field.
                                                final Request request = new Request.Builder()
                                                        .url(url)
                                                        .get()
                                                        .addHeader("Content-Type", "application/json")
                                                        .addHeader("X-Personalizer-Context-ID", AppConfig.LimeSpotConfig.contextId)
                                                        .build();


                                                // This is the only retry: a failure here, including
                                                // another 401, goes straight to onError.
                                                Response retryResponse = FirebasePerfOkHttpClient.execute(client.newCall(request));
                                                boolean status = retryResponse.isSuccessful();
                                                if (status) {
                                                    String responseBody = retryResponse.body().string();
                                                    Bundle parsed = ProductLoader.this.parseResponse(responseBody);

                                                    if (parsed != null) {
                                                        emitter.onNext(parsed);
                                                    } else {
                                                        emitter.onError(new Throwable(""));
                                                    }
                                                } else {
                                                    retryResponse.close();
                                                    emitter.onError(new Throwable(""));
                                                }
                                            } catch (Exception e) {
                                                emitter.onError(e);
                                            }
                                        }
                                    });
                        } else {
                            emitter.onError(new Throwable(""));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        });
    }


    /**
     * Maps each element of a JSON array to a ProductModel, dropping nulls from the mapper. It
     * returns params with REQUEST_STATUS true and the list when any product mapped, or with
     * REQUEST_STATUS false when none did. It returns null on an empty body or any exception, and
     * also reports the exception through ErrorReporter.
     */
    public Bundle parseResponse(String response) {
        try {

            if (!TextUtils.isEmpty(response)) {
                // A body that is a JSON object instead of an array throws here, so the method
                // returns null.
                JSONArray responseArray = new JSONArray(response);
                ArrayList<ProductModel> productList = new ArrayList<ProductModel>();
                if (responseArray != null && responseArray.length() > 0) {
                    ProductMapper productMapper = ProductMapper.getInstance(context);


                    for (int i = 0; i < responseArray.length(); i++) {
                        JSONObject jsonObject = responseArray.getJSONObject(i);
                        ProductModel productModel = productMapper.toProductModel(jsonObject, sourceScreen);
                        if (productModel != null) {
                            productList.add(productModel);
                        }
                    }
                }

                // A list put by an earlier call on the same Bundle is not removed when this call
                // finds none, so REQUEST_STATUS is what tells this call's outcome.
                if (productList.size() > 0) {
                    params.putParcelableArrayList(context.getString(AppResources.StringIds.list), productList);
                    params.putBoolean("REQUEST_STATUS", true);
                } else {
                    params.putBoolean("REQUEST_STATUS", false);
                }
                return params;
            }
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReporter(context, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
        return null;
    }

}
