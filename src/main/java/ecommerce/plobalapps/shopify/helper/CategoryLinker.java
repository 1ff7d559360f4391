package ecommerce.plobalapps.shopify.helper;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ecommerce.plobalapps.shopify.AppResources.StringIds;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ProductModel;

/**
 * Links categories to the store's collections: tags, handles and date spans.
 */
public class CategoryLinker {

    private final Context context;

    public CategoryLinker(Context context) {
        this.context = context;
    }

    /** Whole units from start to end, e.g. 10 days 12 hours in DAYS gives 10. */
    public static long daysBetween(Date start, Date end, TimeUnit unit) {
        return unit.convert(end.getTime() - start.getTime(), TimeUnit.MILLISECONDS);
    }

    /** The tags as given, in order. */
    public ArrayList<String> toTagList(String[] tags) {
        return new ArrayList<>(Arrays.asList(tags));
    }

    /**
     * Reads a collection link ("/collections/handle" or "/collections/handle/tag1+tag2") into the
     * category's handle and tags; other links leave the category unchanged.
     */
    public void linkCategory(CategoryModel category, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        List<String> segments = Uri.parse(url).getPathSegments();
        int at = segments.indexOf("collections");
        if (at < 0 || at + 1 >= segments.size()) {
            return;
        }
        category.setHandle(segments.get(at + 1));
        if (at + 2 < segments.size()) {
            String tags = segments.get(at + 2);
            category.setTags(tags);
            category.setTagsForCategory(toTagList(tags.split("\\+")));
        }
    }

    // ---- cached layout products ----

    /**
     * The products of a cached list (the Gson JSON of a product list) for a screen; out-of-stock
     * products are left out where that screen's setting hides them. Null when the JSON is not a
     * product list.
     */
    public ArrayList<ProductModel> parseProducts(String productsJson, String sourceScreen) {
        ArrayList<ProductModel> products;
        try {
            products = new Gson().fromJson(productsJson, new TypeToken<ArrayList<ProductModel>>() {
            }.getType());
        } catch (RuntimeException e) {
            return null;
        }
        if (products == null || Utility.getInstance(context).showOutOfStockProducts(outOfStockKey(sourceScreen))) {
            return products;
        }
        ArrayList<ProductModel> inStock = new ArrayList<>();
        for (ProductModel product : products) {
            if (!product.isOutOfStock()) {
                inStock.add(product);
            }
        }
        return inStock;
    }

    /** The setting that shows or hides out-of-stock products on the screen, as ResponseMapper reads it. */
    private String outOfStockKey(String sourceScreen) {
        int[][] screens = {{StringIds.source_screen_home, StringIds.show_out_of_stock_products_home},
                {StringIds.source_screen_search, StringIds.show_out_of_stock_products_search},
                {StringIds.source_screen_plp, StringIds.show_out_of_stock_products_plp},
                {StringIds.source_screen_account, StringIds.show_out_of_stock_products_account}};
        for (int[] screen : screens) {
            if (context.getString(screen[0]).equalsIgnoreCase(sourceScreen)) {
                return context.getString(screen[1]);
            }
        }
        return "";
    }

    /** The products of a layout's cached list (CartHelper.getProductIds); null when none is cached. */
    public ArrayList<ProductModel> getProducts(String cachedProducts, String sourceScreen) {
        if (TextUtils.isEmpty(cachedProducts)) {
            return null;
        }
        return parseProducts(cachedProducts, sourceScreen);
    }
}
