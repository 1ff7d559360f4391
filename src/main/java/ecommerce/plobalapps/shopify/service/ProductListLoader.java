/*
 * Fetches one page of products from the apply_filters endpoint, sending sort order, filter string,
 * page number and preview code as a multipart form. fetchProducts builds the request at once and
 * returns a cold Observable that performs the blocking call on subscription and emits one Bundle.
 * parseProducts turns the "products" object into ProductModel items through CategoryLinker, then
 * adds paging and display flags to the Bundle. A failed HTTP status, a non-zero "error" field or a
 * parse failure ends the stream with onError.
 */
package ecommerce.plobalapps.shopify.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;

import ecommerce.plobalapps.shopify.AppResources.StringIds;
import ecommerce.plobalapps.shopify.helper.CategoryLinker;
import ecommerce.plobalapps.shopify.common.Utility;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.ErrorReporter;
import privaza.android.baselib.utils.PlobalFunctions;

public class ProductListLoader {

    private Context context = null;
    private PlobalFunctions configHelper;

    private JSONObject params;
    /**
     * fetchProducts replaces an empty page with "1", and that value stays in this field for later
     * calls.
     */
    private String page;
    private String sortBy;
    private String categoryId;
    private String filters;

    public ProductListLoader(Context context, JSONObject params, String categoryId, String page, String sortBy, String filters) {
        this.params = params;
        this.context = context;
        this.page = page;
        this.sortBy = sortBy;
        this.categoryId = categoryId;
        this.filters = filters;

        configHelper = PlobalFunctions.getInstance(this.context);
    }

    /**
     * The request is built here, but the call runs only inside the callback passed to Observable.create.
     */
    public Observable<Bundle> fetchProducts() {
        // If "api_key" is missing, neither value is read and both headers are sent empty; the
        // lookup failure is swallowed.
        String api_key = "", app_id = "";
        try {
            api_key = params.getString("api_key");
            app_id = params.getString("app_id");
        } catch (Exception e) {
        }
        String url = configHelper.getApiBaseUrl(context);
        String preview_code = "";
        // The endpoint path, the app key and, for preview builds, the saved preview code are
        // appended only when a base URL is configured.
        if (!TextUtils.isEmpty(url)) {
            url = url + "filters?do=apply_filters&app_key=" + AppConfig.clientBasicInfo.getApp_key();
            if (AppConfig.clientBasicInfo.is_preview_app()) {
                SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                preview_code = sharedPref.getString(context.getString(StringIds.preview_activity_preview_code), "");
                if (!TextUtils.isEmpty(preview_code)) {
                    url = url + "&code=" + preview_code;
                }
            }
        }

        if (TextUtils.isEmpty(page)) page = "1";

        // "code" is always sent, empty unless a preview code was found, and the app key appears in
        // both the URL and the form.
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("sort_by", sortBy)
                .addFormDataPart("filters", filters)
                .addFormDataPart("page", page)
                .addFormDataPart("do", "apply_filters")
                .addFormDataPart("app_key", AppConfig.clientBasicInfo.getApp_key())
                .addFormDataPart("code", preview_code)
                .build();

        // The default OkHttp client is used here, so its default timeouts apply rather than the 60
        // seconds the filter request sets.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("Api-Key", api_key)
                .addHeader("App-Id", app_id)
                .addHeader("Version-No", String.valueOf(1))
                .addHeader("Platform", "ANDROID")
                .addHeader("Code-Version", "22")
                .build();

        return Observable.create(new ObservableOnSubscribe<Bundle>() {
            @Override
            public void subscribe(ObservableEmitter<Bundle> emitter) throws Exception {
                try {

                    // This call blocks the subscribing thread, and every subscription sends the
                    // same prepared Request again.
                    Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));
                    boolean success = response.isSuccessful();
                    if (success) {
                        JSONObject json = new JSONObject(response.body().string());
                        if (json.getInt("error") == 0) {
                            Bundle data = parseProducts(json);
                            // An empty product page still produces a Bundle and is emitted; only a
                            // parse exception, which makes parseProducts return null, becomes an
                            // error.
                            if (data != null) {
                                emitter.onNext(data);
                                emitter.onComplete();
                            } else
                                success = false;
                        } else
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

    private Bundle parseProducts(JSONObject json) {
        try {
            JSONObject productsObj = json.getJSONObject("products");
            JSONArray productsArray = productsObj.getJSONArray("data");
            Bundle bundle = new Bundle();
            CategoryLinker categoryLinker = new CategoryLinker(context);
            Gson gson = new Gson();
            ArrayList<ProductModel> product_list = new ArrayList<>();
            if (productsArray != null && productsArray.length() > 0) {
                for (int i = 0; i < productsArray.length(); i++) {
                    // Each item is parsed together with categoryId, and items for which
                    // parseProduct returns null are skipped.
                    ProductModel product = categoryLinker.parseProduct(productsArray.getJSONObject(i), categoryId);
                    if (product != null) {
                        // Each kept product carries a Gson JSON string of itself.
                        product.setJsonObject(gson.toJson(product));
                        product_list.add(product);
                    }
                }
            }

            // products_end is the inverse of "has_next", so it is true on the last page.
            if (!productsObj.getBoolean("has_next")) {
                bundle.putBoolean("products_end", true);
            } else {
                bundle.putBoolean("products_end", false);
            }
            // The out-of-stock display flag is stored under the
            // json_key_show_out_of_stock_products resource key.
            bundle.putBoolean(context.getString(StringIds.json_key_show_out_of_stock_products),
                    Utility.getInstance(context).showOutOfStockProducts(context.getString(StringIds.show_out_of_stock_products_plp)));
            bundle.putParcelableArrayList(context.getResources().getString(StringIds.product_list), product_list);
            // "TAG" carries the server's "next_page" value; if that field is missing, getString
            // throws and the whole page is discarded as null.
            bundle.putString("TAG", productsObj.getString("next_page"));
            bundle.putBoolean("REQUEST_STATUS", true);
            return bundle;
        } catch (Exception e) {
            new ErrorReporter(context, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName());
        }
        return null;
    }
}
