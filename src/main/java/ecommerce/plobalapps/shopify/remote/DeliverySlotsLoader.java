/*
 * Fetches delivery time slots for a local delivery integration on a chosen date and returns them
 * in a Bundle. loadTimeSlots builds a GET URL from the integration's CartLocalDeliveryModel and
 * the shop domain, and the request runs when the Observable is subscribed. parseTimeSlots turns
 * the JSON array body into a string list, stores it on the same model and writes it into the
 * caller's Bundle. A failed response, an empty body or a parse error reaches the subscriber as
 * onError.
 */
package ecommerce.plobalapps.shopify.remote;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import ecommerce.plobalapps.shopify.AppResources;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;

import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.integrations.CartLocalDeliveryModel;
import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.ErrorReporter;
import privaza.android.baselib.utils.Logger;

public class DeliverySlotsLoader {
    private static final String TAG = DeliverySlotsLoader.class.getSimpleName();

    private Context context = null;
    private IntegrationsModel integration = null;
    /**
     * This Bundle is supplied by the caller and filled in place by parseTimeSlots, so the emitted
     * Bundle is this same object and keeps any keys it already held.
     */
    private Bundle bundle;

    public DeliverySlotsLoader(Context context, IntegrationsModel integration, Bundle bundle) {
        this.context = context;
        this.integration = integration;
        this.bundle = bundle;

    }

    public Observable<Bundle> loadTimeSlots() {
        // The cast runs when loadTimeSlots is called, not on subscribe, so a details object of
        // another type throws ClassCastException straight to the caller.
        CartLocalDeliveryModel localDeliveryModel = (CartLocalDeliveryModel) integration.getDetailsObject();
        // The domain and selected date are read now, so a changed date needs a new loadTimeSlots
        // call.
        String url = localDeliveryModel.getUrl() + "?url=" + AppConfig.clientBasicInfo.getMyshopify_domain() + "&date=" + localDeliveryModel.getSelected_date();
        Logger.log("Customer URL", url);
        final OkHttpClient client = new OkHttpClient();

        final Request request = new Request.Builder().url(url)
                .get().build();
        return Observable.create(new ObservableOnSubscribe<Bundle>() {
            @Override
            public void subscribe(ObservableEmitter<Bundle> emitter) throws Exception {
                try {
                    // The call runs synchronously on the subscribing thread, and each subscription
                    // makes a new call from the same request.
                    Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));
                    boolean success = response.isSuccessful();
                    if (success) {
                        String rawData = response.body().string();
                        Bundle bundle = parseTimeSlots(rawData);
                        // A null from parseTimeSlots, caused by an empty body or a parse failure,
                        // is handled like an HTTP failure.
                        if (bundle != null)
                            emitter.onNext(bundle);
                        else
                            success = false;
                    }
                    if (!success) {
                        response.close();
                        emitter.onError(new Throwable(""));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        });
    }

    public Bundle parseTimeSlots(String response) {
        Bundle result = null;
        try {
            if (!TextUtils.isEmpty(response)) {
                JSONArray jsonArray = new JSONArray(response);
                // An empty array is not an error, and the Bundle is still returned with
                // REQUEST_STATUS false and a message string.
                if (jsonArray != null && jsonArray.length() > 0) {

                    ArrayList<String> timeList = new ArrayList<>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        String time = jsonArray.getString(i);
                        timeList.add(time);

                    }
                    CartLocalDeliveryModel localDeliveryModel = (CartLocalDeliveryModel) integration.getDetailsObject();
                    localDeliveryModel.setTimeListArrayList(timeList);
                    bundle.putBoolean("REQUEST_STATUS", true);
                    bundle.putStringArrayList(context.getString(AppResources.StringIds.list), timeList);
                } else {
                    bundle.putBoolean("REQUEST_STATUS", false);
                    bundle.putString(context.getString(AppResources.StringIds.message), context.getString(AppResources.StringIds.delivery_time_slots));
                }
                result = bundle;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Parse failures are reported and null is returned, which the loader turns into
            // onError.
            new ErrorReporter(context, ex, AppConfig.clientBasicInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
        return result;
    }
}
