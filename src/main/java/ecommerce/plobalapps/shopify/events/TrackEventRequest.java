/*
 * Sends a tracking event to AppConfig.Tracking.baseUrl + "api/track" as a GET request carrying
 * Base64-encoded JSON in the data query parameter. The payload names the event from args and
 * includes the token and customer_properties. For every event except login, registration and
 * logout it also adds product and variant details read from args. Success is decided by the
 * response body, as in IdentifyCustomerRequest.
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

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.AppFunctions;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;

public class TrackEventRequest {

    private static final String TAG = TrackEventRequest.class.getSimpleName();
    private Context context = null;
    private AppFunctions analyticsStore;
    private Bundle args;

    public TrackEventRequest(Context context, Bundle args)
    {
        this.context = context;
        this.args = args;
        analyticsStore = AppFunctions.getInstance(this.context.getApplicationContext());
    }

    /**
     * The payload and request are built eagerly, but the network call happens only inside the ObservableOnSubscribe
     * passed to Observable.create. On success the same args Bundle the caller passed in is handed back.
     */
    public Observable<Bundle> send()
    {
        String url = AppConfig.Tracking.baseUrl+"api/track";
        JSONObject json = new JSONObject();
        try
        {
            // Read from the same args key that PostActivityLogRequest uses for its Event field.
            String activity = args.getString("ACTIVTY_LOG");
            json.put("event", activity);
            json.put("token",AppConfig.Tracking.token);
            if(Utility.getInstance(context).IsUserLoggedIn() && SDKUtility.getCustomer() != null)
            {
                JSONObject customerProperties = new JSONObject();
                // A logged-in user is identified by the stored uuid when useUuid is set, otherwise
                // by the customer id, and the email is always added.
                if(AppConfig.Tracking.useUuid)
                    customerProperties.put("$id", analyticsStore.getOrCreateUuid());
                else
                    customerProperties.put("$id", SDKUtility.getCustomer().id);
                customerProperties.put("$email", SDKUtility.getCustomer().email);
                json.put("customer_properties", customerProperties);
            }
            else
            {
                // For anonymous users $id is the uuid only when useUuid is set; otherwise an empty
                // customer_properties object is still sent.
                JSONObject customerProperties = new JSONObject();
                if(AppConfig.Tracking.useUuid)
                    customerProperties.put("$id", analyticsStore.getOrCreateUuid());
                json.put("customer_properties", customerProperties);
            }

            JSONObject properties = new JSONObject();
            properties.put("storefront", "pa_mobile_app");

            // account events carry no product details
            if(!activity.equals("User Login") && !activity.equals("User Registration")
                    && !activity.equals("User Logout")) {
                // Product events need a ProductModel under "OBJECT". The variant comes from
                // "EXTRA" when present, or else the product's first variant. A missing product or
                // an empty variant list throws before "properties" is put, so the event is sent
                // without it.
                ProductModel productModel = args.getParcelable("OBJECT");
                Variant variant;
                if (args.containsKey("EXTRA")) {
                    variant = args.getParcelable("EXTRA");
                } else {
                    variant = productModel.getVariantList().get(0);
                }

                // Uses the first image of the chosen variant, or an empty string when the variant
                // has no images.
                String productImage = "";
                if (variant.getImageInfoArrayList() != null && variant.getImageInfoArrayList().size() > 0)
                    productImage = variant.getImageInfoArrayList().get(0).getSrc();

                properties.put("ProductName", productModel.getTitle());
                properties.put("ProductID", productModel.getProduct_id());
                properties.put("ImageURL", productImage);
                properties.put("URL", productModel.getProductURL());
                properties.put("Price", variant.getPrice());
                // CompareAtPrice is sent only when the original price is above zero, so a value of
                // 0 leaves the field out.
                if (variant.getOriginal_price() > 0)
                    properties.put("CompareAtPrice", variant.getOriginal_price());
            }
            json.put("properties", properties);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        // Encoded the same way as the identify call, with the whole payload in the query string of
        // a GET.
        String requestUrl = url+"?data="+Base64.encodeToString(json.toString().getBytes(),Base64.NO_WRAP);

        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(2, TimeUnit.MINUTES)
                .readTimeout(2, TimeUnit.MINUTES)
                .build();

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, json.toString());

        final Request request = new Request.Builder()
                .url(requestUrl)
                .get()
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

                        // Only the exact body "1" is a success; any other body, such as "0",
                        // becomes an error with an empty message.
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
