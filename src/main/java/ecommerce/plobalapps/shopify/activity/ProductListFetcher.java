/*
 * Fetches product identifiers with a GET to AppConfig.LimeSpotConfig.baseUrl plus the given
 * endpoint, and hands them back as a comma-joined string inside the caller's args Bundle. The
 * constructor takes the page size from an optional layout model. fetch builds the URL and the
 * first Request eagerly, and the returned Observable runs the blocking call on subscription. A 401
 * triggers authentication through UserAuthenticator followed by one retry that reads the context
 * id again. Any other failure, an empty list or an unparsable body ends in onError.
 * parseIdentifiers writes into args, so the emitted Bundle is the same object the caller passed
 * in.
 */
package ecommerce.plobalapps.shopify.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import ecommerce.plobalapps.shopify.AppResources;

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

import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.ErrorReporter;
import privaza.android.baselib.model.LayoutModel;

public class ProductListFetcher {

    private static final String TAG = ProductListFetcher.class.getSimpleName();
    private Context context = null;
    private Bundle args;
    private String endpoint;
    /**
     * Default page size, replaced by the layout model's original limit when "layout_model" is
     * present.
     */
    private int limit = 20;
    private String sourceScreen;
    /**
     * Kept as a field because the retry inside the authentication callback rebuilds its request
     * from this URL.
     */
    private String requestUrl;

    public ProductListFetcher(Context context, Bundle args, String endpoint)
    {
        this.context = context;
        this.args = args;
        // The key is a string resource, so args must use the same resource text as its key.
        if(args.containsKey(context.getString(AppResources.StringIds.tag_analytics_macro_source_screen)))
            sourceScreen = args.getString(context.getString(AppResources.StringIds.tag_analytics_macro_source_screen));
        else
            sourceScreen = "";

        this.endpoint = endpoint;

        if(args.containsKey("layout_model"))
        {
            LayoutModel layoutModel = args.getParcelable("layout_model");
            limit = layoutModel.getOriginalLimit();
        }
    }

    public Observable<Bundle> fetch()
    {
        // endpoint is appended directly to baseUrl, and the query string is added after it.
        requestUrl = AppConfig.LimeSpotConfig.baseUrl+ endpoint ;

        // With the default limit the query ends in "&limit=20".
        String parameters = "?fields=Identifier,Title,Price,OriginalPrice,DisplayUrl,ImageUrl,Tags,Active,UpdateDate&host=examplevendor&limit=" + limit;


        if(args.containsKey("ID"))
        {
            String id = args.getString("ID");
            if(!TextUtils.isEmpty(id))
            {
                // The id is appended as given, for example ID "123" adds
                // "&collectionIdentifier=123". A missing or empty ID requests without a collection
                // filter.
                parameters += "&collectionIdentifier="+ id;
            }
        }

        requestUrl = requestUrl + parameters;

        // Two-minute connect, write and read timeouts apply to both the first call and the retry.
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(2, TimeUnit.MINUTES)
                .readTimeout(2, TimeUnit.MINUTES)
                .build();

        // An empty context id is loaded from preferences into the shared static config, so later
        // requests in the process reuse it without reading preferences again.
        if(TextUtils.isEmpty(AppConfig.LimeSpotConfig.contextId))
        {
            SharedPreferences appPreferences = context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE);
            AppConfig.LimeSpotConfig.contextId = appPreferences.getString("LIMESPOTAUTHENTICATION","");
        }

        // The header value is fixed at this point, so the first attempt uses the context id as it
        // was when fetch ran.
        final Request request = new Request.Builder()
                .url(requestUrl)
                .get()
                .addHeader("Content-Type", "application/json")
                .addHeader("X-Personalizer-Context-ID", AppConfig.LimeSpotConfig.contextId)
                .build();

