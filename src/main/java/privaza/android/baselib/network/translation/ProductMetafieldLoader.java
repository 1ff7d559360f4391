/*
 * Fetches translated product text for the selected language and writes it into the Bundle given at
 * construction, which is then emitted through an RxJava Observable. The URL is built from a base
 * URL resource, the app key, an optional product "ID", the language namespace and a file name
 * chosen by "TYPE". The same "TYPE" value picks how the JSON reply is parsed. For MEAT_TYPE_ALL,
 * option and variant translations are also written in place onto the ProductModel stored under
 * "OBJECT". Every subscription repeats the request and writes into the same Bundle.
 */
package privaza.android.baselib.network.translation;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.R;
import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.Logger;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.Variant;

public class ProductMetafieldLoader {

    /**
     * Input and output in one object: "ID", "TYPE" and "OBJECT" are read from it, and "Title" and
     * "Description" are written back into it.
     */
    private Bundle bundle;
    private String baseUrl;

    public ProductMetafieldLoader(Context context, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }

        this.bundle = bundle;
        this.baseUrl = context.getString(R.string.metafield_base_url);
    }

    public Observable<Bundle> fetchProductMetafields() {
        // For example, with app key K, ID "123", namespace "fr" and TYPE MEAT_TYPE_TITLE, the URL
        // is the base URL plus "K/metafields/product/123/fr/title/all.json".
        String url = baseUrl + AppConfig.clientBasicInfo.getApp_key() + "/metafields/product/";

        if (bundle.containsKey("ID")) {
            url += bundle.getString("ID") + "/";
        }

        if (AppConfig.clientBasicInfo.getSelectedLanguage() != null) {
            url += AppConfig.clientBasicInfo.getSelectedLanguage().getLanguage_namespace() + "/";
        }

        if (bundle.containsKey("TYPE")) {
            // A TYPE outside these three cases adds no file name to the URL.
            switch (bundle.getString("TYPE")) {
                case "MEAT_TYPE_ALL":
                    url += "translated.json";
                    break;
                case "MEAT_TYPE_TITLE_DESC":
                    url += "all.json";
                    break;
                case "MEAT_TYPE_TITLE":
                    url += "title/all.json";
                    break;
            }
        }

        Logger.log("Customer URL", url);

        //Add sufficient time out to send the request
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .build();

        //build GET request with url
        final Request request = new Request.Builder().url(url).get().build();

        // The request runs on the subscribing thread at subscription time, not when this method
        // returns.
        return Observable.create(new ObservableOnSubscribe<Bundle>() {
            @Override
            public void subscribe(ObservableEmitter<Bundle> e) throws Exception {
                try {
                    //send request
                    Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));
                    boolean isSuccess = response.isSuccessful();

                    if (isSuccess) {
                        JSONArray objectArray;
                        JSONObject object;
                        String response_data = response.body().string();
                        // A missing TYPE makes getString return null, so this switch throws
                        // NullPointerException and the catch turns it into onError; an unknown
                        // non-null TYPE emits the bundle unchanged.
                        switch (bundle.getString("TYPE")) {
                            case "MEAT_TYPE_ALL":
                                // MEAT_TYPE_ALL expects one object with optional "title" and
                                // "body_html", plus the option and variant arrays read by
                                // applyTranslations.
                                object = new JSONObject(response_data);
                                if (object.has("title")) {
                                    bundle.putString("Title", object.getString("title"));
                                }

                                if (object.has("body_html")) {
                                    bundle.putString("Description", object.getString("body_html"));
                                }

                                if (bundle.containsKey("OBJECT")) {
                                    applyTranslations(object, bundle.getParcelable("OBJECT"));
                                }
                                break;
                            case "MEAT_TYPE_TITLE_DESC":
                                // Expects an array of {key, value} entries; only "title" and
                                // "description" are used, entries with a null key are skipped, and
                                // a later duplicate overwrites an earlier one.
                                objectArray = new JSONArray(response_data);
                                if (objectArray != null && objectArray.length() > 0) {
                                    for (int i = 0; i < objectArray.length(); i++) {
                                        object = objectArray.getJSONObject(i);
                                        if (!object.isNull("key")) {
                                            String key = object.getString("key");
                                            switch (key) {
                                                case "title":
                                                    bundle.putString("Title", object.getString("value"));
                                                    break;
                                                case "description":
                                                    bundle.putString("Description", object.getString("value"));
                                                    break;
                                            }
                                        }
                                    }
                                }
                                break;
                            case "MEAT_TYPE_TITLE":
                                objectArray = new JSONArray(response_data);
                                if (objectArray != null && objectArray.length() > 0) {
                                    // Only the first element's "value" becomes the Title; any
                                    // further elements are ignored.
                                    object = objectArray.getJSONObject(0);
                                    bundle.putString("Title", object.getString("value"));
                                }
                                break;
                        }

                        e.onNext(bundle);
                    }

                    // A non-2xx status closes the response and reports a Throwable with an empty
                    // message.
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
     * Writes translated names and values onto the product's own option and variant objects, so the
     * caller's ProductModel sees them. Options are matched by position and only when the two
     * counts are equal; otherwise nothing changes and the variants are skipped too. Any exception
     * stops the pass and keeps the changes made before it.
     */
    private void applyTranslations(JSONObject translationJsonObject, ProductModel productObject) {

        try {
            ArrayList<ProductOptions> optionsArray = productObject.getOptionList();

            JSONArray translatedOptionArray = translationJsonObject.getJSONArray("translated_options");

            if (optionsArray.size() == translatedOptionArray.length()) {
                for (int i = 0; i < optionsArray.size(); i++) {
                    JSONObject translatedOptionObject = translatedOptionArray.getJSONObject(i);
                    // optString yields "" when "name" is missing.
                    String translatedOptionName = translatedOptionObject.optString("name");
                    ArrayList<String> translatedOptionValues = new ArrayList<>();
                    // A missing "values" array throws and ends the whole pass.
                    JSONArray optionValues = translatedOptionObject.getJSONArray("values");
                    if (optionValues != null) {
                        int len = optionValues.length();
                        if (len != 0) {
                            for (int j = 0; j < len; j++) {
                                translatedOptionValues.add(optionValues.optString(j));
                            }
                        }
                    }
                    //set value to original list of options
                    ProductOptions originalOptionObject = optionsArray.get(i);
                    originalOptionObject.setTranslated_name(translatedOptionName);
                    originalOptionObject.setTranslated_values(translatedOptionValues);
                }

                ArrayList<Variant> variantArrayList = productObject.getVariantList();
                JSONArray translatedVariantsArray = translationJsonObject.getJSONArray("variants");

                // Each variant is matched to a translated entry by id compared as text, so a
                // numeric id 42 in the JSON matches "42".
                for (int i = 0; i < variantArrayList.size(); i++) {
                    Variant originalVariantObject = variantArrayList.get(i);
                    ArrayList<ProductOptions> originalOptionsArray = originalVariantObject.getOptionList();
                    for (int j = 0; j < translatedVariantsArray.length(); j++) {
                        JSONObject translatedVariantObject = translatedVariantsArray.getJSONObject(j);
                        if (!originalVariantObject.getVariants_Id().equals(translatedVariantObject.getString("id"))) {
                            continue;
                        }

                        // option1 to option3 map by position onto the variant's first three
                        // options; missing, empty or "null" values leave the existing name in
                        // place, and options beyond the list size are skipped.
                        String translatedOption1 = "", translatedOption2 = "", translatedOption3 = "";

                        if (!translatedVariantObject.isNull("option1")) {
                            translatedOption1 = translatedVariantObject.optString("option1");
                        }

                        if (!translatedVariantObject.isNull("option2")) {
                            translatedOption2 = translatedVariantObject.optString("option2");
                        }

                        if (!translatedVariantObject.isNull("option3")) {
                            translatedOption3 = translatedVariantObject.optString("option3");
                        }

                        if (!TextUtils.isEmpty(translatedOption1) && !translatedOption1.equalsIgnoreCase("null") && originalOptionsArray.size() > 0) {
                            originalOptionsArray.get(0).setTranslated_name(translatedOption1);
                        }

                        if (!TextUtils.isEmpty(translatedOption2) && !translatedOption2.equalsIgnoreCase("null") && originalOptionsArray.size() > 1) {
                            originalOptionsArray.get(1).setTranslated_name(translatedOption2);
                        }
                        if (!TextUtils.isEmpty(translatedOption3) && !translatedOption3.equalsIgnoreCase("null") && originalOptionsArray.size() > 2) {
                            originalOptionsArray.get(2).setTranslated_name(translatedOption3);
                        }

                        // Stops at the first matching id, so later entries with the same id are
                        // ignored.
                        break;

                    }
                }
            }
        } catch (Exception e) {

        }
    }
}
