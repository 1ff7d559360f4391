/*
 * Asks the recommendation web service for product identifiers and joins them into one
 * comma-separated string placed in the caller's Bundle. The constructor fixes the result limit,
 * from the layout model when one is supplied. load() builds the URL and request immediately and
 * returns a cold Observable that makes the blocking call on subscription. parseResponse accepts
 * either a bare array or, for the "Popular" endpoint, an object wrapping the array, and treats an
 * empty result as failure. A 401 triggers UserAuthenticator and a single retry that reads the
 * refreshed static context id.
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

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import ecommerce.plobalapps.shopify.AppResources;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.ErrorReporter;

public class RecommendationLoader {
    private static final String TAG = RecommendationLoader.class.getSimpleName();
    private Context context = null;
    /**
     * The caller's Bundle; parseResponse stores the identifier string and REQUEST_STATUS in this
     * same instance and returns it.
     */
    private Bundle params;
    private String endpoint;
    private String sourceScreen;
    /**
     * Defaults to 20. It is replaced by the layout model's original limit when params carries
     * "layout_model", and is sent as the limit query parameter.
     */
    private int limit = 20;
    private String url;

    public RecommendationLoader(Context context, Bundle params, String endpoint) {
        this.context = context;
        this.params = params;
        if (params.containsKey(this.context.getString(AppResources.StringIds.tag_analytics_macro_source_screen))) {
            sourceScreen = params.getString(this.context.getString(AppResources
                    .StringIds.tag_analytics_macro_source_screen));
        } else {
            sourceScreen = "";
        }
        this.endpoint = endpoint;
        if (params.containsKey("layout_model")) {
            LayoutModel layoutModel = params.getParcelable("layout_model");
            limit = layoutModel.getOriginalLimit();
        }
    }

    /**
     * The URL, client and request are built when load() is called. The network call only runs
     * inside the ObservableOnSubscribe callback. The url field is kept so that the retry after a 401 repeats the
     * exact same query.
     */
    public Observable<Bundle> load() {
        url = AppConfig.LimeSpotConfig.baseUrl + endpoint;
        // Example: with limit 20 the query is
        // "?fields=Identifier&host=privaza&fallbackToPopular=true&limit=20". Only identifiers
        // are requested here, not product details.
        url = url + "?fields=Identifier&host=privaza&fallbackToPopular=true&limit=" + limit;
        // A non-empty ID is sent as collectionIdentifier; for example, ID "7" appends
        // "&collectionIdentifier=7".
        if (params.containsKey("ID")) {
            String collectionIdentifier = params.getString("ID");
            if (!TextUtils.isEmpty(collectionIdentifier)) {
                url = url + "&collectionIdentifier=" + collectionIdentifier;
            }
        }


        // Timeouts here are one minute each, half those of the product loaders, and the retry
        // reuses this client.
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .build();

        // The static context id is shared by all loaders. When it is empty it is reloaded from the
        // value UserAuthenticator saved in preferences.
        if (TextUtils.isEmpty(AppConfig.LimeSpotConfig.contextId)) {
            SharedPreferences sharedPreferences = this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE);
            AppConfig.LimeSpotConfig.contextId = sharedPreferences.getString("LIMESPOTAUTHENTICATION", "");
        }
        // The context id header is captured at load() time, not at subscription.
        final Request request = new Request.Builder()
                .url(url)
                .get()
                .addHeader("Content-Type", "application/json")
                .addHeader("X-Personalizer-Context-ID", AppConfig.LimeSpotConfig.contextId)
                .build();


        // No request is made until subscription. It runs on the subscribing thread and repeats for
        // each subscription.
        return Observable.create(new ObservableOnSubscribe<Bundle>() {
            @Override
            public void subscribe(ObservableEmitter<Bundle> emitter) throws Exception {
                try {
                    Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));
                    boolean status = response.isSuccessful();
                    if (status) {
                        String responseBody = response.body().string();
                        Bundle parsed = RecommendationLoader.this.parseResponse(responseBody);

                        // parseResponse returns null whenever no identifier was collected, so here
                        // an empty result is an error, unlike in the product loaders.
                        if (parsed != null) {
                            emitter.onNext(parsed);
                        } else {
                            // An unusable 2xx body falls into the failure branch. Its code is not
                            // 401, so it ends in onError.
                            status = false;
                        }
                    }

                    if (!status) {
                        // The status code is still readable after close, and closing frees the
                        // body before any retry.
                        response.close();
                        // Only a 401 triggers re-authentication. Every other failure goes to
                        // emitter.onError with an empty-message Throwable.
                        if (response.code() == 401) {
                            //     send authentication request
                            UserAuthenticator userAuthenticator = new UserAuthenticator(RecommendationLoader.this.context);
                            Observable<Bundle> observable = userAuthenticator.authenticate();
                            // Authentication runs on an io thread, so this method returns before
                            // the retry and the emitter is signalled later from that thread.
                            observable.observeOn(Schedulers.io())
                                    .subscribeOn(Schedulers.io())
                                    .subscribe(new Observer() {
                                        @Override
                                        public void onSubscribe(Disposable d) {

                                        }

                                        @Override
                                        public void onNext(Object result) {
                                            // A successful authentication has already stored the
                                            // new context id in AppConfig, which the retry reads.
                                            retryRequest((Bundle) result);
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            // An authentication failure is passed on as an
                                            // empty-message Throwable, without the original cause.
                                            emitter.onError(new Throwable(""));
                                        }

                                        @Override
                                        public void onComplete() {

                                        }

                                        // Repeats the request with the refreshed context id
                                        public void retryRequest(Bundle authResult) {
                                            try {
                                                // Replaces this io thread's StrictMode policy with
                                                // one permitting all operations, before the blocking
                                                // call.
                                                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                                                StrictMode.setThreadPolicy(policy);
                                                // Rebuilt so that the header carries the refreshed
                                                // context id; the URL comes from the url field set
                                                // by load().
                                                final Request request = new Request.Builder()
                                                        .url(url)
                                                        .get()
                                                        .addHeader("Content-Type", "application/json")
                                                        .addHeader("X-Personalizer-Context-ID", AppConfig.LimeSpotConfig.contextId)
                                                        .build();


                                                // A single retry: any failure here, a second 401
                                                // included, ends in onError.
                                                Response retryResponse = FirebasePerfOkHttpClient.execute(client.newCall(request));
                                                boolean status = retryResponse.isSuccessful();
                                                if (status) {
                                                    String responseBody = retryResponse.body().string();
                                                    Bundle parsed = RecommendationLoader.this.parseResponse(responseBody);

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
     * Collects the Identifier of each item into one comma-separated string, stored in params under
     * the id_list resource key together with REQUEST_STATUS true. It returns null when the body is
     * empty, yields no identifiers, or fails to parse. Parse failures are also sent to
     * ErrorReporter.
     */
    public Bundle parseResponse(String response) {
        try {
            JSONArray responseArray = null;
            if (!TextUtils.isEmpty(response)) {
                // The "Popular" endpoint wraps its items in an object under "Items", while every
                // other endpoint returns a bare array. The match is exact and case-sensitive.
                if (endpoint.equals("Popular")) {
                    JSONObject jsonObject = new JSONObject(response);
                    responseArray = jsonObject.getJSONArray("Items");
                } else {
                    responseArray = new JSONArray(response);
                }
                String idList = "";
                if (responseArray != null && responseArray.length() > 0) {
                    ProductMapper.getInstance(context);


                    for (int i = 0; i < responseArray.length(); i++) {
                        JSONObject jsonObject = responseArray.getJSONObject(i);
                        // Example: items with Identifier "a", "b" and "c" build "a,b,c", with no
                        // comma after the last one. An item lacking Identifier throws, and the
                        // whole parse returns null.
                        idList = idList + jsonObject.getString("Identifier");
                        if (i != responseArray.length() - 1) {
                            idList = idList + ",";
                        }
                    }
                }
                // An empty array, or only empty identifiers, leaves idList empty and falls through
                // to the null return, which load() turns into onError.
                if (!TextUtils.isEmpty(idList)) {
                    params.putString(context.getString(AppResources
                            .StringIds.id_list), idList);

                    params.putBoolean("REQUEST_STATUS", true);
                    return params;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReporter(context,e,AppConfig.clientBasicInfo.getApp_id(),"",getClass().getSimpleName()).execute();
        }
        return null;
    }
}
