/*
 * Asks the filters endpoint for the filter definitions of an optional collection and wraps the
 * call in an RxJava Observable that emits the parsed list once. fetchFilters assembles the URL,
 * form fields and headers as soon as it is called. The blocking HTTP call runs only when the
 * Observable is subscribed, on the subscriber's thread. parseFilters turns the response's
 * "filters" object into FilterModel entries with their values, and generates price ranges from a
 * min, a max and a range count instead of reading items. An HTTP failure, a non-zero "error" field
 * or an empty parsed list ends the stream with onError instead of a value.
 */
package ecommerce.plobalapps.shopify.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Messenger;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import ecommerce.plobalapps.shopify.AppResources.StringIds;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.FilterValueModel;
import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.ErrorReporter;
import privaza.android.baselib.utils.PlobalFunctions;

public class FilterListLoader {

    private Messenger replyTo = null;

    private Context context = null;
    private JSONObject params;
    private CategoryModel category;
    private String filtersQuery;
    private FilterModel filter;
    private PlobalFunctions configHelper;

    public FilterListLoader(Messenger replyTo, Context context, JSONObject params, CategoryModel category, String filtersQuery, FilterModel filter) {
        this.params = params;
        this.replyTo = replyTo;
        this.context = context;
        this.category = category;
        this.filtersQuery = filtersQuery;
        this.filter = filter;
        configHelper = PlobalFunctions.getInstance(this.context.getApplicationContext());
    }

    public Observable<ArrayList<FilterModel>> fetchFilters() {

        // If "api_key" is missing, neither value is read and both headers go out empty; if only
        // "app_id" is missing, only that header is empty. The lookup failure itself is swallowed.
        String api_key = "", app_id = "";
        try {
            api_key = params.getString("api_key");
            app_id = params.getString("app_id");
        } catch (Exception e) {
        }

        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM)
                .addFormDataPart("do", "get_filters")
                .addFormDataPart("app_key", AppConfig.clientBasicInfo.getApp_key());
        // When filtersQuery is non-empty, filter must be non-null, because its id is sent as
        // "get_for" alongside the "filters" form part.
        if (!TextUtils.isEmpty(filtersQuery)) {
            builder.addFormDataPart("filters", filtersQuery)
                    .addFormDataPart("get_for", filter.getId());
        }

        String url = configHelper.getApiBaseUrl(context);
        // The endpoint path and query parameters are appended only when a base URL is configured,
        // and collection id and preview code are sent both in the query string and as form parts.
        if (!TextUtils.isEmpty(url)) {
            url = url + "filters?do=get_filters&app_key=" + AppConfig.clientBasicInfo.getApp_key();
            // A null category or an empty category id asks for filters without a collection.
            if (category != null && !TextUtils.isEmpty(category.getCategory_id())) {
                url = url + "&collection_id=" + category.getCategory_id();
                builder.addFormDataPart("collection_id", category.getCategory_id());
            }

            // Preview builds add the code saved in the SharedPreferences file named after the
            // package, under the preview_activity_preview_code key; an empty saved code adds
            // nothing.
            if (AppConfig.clientBasicInfo.is_preview_app()) {
                SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                String preview_code = sharedPref.getString(context.getString(StringIds.preview_activity_preview_code), "");
                if (!TextUtils.isEmpty(preview_code)) {
                    url = url + "&code=" + preview_code;
                    builder.addFormDataPart("code", preview_code);
                }
            }
        }

        MultipartBody body = builder.build();
        // A fresh client is built for each call, with 60-second connect, write and read timeouts.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder
                .addHeader("Api-Key", api_key)
                .addHeader("App-Id", app_id)
                .addHeader("Version-No", String.valueOf(1))
                .addHeader("Platform", "ANDROID")
                .addHeader("Code-Version", "22");

        // App-Language carries the selected language's country code only when multi-language is
        // enabled and a language is selected.
        if (AppConfig.MultiLanguage.enabled && AppConfig.clientBasicInfo.getSelectedLanguage() != null)
            requestBuilder.addHeader("App-Language", AppConfig.clientBasicInfo.getSelectedLanguage().getCountry_code());