        return Observable.create(new ObservableOnSubscribe<Bundle>() {

            @Override
            public void subscribe(ObservableEmitter<Bundle> emitter) throws Exception {

                try{
                    Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));
                    boolean isSuccess = response.isSuccessful();

                    if(isSuccess)
                    {
                        String responseData = response.body().string();

                        Bundle bundle = parseIdentifiers(responseData);
                        if(bundle != null)
                        {
                            emitter.onNext(bundle);
                        }
                        else
                            isSuccess = false;
                    }

                    if(!isSuccess)
                    {
                        response.close();
                        if(response.code() == 401) {
                            // authenticate again with limespot and retry the request
                            UserAuthenticator auth = new UserAuthenticator(context);

                            // Observing on the io scheduler keeps handleResult off the main
                            // thread, where the blocking retry below could not run.
                            auth.authenticate().observeOn(Schedulers.io()).subscribeOn(Schedulers.io()).subscribe(new Observer<Bundle>() {

                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(Bundle value) {
                                    handleResult(value);

                                }

                                @Override
                                public void onError(Throwable e) {
                                    // A failed authentication ends the stream with an
                                    // empty-message error and no retry.
                                    emitter.onError(new Throwable(""));
                                }

                                @Override
                                public void onComplete() {

                                }

                                public void handleResult(Bundle value)
                                {
                                    try
                                    {
                                        // the retry runs on the callback thread
                                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                                        // The permissive policy applies to the whole current
                                        // thread and stays in effect after this callback returns.
                                        StrictMode.setThreadPolicy(policy);

                                        // Reads AppConfig.LimeSpotConfig.contextId again, so a
                                        // value changed since the first attempt is the one sent.
                                        final Request request = new Request.Builder()
                                                .url(requestUrl)
                                                .get()
                                                .addHeader("Content-Type", "application/json")
                                                .addHeader("X-Personalizer-Context-ID", AppConfig.LimeSpotConfig.contextId)
                                                .build();

                                        // Only one retry is made, and a second 401 is treated like
                                        // any other failure.
                                        Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));
                                        if(response.isSuccessful())
                                        {
                                            String responseData = response.body().string();

                                            Bundle bundle = parseIdentifiers(responseData);
                                            if(bundle != null)
                                            {
                                                emitter.onNext(bundle);
                                            }
                                            else
                                                emitter.onError(new Throwable(""));

                                        }
                                        else
                                        {
                                            response.close();
                                            emitter.onError(new Throwable(""));
                                        }
                                    }
                                    catch (Exception ex)
                                    {
                                        emitter.onError(ex);
                                    }
                                }
                            });
                        }
                        else {
                            emitter.onError(new Throwable(""));
                        }
                    }

                }
                catch (Exception e){
                    e.printStackTrace();
                    emitter.onError(e);
                }

            }
        });
    }

    /**
     * Parses the body as a JSON array of objects and joins their "Identifier" values with commas,
     * so [{"Identifier":"a"},{"Identifier":"b"}] gives "a,b". The string goes into args under the
     * id_list resource key together with REQUEST_STATUS true, and args is returned. An empty body,
     * an empty array or an exception, such as an object without Identifier, returns null.
     */
    public Bundle parseIdentifiers(String responseData)
    {
        try
        {
            String productIds = "";
            if (!TextUtils.isEmpty(responseData)) {
                JSONArray jsonArray = new JSONArray(responseData);

                if(jsonArray != null && jsonArray.length() > 0) {

                    ProductMapper.getInstance(context);

                    for (int i =0; i< jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        // The comma is added only once a value exists, so the list has no leading
                        // separator.
                        if(!TextUtils.isEmpty(productIds))
                            productIds = productIds + ",";
                        productIds = productIds + jsonObject.getString("Identifier");

                    }


                }
            }

            if (!TextUtils.isEmpty(productIds)) {
                args.putString(context.getString(AppResources.StringIds.id_list), productIds);
                args.putBoolean("REQUEST_STATUS", true);

                return args;

            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
            new ErrorReporter(context, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }

        return null;
    }
}
