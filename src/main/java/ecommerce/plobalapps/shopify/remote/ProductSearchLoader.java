/*
 * Runs a paged product search against an integration endpoint and turns each page into a Bundle of
 * ProductModel objects. loadProducts appends the query and start offset to the URL held in the
 * integration's details, and the GET runs on subscribe. parseProductPage reads the paging fields
 * and items, and parseProduct converts each item, dropping sold-out products when the screen's
 * setting hides them. The startIndex field is shared state: parseProductPage moves it to the next
 * offset and writes it under "TAG", and a later loadProducts call reads it.
 */
package ecommerce.plobalapps.shopify.remote;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;

import ecommerce.plobalapps.shopify.AppResources;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.helper.CategoryLinker;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.Iterator;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.ErrorReporter;
import privaza.android.baselib.utils.Logger;

public class ProductSearchLoader {
    private static final String TAG = ProductSearchLoader.class.getSimpleName();

    private Context context = null;
    private IntegrationsModel integration = null;
    /**
     * This Bundle is passed in by the caller and filled in place by parseProductPage, and the
     * emitted Bundle is this same object.
     */
    private Bundle bundle;
    /**
     * This is the offset of the first item to fetch. Empty or null means 0, and parseProductPage
     * overwrites it with the next offset after each page.
     */
    private String startIndex;
    private String searchQuery;
    /**
     * This value chooses which out-of-stock setting parseProduct consults, and an empty or
     * unmatched value leaves out-of-stock products shown.
     */
    private String sourceScreen;

    public ProductSearchLoader(Context context, IntegrationsModel integration, Bundle bundle, String query, String startIndex, String sourceScreen) {
        this.context = context;
        this.integration = integration;
        this.bundle = bundle;
        this.searchQuery = query;
        this.startIndex = startIndex;
        this.sourceScreen = sourceScreen;

    }

