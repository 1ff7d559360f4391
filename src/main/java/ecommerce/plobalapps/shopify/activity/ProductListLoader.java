/*
 * Builds a product-list request from the configured base URL, a screen-specific path and the
 * caller's arguments, and runs it as an Observable. The request is assembled eagerly in
 * fetchProducts, but the network call happens only when the Observable is subscribed. The response
 * JSON is turned by parseProducts into the same Bundle that was passed in, holding either full
 * ProductModel objects (built with ProductMapper) or a comma-joined id list. An HTTP 401 triggers
 * one re-authentication through UserAuthenticator and a single repeat of the request. Every other
 * failure reaches the subscriber through onError.
 */
package ecommerce.plobalapps.shopify.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import ecommerce.plobalapps.shopify.AppResources;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.ErrorReporter;

public class ProductListLoader {
    private static final String TAG = ProductListLoader.class.getSimpleName();
    private String requestUrl;
    private Context context = null;
    private Bundle args;
    private String sourceScreen;
    /**
     * Page size sent as the limit query parameter; 20 unless a layout_model argument supplies its
     * original limit.
     */
    private int limit = 20;
    private String path;
    /**
     * When true the query gains fallbackToPopular=true; when false the parameter is left out
     * entirely rather than sent as false.
     */
    private boolean fallbackToPopular;

    /**
     * The args Bundle is kept by reference and later becomes the result Bundle, so the caller's
     * extras are both read and written by this loader.
     */
    public ProductListLoader(Context context, Bundle args, String path) {
        this.context = context;
        this.args = args;
        // A missing source-screen key becomes an empty string, which parseProducts treats like any
        // screen other than home or PLP, so full models are built.
        if (args.containsKey(this.context.getString(AppResources.string.tag_analytics_macro_source_screen)))
            sourceScreen = args.getString(this.context.getString(AppResources.string.tag_analytics_macro_source_screen));
        else
            sourceScreen = "";
        this.path = path;
        fallbackToPopular = true;
        // A layout model overrides the page size, and disabling its cache also turns off the
        // popular-products fallback.
        if (args.containsKey("layout_model")) {
            LayoutModel layoutModel = args.getParcelable("layout_model");
            limit = layoutModel.getOriginalLimit();
            if (layoutModel.isCache_disabled()) {
                fallbackToPopular = false;
            }
        }
    }