        requestBuilder.url(url).post(body);

        // The Observable is cold: each subscription builds a Request from the same builder and
        // sends it again.
        return Observable.create(new ObservableOnSubscribe<ArrayList<FilterModel>>() {
            @Override
            public void subscribe(ObservableEmitter<ArrayList<FilterModel>> emitter) throws Exception {
                try {


                    // execute blocks the current thread until the response arrives, so subscribing
                    // on Android's main thread would make the network call there.
                    Response response = FirebasePerfOkHttpClient.execute(client.newCall(requestBuilder.build()));
                    boolean success = response.isSuccessful();
                    if (success) {
                        // body().string() reads the whole body and closes it, so only the failure
                        // path closes the response explicitly.
                        JSONObject json = new JSONObject(response.body().string());
                        if (json.getInt("error") == 0) {
                            ArrayList<FilterModel> filters = parseFilters(json);
                            // An empty list counts as failure, so subscribers get onError rather
                            // than an empty onNext.
                            if (filters.size() > 0) {
                                emitter.onNext(filters);
                                emitter.onComplete();
                            } else
                                success = false;
                        } else
                            success = false;
                    }
                    if (!success) {
                        response.close();
                        // This failure Throwable carries an empty message, while I/O and JSON
                        // errors arrive through the catch with their own exception.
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
     * Walks every key of the "filters" object and keeps only entries whose "show" is true. Each
     * kept filter takes its id from "key", its name from "label", and its type from "select_type"
     * when present. A failure while reading "filters", "show", "key" or "label" ends the walk: the
     * error is reported and the filters gathered so far are returned.
     */
    private ArrayList<FilterModel> parseFilters(JSONObject responseObj) {
        ArrayList<FilterModel> filters = new ArrayList<>();
        try {
            JSONObject filtersObj = responseObj.getJSONObject("filters");
            Iterator<String> filterKeys = filtersObj.keys();
            while (filterKeys.hasNext()) {
                String filterKey = filterKeys.next();
                JSONObject filterJson = filtersObj.getJSONObject(filterKey);
                if (filterJson.getBoolean("show")) {
                    FilterModel filterModel = new FilterModel();
                    filterModel.setId(filterJson.getString("key"));
                    filterModel.setName(filterJson.getString("label"));

                    if (filterJson.has("select_type"))
                        filterModel.setType(filterJson.getString("select_type"));

                    // The display type defaults to "list"; only "swatch" changes parsing, by
                    // copying "swatch_color" into the value's display view.
                    String display_type = "list";
                    if (filterJson.has("display_type"))
                        display_type = filterJson.getString("display_type");

                    // Errors in this block are swallowed, so a malformed items block or price
                    // field drops only this filter, and parsing moves on to the next key.
                    try {

                        String key = filterJson.getString("key");
                        ArrayList<FilterValueModel> values = new ArrayList<FilterValueModel>();
                        ArrayList<FilterValueModel> selected_values = new ArrayList<FilterValueModel>();
                        // Every filter except app_product_price lists its values under "items";
                        // the price filter gets values generated from its range fields instead.
                        if (!key.equals("app_product_price")) {
                            JSONObject itemsJson = filterJson.getJSONObject("items");
                            Iterator<String> itemKeys = itemsJson.keys();

                            while (itemKeys.hasNext()) {
                                String itemKey = itemKeys.next();
                                JSONObject itemJson = itemsJson.getJSONObject(itemKey);
                                // Hidden items are skipped and take no position, so positions stay
                                // consecutive among shown items.
                                if (itemJson.getBoolean("show")) {
                                    FilterValueModel valueModel = new FilterValueModel();
                                    valueModel.setId(itemJson.getString("key"));
                                    valueModel.setLabel(itemJson.getString("label"));
                                    valueModel.setValue(itemJson.getString("value"));

                                    if (display_type.equals("swatch") && itemJson.has("swatch_color"))
                                        valueModel.setDisplay_view(itemJson.getString("swatch_color"));

                                    // Items default to enabled, and "is_selected" is read only for
                                    // enabled items, so a disabled item is never selected even if
                                    // the JSON marks it.
                                    boolean is_enabled = true;
                                    if (itemJson.has("is_enabled"))
                                        is_enabled = itemJson.getBoolean("is_enabled");

                                    valueModel.setIs_enabled(is_enabled);

                                    boolean is_selected = false;
                                    if (is_enabled && itemJson.has("is_selected")) {
                                        is_selected = itemJson.getBoolean("is_selected");
                                        valueModel.setRequired(is_selected);
                                    }

                                    // "mapping" becomes a map from each key to the strings in its
                                    // array; for example {"k":["a","b"]} gives k mapped to [a, b].
                                    if (itemJson.has("mapping")) {
                                        JSONObject mappingJson = itemJson.getJSONObject("mapping");
                                        Iterator<String> mappingKeys = mappingJson.keys();

                                        HashMap<String, ArrayList<String>> mapping = new HashMap<String, ArrayList<String>>();
                                        while (mappingKeys.hasNext()) {
                                            String mappingKey = mappingKeys.next();
                                            JSONArray mappedArray = mappingJson.getJSONArray(mappingKey);
                                            ArrayList<String> mappedValues = new ArrayList<String>();
                                            for (int t = 0; t < mappedArray.length(); t++) {
                                                mappedValues.add(mappedArray.getString(t));
                                            }
                                            mapping.put(mappingKey, mappedValues);
                                        }

                                        valueModel.setMapping(mapping);
                                    }

                                    // The position equals the index the value gets in values,
                                    // because it is set just before the add.
                                    valueModel.setPosition(values.size());

                                    if (is_selected) {
                                        selected_values.add(valueModel);
                                    }

                                    values.add(valueModel);
                                }

                            }
                        } else {
                            // Split the price span into range_count equal steps
                            double min_price = Double.parseDouble(filterJson.getString("min_price"));
                            double max_price = Double.parseDouble(filterJson.getString("max_price"));
                            // Example: min_price 0, max_price 95 and range_count 4 give diff 23.75
                            // and step 24, so the ranges are 0–24, 24–48, 48–72 and 72–96, with
                            // values such as "0.0__24.0". Rounding up lets the last upper bound
                            // pass max_price. If max_price is not above min_price, no range is
                            // made and the filter is dropped.
                            if (max_price > min_price) {
                                // A range_count of 0 makes the double division infinite and the
                                // loop run zero times, so no value is made and the filter is
                                // dropped; a negative count does the same.
                                int range_count = filterJson.getInt("range_count");
                                double diff = ((max_price - min_price) / range_count);
                                double step = Math.ceil(diff);
                                double from = min_price;
                                double to = from + step;
                                String value, label;
                                for (int i = 0; i < range_count; i++) {
                                    FilterValueModel valueModel = new FilterValueModel();
                                    valueModel.setId(key);
                                    // Both bounds pass through formatCurrency as the string form
                                    // of a double, joined by the to_label resource text.
                                    label = configHelper.formatCurrency(String.valueOf(from)) + " " + context.getString(StringIds.to_label) + " " + configHelper.formatCurrency(String.valueOf(to));
                                    value = from + "__" + to;
                                    valueModel.setLabel(label);
                                    valueModel.setValue(value);
                                    valueModel.setIs_enabled(true);
                                    valueModel.setPosition(values.size());
                                    values.add(valueModel);
                                    from = to;
                                    to = to + step;
                                }
                            }
                        }
                        // Only filters with at least one value are kept, and the selected count
                        // equals the number of enabled items marked selected.
                        if (values.size() > 0) {
                            filterModel.setSelectedValues(selected_values);
                            filterModel.setValues_selected_count(selected_values.size());
                            filterModel.setValues(values);
                            filters.add(filterModel);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReporter(context, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName());
        }

        return filters;
    }


}
