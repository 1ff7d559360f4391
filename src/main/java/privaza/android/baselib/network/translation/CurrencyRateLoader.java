/*
 * Fetches the conversion rate from the app's base currency to a target currency, stores it on the
 * CurrencyModel and in SharedPreferences, and delivers the constructor's Bundle through an RxJava
 * Observable. The target is the selected currency unless the Bundle holds a Parcelable under "ID".
 * fetchCurrencyRates builds the request at call time but runs it only when the Observable is
 * subscribed, on the subscribing thread, and parseRates does the JSON work and caching. The
 * request URL and the JSON key both use the form BASE_TARGET.
 */
package privaza.android.baselib.network.translation;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import privaza.android.baselib.utils.ErrorReporter;
import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.Logger;
import privaza.android.baselib.model.CurrencyModel;

/**
 * Loads json data for currency rates from the url stored in the preferences.
 */

public class CurrencyRateLoader {
    private Context context = null;

    /**
     * Preferences file named after the package, holding the URL prefix and the cached rates.
     */
    private SharedPreferences preferences;
    private CurrencyModel currency;
    private Bundle bundle;

    /**
     * Instantiates a new Currency Rate Loader.
     *
     * @param context the context
     * @param bundle  the bundle
     */
    public CurrencyRateLoader(Context context, Bundle bundle) {
        this.context = context;
        preferences = this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE);

        // Default target; replaced below when the bundle carries an "ID" parcelable.
        currency = AppConfig.clientBasicInfo.getSelectedCurrency();
        if (bundle == null) {
            bundle = new Bundle();
        } else {
            if (bundle.containsKey("ID")) {
                currency = bundle.getParcelable("ID");
            }
        }

        // This Bundle is the object later emitted, so callers get back the same instance they
        // passed in, or a new empty one.
        this.bundle = bundle;
    }

    /**
     * Fetch currency rates.
     *
     * @return the observable to fetch currency rate
     */
    public Observable<Bundle> fetchCurrencyRates() {
        // With base "USD" and target "EUR" the URL is the stored prefix followed by "USD_EUR"; a
        // missing preference leaves no prefix.
        String url = preferences.getString("CURRENCY_VALUES_URL", "") + AppConfig.clientBasicInfo.getCurrency() + "_" + currency.getCurrency_code();
        Logger.log("Customer URL", url);

        final OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder().url(url).get().build();

        // Each subscription runs the request again; success emits the bundle through onNext, and
        // failure goes to onError.
        return Observable.create(new ObservableOnSubscribe<Bundle>() {
            @Override
            public void subscribe(ObservableEmitter<Bundle> e) throws Exception {
                try {
                    //send request
                    Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));
                    boolean isSuccess = response.isSuccessful();

                    if (isSuccess) {
                        // string() reads the whole body and releases the response.
                        String body = response.body().string();
                        Bundle rates = parseRates(body);
                        if (rates != null) {
                            e.onNext(rates);
                        } else {
                            // A null from parseRates (empty body or parse error) is turned into
                            // the failure path below.
                            isSuccess = false;
                        }
                    }

                    // Non-2xx responses and parse failures close the response and signal a
                    // Throwable with an empty message.
                    if (!isSuccess) {
                        response.close();
                        e.onError(new Throwable(""));
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    e.onError(ex);
                }
            }
        });
    }

    /**
     * Parse currency rate and store it in the preferences.
     *
     * @param data     the json data to parse the rate from
     * @return the bundle, or null if the data is empty or could not be parsed
     */
    public Bundle parseRates(String data) {
        // For data {"USD_EUR":0.92} with base USD and target EUR, the model gets rate 0.92, the
        // current time and apiCalled false, and "EURCURRENCY_RATE" is saved as "0.92"; when the
        // key is absent nothing is stored but the bundle is still returned. Empty data or
        // malformed JSON gives null.
        Bundle result = null;
        try {
            if (!TextUtils.isEmpty(data)) {
                String id = AppConfig.clientBasicInfo.getCurrency() + "_" + currency.getCurrency_code();

                JSONObject object = new JSONObject(data);

                if (object.has(id)) {
                    double rate = object.getDouble(id);

                    currency.setRate(rate);
                    currency.setLastUpdatedTime(System.currentTimeMillis());
                    currency.setApiCalled(false);

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString(currency.getCurrency_code() + "CURRENCY_RATE", String.valueOf(rate));
                    // commit writes synchronously, so the cached rate is on disk before the bundle
                    // is emitted.
                    editor.commit();
                }

                result = bundle;
            }
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReporter(context, e, AppConfig.clientBasicInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }

        return result;
    }
}