    public Observable<Bundle> loadProducts() {
        // The cast runs at call time, so a details object that is not a String throws
        // ClassCastException here rather than inside the stream.
        String url = (String) integration.getDetailsObject();
        if(TextUtils.isEmpty(startIndex)){
            startIndex = "0";
        }
        // The query is percent-encoded, so "&", "#" and spaces reach the server as text; a null
        // searchQuery becomes the text "null".
        url += "&q="+Uri.encode(searchQuery)+"&startIndex="+startIndex;
        Logger.log("Customer URL",url);
        final OkHttpClient client = new OkHttpClient();

        // The request is built once per loadProducts call, so resubscribing repeats the same
        // offset. The next page needs a new loadProducts call after this page has been parsed.
        final Request request = new Request.Builder().url(url)
                .get().build();
        return Observable.create(new ObservableOnSubscribe<Bundle>() {
            @Override
            public void subscribe(ObservableEmitter<Bundle> emitter) throws Exception {
                try {
                    Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));
                    boolean success = response.isSuccessful();
                    if (success) {
                        String rawData = response.body().string();
                        // A null result, from an empty body, missing paging fields or bad JSON, is
                        // treated like an HTTP failure and ends in onError.
                        Bundle bundle = parseProductPage(rawData);
                        if (bundle != null)
                            emitter.onNext(bundle);
                        else
                            success = false;
                    }
                    if(!success) {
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

    public Bundle parseProductPage(String rawData) {
        Bundle result = null;
        try {
            if(!TextUtils.isEmpty(rawData)) {
                JSONObject response = new JSONObject(rawData);
                // startIndex, itemsPerPage, totalItems and items are required, and a missing one
                // throws so the method returns null.
                int currentStartIndex = response.getInt("startIndex");
                int perPage = response.getInt("itemsPerPage");
                // An item count, not a page count. It is compared against an item offset.
                int totalItems = response.getInt("totalItems");
                int nextStartIndex = currentStartIndex+perPage;
                // For startIndex 20 and itemsPerPage 20 the field becomes "40", and this happens
                // before items is checked, so it applies even to an empty page.
                startIndex = String.valueOf(nextStartIndex);
                JSONArray jsonArray = response.getJSONArray("items");
                if(jsonArray.length() > 0){
                    ArrayList<ProductModel> array_products = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject productObject = jsonArray.getJSONObject(i);
                        ProductModel model = parseProduct(productObject);
                        if (model != null) {
                            array_products.add(model);
                        }
                    }
                    bundle.putBoolean("REQUEST_STATUS", true);
                    bundle.putParcelableArrayList(context.getString(AppResources.StringIds.product_list), array_products);
                    //Collection End Handling
                    if(nextStartIndex >= totalItems){
                        bundle.putBoolean("products_end",true);
                    }else {
                        bundle.putBoolean("products_end",false);
                    }
                    // This flag always uses the search screen's setting, whatever sourceScreen is,
                    // while parseProduct uses the sourceScreen-specific one.
                    boolean showOutOfStock = Utility.getInstance(context).showOutOfStockProducts(context.getString(AppResources.StringIds.show_out_of_stock_products_search));
                    bundle.putBoolean((context.getString(AppResources.StringIds.json_key_show_out_of_stock_products)), showOutOfStock);
                    bundle.putString("TAG", startIndex);
                }else {
                    // An empty items array still returns the Bundle with REQUEST_STATUS false.
                    // Neither products_end nor TAG is written in that case, so earlier values stay
                    // in the Bundle.
                    bundle.putBoolean("REQUEST_STATUS", false);
                }
                result = bundle;
            }
        }catch (Exception e){
            e.printStackTrace();
            new ErrorReporter(context, e, AppConfig.clientBasicInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
        return result;
    }

    /**
     * Returns null when the product should be hidden or when any field access throws, and in both
     * cases parseProductPage leaves it out of the list.
     */
    private ProductModel parseProduct(JSONObject productObject) {
        ProductModel result = null;
        try {
            ProductModel product = new ProductModel();

            CategoryLinker categoryLinker = new CategoryLinker(context);

            Gson gson = new Gson();

            String key_show_out_of_stock ="";

            // sourceScreen is compared case-insensitively with four screen names from resources,
            // and each name picks its own setting key.
            if(!TextUtils.isEmpty(sourceScreen)){
                if(sourceScreen.equalsIgnoreCase(context.getString(AppResources.StringIds.source_screen_home))){
                    key_show_out_of_stock = context.getString(AppResources.StringIds.show_out_of_stock_products_home);
                }else if(sourceScreen.equalsIgnoreCase(context.getString(AppResources.StringIds.source_screen_search))){
                    key_show_out_of_stock = context.getString(AppResources.StringIds.show_out_of_stock_products_search);
                }else if(sourceScreen.equalsIgnoreCase(context.getString(AppResources.StringIds.source_screen_plp))){
                    key_show_out_of_stock = context.getString(AppResources.StringIds.show_out_of_stock_products_plp);
                }else if(sourceScreen.equalsIgnoreCase(context.getString(AppResources.StringIds.source_screen_account))){
                    key_show_out_of_stock = context.getString(AppResources.StringIds.show_out_of_stock_products_account);
                }
            }

            boolean showOutOfStock = true;
            if(!TextUtils.isEmpty(key_show_out_of_stock)){
                showOutOfStock = Utility.getInstance(context).showOutOfStockProducts(key_show_out_of_stock);
            }

            // shopify_variants is required, and without it the catch below drops the product.
            JSONArray variantsArray = productObject.getJSONArray("shopify_variants");
            ArrayList<Variant> array_variant = new ArrayList<>();
            if (variantsArray != null && variantsArray.length() > 0) {
                for (int j = 0; j < variantsArray.length(); j++) {
                    JSONObject variantJSONObject = variantsArray.getJSONObject(j);
                    Variant variant = new Variant();

                    float orgPrice = (float) variantJSONObject.getDouble("list_price");
                    float price = (float) variantJSONObject.getDouble("price");
                    JSONObject optionsObject = variantJSONObject.getJSONObject("options");
                    // Only option values are kept, in the keys' iteration order, and each gets
                    // position 0 while the key names are discarded.
                    Iterator<String> optionsIterator = optionsObject.keys();
                    ArrayList<ProductOptions> optionsList = new ArrayList<>();
                    while (optionsIterator.hasNext()) {
                        String optionName = optionsIterator.next();
                        ProductOptions option = new ProductOptions();
                        option.setPosition(0);
                        option.setName(optionsObject.getString(optionName));
                        optionsList.add(option);
                    }

                    variant.setVariants_Id(variantJSONObject.getString("variant_id"));
                    variant.setOptionList(optionsList);
                    variant.setPosition(j);
                    variant.setOriginal_price(orgPrice);
                    variant.setPrice(price);

                    // The key spelled avaliable is checked first and wins when both keys exist. A
                    // value of "1" gives quantityCheck false, meaning available, and any other
                    // value gives true. With neither key present, the Variant's own default stays.
                    if(variantJSONObject.has("avaliable")){
                        if(variantJSONObject.getString("avaliable").equals("1")){
                            variant.setQuantityCheck(false);
                        }else{
                            variant.setQuantityCheck(true);
                        }
                    }else if(variantJSONObject.has("available")){
                        if(variantJSONObject.getString("available").equals("1")){
                            variant.setQuantityCheck(false);
                        }else{
                            variant.setQuantityCheck(true);
                        }
                    }

                    // The discount is a percentage of list price: list 50 and price 40 give (10 *
                    // 100) / 50 = 20. A zero list price skips the division.
                    if (orgPrice != 0.0f)
                        variant.setTotal_discount(((orgPrice - price) * 100.00f) / orgPrice);
                    variant.setQuantity(0);
                    array_variant.add(variant);
                }
            }

            // This stays true when there are no variants, so a product without variants counts as
            // sold out.
            boolean isAllVariantsSoldOut = true;

            for (int i = 0; i < array_variant.size(); i++) {
                if (!array_variant.get(i).isQuantityCheck()) {
                    isAllVariantsSoldOut = false;
                    break;
                }
            }

            // A product is hidden only when the screen's setting hides out-of-stock products and
            // every variant is unavailable.
            if (!showOutOfStock && isAllVariantsSoldOut){
                return null;
            }
            // Each image string becomes both src and originalSrc, unformatted.
            if (!productObject.isNull("shopify_images")) {
                JSONArray imagesArray = productObject.getJSONArray("shopify_images");
                if (imagesArray != null && imagesArray.length() > 0) {
                    ArrayList<ImageInfo> array_images = new ArrayList<>();
                    for (int j = 0; j < imagesArray.length(); j++) {
                        ImageInfo imageInfo = new ImageInfo();
                        imageInfo.setSrc(imagesArray.getString(j));
                        imageInfo.setOriginalSrc(imagesArray.getString(j));
                        array_images.add(imageInfo);
                    }
                    product.setImageInfoList(array_images);
                }
            }

            if(!productObject.isNull("image_link")) {
                String imageLink = productObject.getString("image_link");
                if (!TextUtils.isEmpty(imageLink)) {
                    ImageInfo imageInfo = new ImageInfo();
                    imageInfo.setSrc(categoryLinker.formatImageUrl(context, imageLink));
                    product.setImageInfo(imageInfo);
                }
            }

            // Without image_link, the first list image becomes the main image. It is the same
            // object as the list entry, so its src in the list is also replaced by the formatted
            // URL.
            if (product.getImageInfo() == null && product.getImageInfoList() != null && product.getImageInfoList().size() > 0) {
                ImageInfo imageInfo = product.getImageInfoList().get(0);
                imageInfo.setSrc(categoryLinker.formatImageUrl(context, product.getImageInfoList().get(0).getSrc()));
                product.setImageInfo(imageInfo);
            }

            // title, product_id, link and tags are required strings, and a missing one drops the
            // product.
            product.setTitle(productObject.getString("title"));
            product.setProduct_id(productObject.getString("product_id"));
            product.setProductURL(productObject.getString("link"));
            product.setTags(productObject.getString("tags"));
            product.setVariantList(array_variant);
            product.setIsOutOfStock(isAllVariantsSoldOut);
            product.setPublished_at("Integration");
            // The product is serialized after every other field is set, so the JSON includes them,
            // but jsonObject itself is still unset at that moment.
            product.setJsonObject(gson.toJson(product));//serialize the product model to JSON
            result = product;
        }catch (Exception e){}
        return result;
    }
}
