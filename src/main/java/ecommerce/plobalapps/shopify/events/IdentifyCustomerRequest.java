/*
 * Sends an identify call to AppConfig.Tracking.baseUrl + "api/identify" as a GET request whose
 * JSON payload is Base64-encoded into the data query parameter. The payload always starts with the
 * tracking token, and customer properties are added only when a user is logged in and a customer
 * object is loaded. The returned Observable makes the blocking call on subscription and emits the
 * unchanged args Bundle when the body is exactly "1"; any other outcome signals onError.
 */
package ecommerce.plobalapps.shopify.events;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.AppFunctions;

public class IdentifyCustomerRequest {

    private static final String TAG = IdentifyCustomerRequest.class.getSimpleName();
    private Context context = null;
    /**
     * App-wide AppFunctions instance, used here only to get or create the stored uuid.
     */
    private AppFunctions analyticsStore;
    private Bundle args;

    public IdentifyCustomerRequest(Context context, Bundle args)
    {
        this.context = context;
        this.args = args;
        analyticsStore = AppFunctions.getInstance(this.context.getApplicationContext());
    }

    public Observable<Bundle> send()
    {
        String url = AppConfig.Tracking.baseUrl+"api/identify";

        JSONObject json = new JSONObject();
        try
        {
            json.put("token",AppConfig.Tracking.token);
            if(Utility.getInstance(context).IsUserLoggedIn() && SDKUtility.getCustomer() != null)
            {
                JSONObject properties = new JSONObject();
                // With useUuid set, $id is the uuid kept by AppFunctions rather than the customer
                // id, so the same identity is used whether or not the user is logged in.
                if(AppConfig.Tracking.useUuid)
                    properties.put("$id", analyticsStore.getOrCreateUuid());
                else
                    properties.put("$id", SDKUtility.getCustomer().id);
                properties.put("$email", SDKUtility.getCustomer().email);
                properties.put("$first_name", SDKUtility.getCustomer().firstName);
                properties.put("$last_name", SDKUtility.getCustomer().lastName);
                properties.put("storefront", "pa_mobile_app");

                json.put("properties", properties);
            }

        }
        catch(Exception e)
        {
            // A failure while filling the payload is only printed, and the request is still sent
            // with the fields added so far.
            e.printStackTrace();
        }

        // NO_WRAP keeps the Base64 text on one line, so a payload of {"token":"x"} becomes
        // data=eyJ0b2tlbiI6IngifQ==.
        String requestUrl = url+"?data="+Base64.encodeToString(json.toString().getBytes(),Base64.NO_WRAP);

        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(2, TimeUnit.MINUTES)
                .readTimeout(2, TimeUnit.MINUTES)
                .build();

        final Request request = new Request.Builder()
                .url(requestUrl)
                .get()
                .addHeader("Content-Type", "application/json")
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

                        // Only the exact body "1" counts as success; for example "0" or "1"
                        // followed by a newline becomes an error with an empty message.
                        if(responseData.equals("1"))
                        {
                            emitter.onNext(args);
                        }
                        else
                            isSuccess = false;
                    }

                    if(!isSuccess)
                    {
                        response.close();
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
}
