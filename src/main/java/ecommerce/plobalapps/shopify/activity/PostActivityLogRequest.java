/*
 * Builds a JSON activity event from the args Bundle, the app's shared preferences, the logged-in
 * customer and the screen size, then returns an Observable that POSTs it to
 * AppConfig.LimeSpotConfig.baseUrl + "ActivityLogs" when subscribed. The payload and Request are
 * built eagerly in send, and only the network call waits for subscription. A successful response
 * body goes through parseResponse, and the resulting Bundle is emitted. An empty body or a
 * non-success status signals onError instead, and a 401 also starts a new authentication through
 * reauthenticate.
 */
package ecommerce.plobalapps.shopify.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import ecommerce.plobalapps.shopify.AppResources;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observer;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.ErrorReporter;

public class PostActivityLogRequest {

    private static final String TAG = PostActivityLogRequest.class.getSimpleName();
    private Context context;
    private Utility utility;
    /**
     * Must hold the event name under "ACTIVTY_LOG"; "ID", "SOURCE PAGE", "SOURCE" and, for
     * time-spend events, a key equal to the event name are optional.
     */
    private Bundle args;

    public PostActivityLogRequest(Context context, Bundle args)
    {
        this.context = context;
        this.args = args;

        utility = Utility.getInstance(this.context);
    }

    public Observable<Bundle> send()
    {
        String url = AppConfig.LimeSpotConfig.baseUrl+"ActivityLogs";

        SharedPreferences appPreferences = context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE);
        // The empty default means the UserID field is left out for users without a stored id.
        String limeSpotUserId = appPreferences.getString("limespot_UserID","");

        JSONObject json = new JSONObject();
        // Any exception here is only printed, so send still returns a request carrying whatever
        // fields were put before the failure.
        try
        {
            String activityLog = args.getString("ACTIVTY_LOG");
            json.put("Event", activityLog);
            String referenceID = args.getString("ID");

            // ReferenceIdentifier is sent only for a non-empty ID; null and "" both skip it.
            if(!TextUtils.isEmpty(referenceID))
                json.put("ReferenceIdentifier", referenceID);

            // PersonaID needs both a logged-in user and a loaded customer object.
            if(Utility.getInstance(context).IsUserLoggedIn() && SDKUtility.getCustomer() != null)
                json.put("PersonaID", SDKUtility.getCustomer().id);

            if(!TextUtils.isEmpty(limeSpotUserId))
                json.put("UserID", limeSpotUserId);

            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Sent as width and height in pixels, for example "1080 x 1920".
            String screenResolution = dm.widthPixels + " x " + dm.heightPixels;

            json.put("ScreenResolution", screenResolution);

            // The page tag is compared with localized analytics strings and mapped to server page
            // names. Product listing and category both become "Collection", and an unmatched tag
            // leaves source empty, so SourcePage is omitted.
            if(args.containsKey("SOURCE PAGE"))
            {
                String sourcePage = args.getString("SOURCE PAGE");
                String source = "";
                if(sourcePage.equals(context.getString(AppResources.StringIds.tag_analytics_productlisting)))
                    source = "Collection";
                else if(sourcePage.equals(context.getString(AppResources.StringIds.tag_analytics_category)))
                    source = "Collection";
                else if(sourcePage.equals(context.getString(AppResources.StringIds.tag_analytics_home)))
                    source = "Home";
                else if(sourcePage.equals(context.getString(AppResources.StringIds.tag_analytics_pdp)))
                    source = "Product";
                else if(sourcePage.equals(context.getString(AppResources.StringIds.tag_analytics_cart)))
                    source = "Cart";

                if(!TextUtils.isEmpty(source))
                    json.put("SourcePage", source);
            }

            if(args.containsKey("SOURCE"))
            {
                String sourceFeature = args.getString("SOURCE");
                // these sources are sent under their own name
                String source = sourceFeature;
                // Five feature names pass through unchanged, three are renamed (for example
                // "Related" becomes "RelatedItems"), and any other value maps to "", which drops
                // the Source field.
                switch (sourceFeature)
                {
                    case "Upsell":
                    case "CrossSell":
                    case "YouMayLike":
                    case "NewArrival":
                    case "BoughtTogether":
                        break;
                    case "Related":
                        source = "RelatedItems";
                        break;
                    case "RecentViews":
                        source = "RecentlyViewedItems";
                        break;
                    case "Popular":
                        source = "PopularItems";
                        break;
                    default:
                        source = "";
                        break;
                }

                if(!TextUtils.isEmpty(source))
                    json.put("Source", source);
            }

            // For the two time-spend events the duration is read from the key named after the
            // event, so args {"ACTIVTY_LOG":"ItemTimeSpend","ItemTimeSpend":"12"} sends IntData
            // "12" as a string.
            if(activityLog.equals("ItemTimeSpend") || activityLog.equals("CollectionTimeSpend"))
            {
                String seconds = args.getString(activityLog);
                json.put("IntData", seconds);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        final OkHttpClient client = new OkHttpClient();

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, json.toString());

        final Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("Content-Type", "application/json")
                .addHeader("X-Personalizer-Context-ID", AppConfig.LimeSpotConfig.contextId)
                .build();

        // Observable.create defers the call until subscription, and OkHttp's execute blocks, so
        // subscribers need to subscribe on a background scheduler.
        return Observable.create(new ObservableOnSubscribe<Bundle>() {

            @Override
            public void subscribe(ObservableEmitter<Bundle> emitter) throws Exception {

                try{
                    // FirebasePerfOkHttpClient.execute runs the call while recording it for
                    // Firebase Performance Monitoring.
                    Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));
                    boolean isSuccess = response.isSuccessful();

                    if(isSuccess)
                    {
                        String responseData = response.body().string();
                        // parseResponse returns null only for an empty body or a parsing
                        // exception, and that case is turned into a failure below.
                        Bundle bundle = parseResponse(responseData);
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
                        // A 401 starts authentication asynchronously, but this request is not
                        // retried and the subscriber still receives onError.
                        if(response.code() == 401) {
                            // authenticate again with limespot
                            reauthenticate();
                        }

                        // The error message is empty, so subscribers can't tell an HTTP failure
                        // from an empty body by the message.
                        emitter.onError(new Throwable(""));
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
     * Runs UserAuthenticator.authenticate on the io scheduler and observes it on the main thread.
     * None of the callbacks act on the result or the error, so any effect comes from authenticate
     * itself.
     */
    private void reauthenticate()
    {
        UserAuthenticator auth = new UserAuthenticator(context);

        auth.authenticate().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<Bundle>()
        {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Bundle value) {
                handleResult(value);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {

            }

            public void handleResult(Bundle value)
            {

            }
        });
    }

    /**
     * Boolean.parseBoolean is true only for "true" in any letter case, so a non-empty body such as
     * "1" or "false" still yields a Bundle with REQUEST_STATUS false, which is emitted as onNext.
     * Empty or null input returns null.
     */
    public Bundle parseResponse(String responseData)
    {
        Bundle bundle = null;
        try
        {
            if (!TextUtils.isEmpty(responseData))
            {
                bundle = new Bundle();

                boolean status = Boolean.parseBoolean(responseData);
                bundle.putBoolean("REQUEST_STATUS", status);

                return bundle;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Failures are sent through ErrorReporter tagged with the app id and this class name,
            // besides being printed.
            new ErrorReporter(context, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }

        return bundle;
    }
}