    /**
     * fetches the products as an observable
     */
    public Observable<Bundle> fetchProducts() {
        requestUrl = AppConfig.LimeSpotConfig.baseUrl + path;
        // With path "/x" and the default limit the URL ends
        // "/x?fields=Identifier,...&host=privaza&limit=20&fallbackToPopular=true".
        requestUrl = requestUrl + "?fields=Identifier,Title,Price,OriginalPrice,DisplayUrl,ImageUrl,Tags,Active,UpdateDate&host=privaza&limit=" + limit;
        if (fallbackToPopular)
            requestUrl += "&fallbackToPopular=" + fallbackToPopular;
        // Each call builds its own client with five-minute connect, write and read timeouts.
        final OkHttpClient okHttpClient = new okhttp3.OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.MINUTES)
                .writeTimeout(5, TimeUnit.MINUTES)
                .readTimeout(5, TimeUnit.MINUTES)
                .build();
        // The context id is a shared static; it is filled from the app's private preferences only
        // when still empty, and stays empty if nothing was stored there.
        if (TextUtils.isEmpty(AppConfig.LimeSpotConfig.contextId))
            AppConfig.LimeSpotConfig.contextId = context.getSharedPreferences(context.getPackageName(),
                    Context.MODE_PRIVATE).getString("LIMESPOTAUTHENTICATION", "");
        // This request captures the context id as it stands now; the retry path builds a new one
        // so it picks up whatever value the id has then.
        final Request request = new Request.Builder()
                .url(requestUrl)
                .get()
                .addHeader("Content-Type", "application/json")
                .addHeader("X-Personalizer-Context-ID", AppConfig.LimeSpotConfig.contextId)
                .build();
        // Runs the blocking call on whichever scheduler the subscriber chooses; each subscription
        // repeats the call.
        return Observable.create(new ObservableOnSubscribe<Bundle>() {
            @Override
            public void subscribe(final ObservableEmitter<Bundle> emitter) throws Exception {
                try {
                    Response response = FirebasePerfOkHttpClient.execute(okHttpClient.newCall(request));
                    boolean isReqSuccess = response.isSuccessful();
                    if (isReqSuccess) {
                        String jsonData = response.body().string();
                        // A successful HTTP status whose body parses to null, such as an empty
                        // body or a home/PLP response with no ids, falls through to the failure
                        // handling below.
                        Bundle parsed = parseProducts(jsonData);
                        if (parsed != null) {
                            emitter.onNext(parsed);
                        } else {
                            isReqSuccess = false;
                        }
                    }
                    if (!isReqSuccess) {
                        response.close();
                        // On 401 re-authenticate and repeat the request once
                        if (response.code() == 401) {
                            // Only the first onNext from the authenticator triggers a retry here;
                            // its Bundle result is not read by retry.
                            new UserAuthenticator(context).authenticate()
                                    .observeOn(Schedulers.io())
                                    .subscribeOn(Schedulers.io())
                                    .subscribe(new Observer() {
                                        @Override
                                        public void onSubscribe(Disposable d) {
                                        }

                                        @Override
                                        public void onNext(Object value) {
                                            retry((Bundle) value);
                                        }

                                        // Repeats the original GET once with the same client and
                                        // URL, and reports any non-success or unparsable body as
                                        // an error with an empty message instead of trying again.
                                        public void retry(Bundle authResult) {
                                            try {
                                                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                                                StrictMode.setThreadPolicy(policy);
                                                final Request request = new Request.Builder()
                                                        .url(requestUrl)
                                                        .get()
                                                        .addHeader("Content-Type", "application/json")
                                                        .addHeader("X-Personalizer-Context-ID", AppConfig.LimeSpotConfig.contextId)
                                                        .build();

                                                Response response = FirebasePerfOkHttpClient.execute(okHttpClient.newCall(request));
                                                boolean isReqSuccess = response.isSuccessful();
                                                if (isReqSuccess) {
                                                    String jsonData = response.body().string();
                                                    Bundle parsed = parseProducts(jsonData);
                                                    if (parsed != null) {
                                                        emitter.onNext(parsed);
                                                    } else {
                                                        emitter.onError(new Throwable(""));
                                                    }
                                                } else {
                                                    response.close();
                                                    emitter.onError(new Throwable(""));
                                                }
                                            } catch (Exception e) {
                                                emitter.onError(e);
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            // An authentication failure is reported to the product
                                            // subscriber as a generic error and the request is not
                                            // repeated.
                                            emitter.onError(new Throwable(""));
                                        }

                                        @Override
                                        public void onComplete() {
                                        }
                                    });
                        } else {
                            // Any failure other than 401, including a 200 whose body could not be
                            // parsed, ends in an error with an empty message.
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
     * parses the json data into product model and returns as bundle
     */
    public Bundle parseProducts(String jsonData) {
        // Stays null for a null or empty body, so the caller treats that as a failed request.
        Bundle bundle = null;
        try {
            if (!TextUtils.isEmpty(jsonData)) {
                String idList = "";
                // The body must be a top-level JSON array; an object or malformed text throws and
                // is handled by the catch below.
                JSONArray arrayProducts = new JSONArray(jsonData);
                ArrayList<ProductModel> productModels = new ArrayList<>();
                if (arrayProducts != null && arrayProducts.length() > 0) {
                    ProductMapper productMapper = ProductMapper.getInstance(context);
                    for (int i = 0; i < arrayProducts.length(); i++) {
                        JSONObject jsonObject = arrayProducts.getJSONObject(i);
                        // Home and PLP screens only need the product ids, other screens get full models
                        if (!sourceScreen.equals(context.getString(AppResources.string.source_screen_home)) && !sourceScreen.equals(context.getString(AppResources.string.source_screen_plp))) {
                            ProductModel productModel = productMapper.toProductModel(jsonObject, sourceScreen);
                            if (productModel != null) {
                                productModels.add(productModel);
                            }
                        } else {
                            if (!TextUtils.isEmpty(idList)) {
                                idList += ",";
                            }
                            // Ids are joined with commas in response order, so items "A" then "B"
                            // give "A,B".
                            idList += jsonObject.getString("Identifier");
                        }
                    }
                }
                // The result is the caller's own args Bundle with entries added, not a new Bundle.
                bundle = args;
                if (!sourceScreen.equals(context.getString(AppResources.string.source_screen_home)) && !sourceScreen.equals(context.getString(AppResources.string.source_screen_plp))) {
                    if (productModels.size() > 0) {
                        bundle.putParcelableArrayList(context.getString(AppResources.string.list), productModels);
                        bundle.putBoolean("REQUEST_STATUS", true);
                    } else {
                        // For full-model screens an empty list still yields a non-null Bundle, so
                        // it is emitted with REQUEST_STATUS false rather than treated as an error.
                        bundle.putBoolean("REQUEST_STATUS", false);
                    }
                } else {
                    if (!TextUtils.isEmpty(idList)) {
                        bundle.putString(context.getString(AppResources.string.id_list), idList);
                        bundle.putBoolean("REQUEST_STATUS", true);
                    } else {
                        // For home and PLP no ids means null, which fetchProducts turns into an
                        // error.
                        bundle = null;
                    }
                }
            }
        } catch (Exception e) {
            // Any parse failure, including a product missing Identifier, discards the whole page
            // and sends an error report before returning null.
            bundle = null;
            e.printStackTrace();
            new ErrorReporter(context, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
        return bundle;
    }
}
