/*
 * Registers the current user with the recommendation service's Users endpoint by POSTing a JSON
 * body built from the logged-in customer and the user id saved by UserAuthenticator. register()
 * builds the request immediately, including the context id header as it stands at that moment. It
 * returns a cold Observable that makes the call on subscription. Success is signalled by an empty
 * Bundle, and the response body is never read.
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

public class UserRegistrar {
    private static final String TAG = UserRegistrar.class.getSimpleName();
    private Context context = null;

    public UserRegistrar(Context context) {
        this.context = context;
    }

    /**
     * The body and request are built when register() is called. The POST runs in the ObservableOnSubscribe callback.
     */
    public Observable<Bundle> register() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // This is the user id UserAuthenticator saved from its last successful response; it is
        // empty if none was saved.
        String userId = sharedPreferences.getString("limespot_UserID", "");


        String url = AppConfig.LimeSpotConfig.baseUrl + "Users";
        JSONObject jsonObject = new JSONObject();

        // With no logged-in customer and no saved id, the body is an empty JSON object. An
        // exception here is only printed, and the partial body is still sent.
        try {
            if(Utility.getInstance(context).IsUserLoggedIn() && SDKUtility.getCustomer() !=null) {
                Customer customer = SDKUtility.getCustomer();
                jsonObject.put("EmailAddress", customer.email);
                jsonObject.put("FirstName", customer.firstName);
                jsonObject.put("LastName", customer.lastName);
            }
            if (!TextUtils.isEmpty(userId)) {
                // The saved user id is sent as Identifier only when non-empty.
                jsonObject.put("Identifier", userId);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        final OkHttpClient client = new OkHttpClient();
        final RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        // The header uses the static context id as it is when register() runs. Unlike in the
        // loaders, it is not reloaded from preferences here.
        final Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("Content-Type", "application/json")
                .addHeader("X-Personalizer-Context-ID", AppConfig.LimeSpotConfig.contextId)
                .build();


        return Observable.create(new ObservableOnSubscribe<Bundle>() {
            @Override
            public void subscribe(ObservableEmitter<Bundle> emitter) throws Exception {
                try {
                    Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));
                    boolean status = response.isSuccessful();
                    // Closed straight away because only the status code is used, and the code
                    // stays readable after close.
                    response.close();
                    if (status) {
                        // The emitted Bundle carries no data; receiving it is itself the success
                        // signal.
                        Bundle bundle = new Bundle();
                        if (response.code() >= 200 && response.code() < 300) {
                            emitter.onNext(bundle);
                        } else {
                            status = false;
                        }
                    }

                    if (!status) {
                        // Any non-2xx status reaches onError as an empty-message Throwable. There
                        // is no re-authentication on 401 here.
                        emitter.onError(new Throwable(""));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        });
    }
}
