/*
 * Fetches product details for a set of identifiers from a recommendation web service and turns the
 * JSON array it returns into ProductModel objects stored in the caller's Bundle. load() builds the
 * query URL and request up front and returns a cold Observable whose subscription makes the
 * blocking call. A successful body goes through parseResponse, which writes the product list and a
 * REQUEST_STATUS flag into the same Bundle that was passed to the constructor. On a 401,
 * UserAuthenticator refreshes the context id held in AppConfig and in preferences, and the request
 * is then repeated once. That context id is static state shared with the other loaders and the
 * authenticator.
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

public class IdentifierProductLoader {
    private static final String TAG = IdentifierProductLoader.class.getSimpleName();
    private Context context = null;
    /**
     * The caller's Bundle. parseResponse writes into this same instance and returns it, so the
     * caller's object is changed in place rather than copied.
     */
    private Bundle params;
    private String endpoint;
    /**
     * Read once in the constructor and handed to ProductMapper for each product. It is an empty
     * string when params lacks the key.
     */
    private String sourceScreen;
    /**
     * Set by load() and read again by the 401 retry, which builds its second request from this
     * field rather than from a local copy.
     */
    private String url;

    public IdentifierProductLoader(Context context, Bundle params, String endpoint) {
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
        // Example: for endpoint E and an ID of "42", the URL becomes baseUrl + E + the fixed
        // fields query + "&identifiers=42". With no ID, or an empty one, the identifiers filter is
        // left off.
        url = AppConfig.LimeSpotConfig.baseUrl + endpoint;
        url = url + "?fields=Identifier,Title,Price,OriginalPrice,DisplayUrl,ImageUrl,Tags,Active,UpdateDate&host=privaza";
        if (params.containsKey("ID")) {
            String collectionIdentifier = params.getString("ID");
            if (!TextUtils.isEmpty(collectionIdentifier)) {
                url = url + "&identifiers=" + collectionIdentifier;
            }
        }


        // Each load() call builds its own client with two-minute connect, write and read timeouts,
        // and the 401 retry reuses this same client.
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(2, TimeUnit.MINUTES)
                .readTimeout(2, TimeUnit.MINUTES)
                .build();

        // The context id is a static shared by all loaders. When it is empty it is restored from
        // the value UserAuthenticator last saved, and it stays empty if nothing was saved.
        if (TextUtils.isEmpty(AppConfig.LimeSpotConfig.contextId)) {
            SharedPreferences sharedPreferences = this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE);
            AppConfig.LimeSpotConfig.contextId = sharedPreferences.getString("LIMESPOTAUTHENTICATION", "");
        }
        // The header value is captured here, when load() runs, not when the Observable is
        // subscribed. A context id refreshed in between is therefore not picked up by this
        // request.
        final Request request = new Request.Builder()
                .url(url)
                .get()
                .addHeader("Content-Type", "application/json")
                .addHeader("X-Personalizer-Context-ID", AppConfig.LimeSpotConfig.contextId)
                .build();


        // Nothing is sent until subscription. The call blocks the subscribing thread, and each new
        // subscription repeats it with the same prebuilt request.
        return Observable.create(new ObservableOnSubscribe<Bundle>() {
            @Override
            public void subscribe(ObservableEmitter<Bundle> emitter) throws Exception {
                try {
                    Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));
                    boolean status = response.isSuccessful();
                    if (status) {
                        String responseBody = response.body().string();
                        Bundle parsed = IdentifierProductLoader.this.parseResponse(responseBody);

                        // parseResponse returns null only for an empty body or a parse failure. An
                        // empty array still yields the Bundle with REQUEST_STATUS false, which is
                        // emitted as a normal item.
                        if (parsed != null) {
                            emitter.onNext(parsed);
                        } else {
                            // Marking an unparseable body as a failure routes it through the
                            // branch below. Its code is 2xx, so it ends in onError rather than in
                            // re-authentication.
                            status = false;
                        }
                    }

                    if (!status) {
                        // The status code stays readable after close, and closing frees the body
                        // before the possible retry.
                        response.close();
                        // Only a 401 leads to re-authentication; every other failure goes to
                        // onError with an empty-message Throwable.
                        if (response.code() == 401) {
                            //     send authentication request
                            UserAuthenticator userAuthenticator = new UserAuthenticator(IdentifierProductLoader.this.context);
                            Observable<Bundle> observable = userAuthenticator.authenticate();
                            // Authentication runs on an io thread, so the outer subscribe returns
                            // before the retry finishes and the emitter is signalled later from
                            // that thread.
                            observable.observeOn(Schedulers.io())
                                    .subscribeOn(Schedulers.io())
                                    .subscribe(new Observer() {
                                        @Override
                                        public void onSubscribe(Disposable d) {

                                        }

                                        @Override
                                        public void onNext(Object result) {
                                            // By the time onNext arrives, a successful
                                            // authentication has already stored the new context id
                                            // in AppConfig, which retryRequest reads.
                                            retryRequest((Bundle) result);
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            // An authentication failure reaches the caller without
                                            // its cause, as an empty-message Throwable.
                                            emitter.onError(new Throwable(""));
                                        }

                                        @Override
                                        public void onComplete() {

                                        }

                                        // Repeats the request with the refreshed context id
                                        public void retryRequest(Bundle authResult) {
                                            try {
                                                // Replaces this io thread's StrictMode policy with
                                                // one that permits all operations, before the
                                                // blocking call below.
                                                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                                                StrictMode.setThreadPolicy(policy);
                                                // Built fresh so that the header carries the context
                                                // id authentication just saved. The URL comes from
                                                // the url field set by load().
                                                final Request request = new Request.Builder()
                                                        .url(url)
                                                        .get()
                                                        .addHeader("Content-Type", "application/json")
                                                        .addHeader("X-Personalizer-Context-ID", AppConfig.LimeSpotConfig.contextId)
                                                        .build();


                                                // Only one retry is made: a second 401 here ends in
                                                // onError, not in another authentication.
                                                Response retryResponse = FirebasePerfOkHttpClient.execute(client.newCall(request));
                                                boolean status = retryResponse.isSuccessful();
                                                if (status) {
                                                    String responseBody = retryResponse.body().string();
                                                    Bundle parsed = IdentifierProductLoader.this.parseResponse(responseBody);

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
     * Parses a JSON array of product objects into ProductModel instances, skipping any the mapper
     * returns null for. It returns params with the list and REQUEST_STATUS true when at least one
     * product mapped, and params with REQUEST_STATUS false when none did. It returns null for an
     * empty body or any exception, which is also sent to ErrorReporter.
     */
    public Bundle parseResponse(String response) {
        try {

            if (!TextUtils.isEmpty(response)) {
                // A body that is not a JSON array, such as a JSON object, throws here and ends in
                // the null return.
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

                // REQUEST_STATUS, not the list key, tells whether this call found products. A list
                // stored by an earlier call on the same Bundle stays in place when this call finds
                // none.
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
