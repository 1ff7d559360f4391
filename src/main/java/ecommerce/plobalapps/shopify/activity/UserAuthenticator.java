/*
 * Obtains a fresh context id from the recommendation service's UserAuthentication endpoint and
 * saves it where the loaders read it. authenticate() builds a JSON body from app configuration,
 * the logged-in customer, the saved user id and any current context id. It returns a cold
 * Observable that POSTs that body on subscription. parseResponse then updates the static context
 * id in AppConfig and writes the id, its expiry timestamp and the user id to the app's private
 * preferences. The loaders subscribe to this after a 401 and rebuild their request from the
 * updated static.
 */
package ecommerce.plobalapps.shopify.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.buy3.model.Customer;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.ErrorReporter;

public class UserAuthenticator {
    private static final String TAG = UserAuthenticator.class.getSimpleName();
    private Context context = null;

    public UserAuthenticator(Context context) {
        this.context = context;
    }

    /**
     * The JSON body and request are built when authenticate() is called. The POST itself runs in
     * the ObservableOnSubscribe callback.
     */
    public Observable<Bundle> authenticate() {
        String url = AppConfig.LimeSpotConfig.baseUrl + "UserAuthentication";
        String myshopifyDomain = AppConfig.clientBasicInfo.getMyshopify_domain();
        String subscriberSourceIdentifier = "";
        // Example: a shop domain "shop.example.com" gives "shop" as SubscriberSourceIdentifier.
        // The field is left out only when the split yields no parts.
        String[] domainParts = myshopifyDomain.split("\\.");
        JSONObject jsonObject = new JSONObject();
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String userId = sharedPreferences.getString("limespot_UserID", "");

        // A failure while filling the body is only printed, and the request is still sent with
        // whatever fields were added before it.
        try {
            if (domainParts.length > 0) {
                subscriberSourceIdentifier = domainParts[0];
                jsonObject.put("SubscriberSourceIdentifier", subscriberSourceIdentifier);
            }
            jsonObject.put("IntegrationPartyGuid", AppConfig.LimeSpotConfig.integrationPartyGuid);
            if(!TextUtils.isEmpty(AppConfig.LimeSpotConfig.containerGuid)) {
                jsonObject.put("ContainerGuid", AppConfig.LimeSpotConfig.containerGuid);
            }
            // Customer email and names are sent only when the user is logged in and a customer
            // object is available.
            if(Utility.getInstance(context).IsUserLoggedIn() && SDKUtility.getCustomer() !=null) {
                Customer customer = SDKUtility.getCustomer();
                jsonObject.put("UserEmailAddress", customer.email);
                jsonObject.put("UserFirstName", customer.firstName);
                jsonObject.put("UserLastName", customer.lastName);
            }
            // The current context id and the saved user id are each sent back only when non-empty.
            if (!TextUtils.isEmpty(AppConfig.LimeSpotConfig.contextId)) {
                jsonObject.put("ContextID", AppConfig.LimeSpotConfig.contextId);

            }
            if (!TextUtils.isEmpty(userId)) {
                jsonObject.put("UserID", userId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A default client is used, without the longer timeouts the loaders set.
        final OkHttpClient client = new OkHttpClient();
        final RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        final Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("Content-Type", "application/json")
                .build();


        // The POST runs on the subscribing thread. Any non-2xx code, or a 2xx body that
        // parseResponse rejects, ends in onError with an empty-message Throwable.
        return Observable.create(new ObservableOnSubscribe<Bundle>() {
            @Override
            public void subscribe(ObservableEmitter<Bundle> emitter) throws Exception {
                try {
                    Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));
                    boolean status = response.isSuccessful();
                    if (status) {
                        String responseBody = response.body().string();
                        Bundle parsed = UserAuthenticator.this.parseResponse(responseBody);
                        if (parsed != null) {
                            emitter.onNext(parsed);
                        } else {
                            status = false;
                        }
                    }

                    if (!status) {
                        emitter.onError(new Throwable(""));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        });
    }

    /**
     * Returns a Bundle holding only REQUEST_STATUS true when the body is a JSON object containing
     * ContextID. It returns null for an empty body, a body without ContextID, or any exception,
     * which is also reported through ErrorReporter.
     */
    public Bundle parseResponse(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                Bundle bundle = new Bundle();
                JSONObject jsonObject = new JSONObject(response);

                if (jsonObject.has("ContextID")) {

                    // The static is assigned before ContextExpirationTimeStamp and UserID are
                    // read. If either is missing, the exception leaves the new id in AppConfig
                    // while preferences keep their old values.
                    AppConfig.LimeSpotConfig.contextId = jsonObject.getString("ContextID");
                    long expirationTimestamp = jsonObject.getLong("ContextExpirationTimeStamp");
                    SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("LIMESPOTAUTHENTICATION", AppConfig.LimeSpotConfig.contextId);
                    editor.putLong("LIMESPOTEXPIRE_DATE", expirationTimestamp);
                    editor.putString("limespot_UserID", jsonObject.getString("UserID"));
                    // commit writes synchronously, so the saved values are persisted before onNext
                    // lets a loader retry.
                    editor.commit();
                    bundle.putBoolean("REQUEST_STATUS", true);
                    return bundle;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReporter(context, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
        return null;
    }

}
