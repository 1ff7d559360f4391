/*
 * Turns store data into the app's category and product models. Collection links become a
 * category's handle and tags, and cached product JSON and apply_filters JSON become ProductModel
 * lists. Image URLs are sized for the product grid. Both product paths decide on out-of-stock
 * products through outOfStockKey, which maps a screen name to its setting key, and Utility's
 * showOutOfStockProducts. The context provides the string resources for those names and keys, and
 * the grid dimension.
 */
package ecommerce.plobalapps.shopify.helper;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ecommerce.plobalapps.shopify.AppResources;
import ecommerce.plobalapps.shopify.AppResources.StringIds;
import ecommerce.plobalapps.shopify.common.ImageUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.utils.AppConfig;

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
        // The conversion truncates toward zero, so an end before start gives a negative count; for
        // example, minus 36 hours in DAYS gives -1.
        return unit.convert(end.getTime() - start.getTime(), TimeUnit.MILLISECONDS);
    }

    /** The tags as given, in order. */
    public ArrayList<String> toTagList(String[] tags) {
        // The values are copied into a new ArrayList because Arrays.asList alone would be
        // fixed-size and backed by the array.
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
        // For example, "/collections/summer/red+cotton" gives the segments collections, summer and
        // red+cotton. That sets the handle "summer", the tags "red+cotton" and the tag list red
        // and cotton.
        List<String> segments = Uri.parse(url).getPathSegments();
        int at = segments.indexOf("collections");
        // Only the first "collections" segment counts. When it is the last segment there is no
        // handle, so nothing is set.
        if (at < 0 || at + 1 >= segments.size()) {
            return;
        }
        category.setHandle(segments.get(at + 1));
        // Any segments after the tags segment are ignored.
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
            // The TypeToken carries the generic list type, which a plain class literal would lose.
            // Malformed JSON throws a RuntimeException, which is caught below.
            products = new Gson().fromJson(productsJson, new TypeToken<ArrayList<ProductModel>>() {
            }.getType());
        } catch (RuntimeException e) {
            return null;
        }
        // Unlike parseProduct, this path looks up the setting even when the screen has no key, and
        // what that lookup returns for "" decides the filtering.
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
        // Each row pairs a screen-name string id with its setting string id. Names match without
        // regard to case and the first match wins, so a null or unknown screen gives "".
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

    /** The products of a layout's cached list (CartHelper.getCachedProducts); null when none is cached. */
    public ArrayList<ProductModel> getProducts(String cachedProducts, String sourceScreen) {
        // A null or empty cache gives null, the same as JSON that is not a product list.
        if (TextUtils.isEmpty(cachedProducts)) {
            return null;
        }
        return parseProducts(cachedProducts, sourceScreen);
    }

    // ---- filtered products (the app API's apply_filters) ----

    /**
     * One product of an apply_filters page ({id, title, handle, tags, created_at, variants[{id,
     * title, price, compare_at_price, available}], images[{src}]}). Null when a required key is
     * missing, or when the screen hides out-of-stock products and no variant is available.
     */
    public ProductModel parseProduct(JSONObject productObject, String sourceScreen) {
        try {
            ArrayList<Variant> variants = new ArrayList<>();
            boolean isAnyVariantAvailable = false;
            JSONArray variantsArray = productObject.getJSONArray("variants");
            for (int i = 0; i < variantsArray.length(); i++) {
                JSONObject variantObject = variantsArray.getJSONObject(i);
                Variant variant = new Variant();
                // A price that is not numeric throws NumberFormatException, and the catch below
                // then turns the whole product into null.
                float price = Float.parseFloat(variantObject.getString("price"));
                // A null compare_at_price stays 0, which also skips the discount.
                float originalPrice = variantObject.isNull("compare_at_price") ? 0 : Float.parseFloat(variantObject.getString("compare_at_price"));
                variant.setVariants_Id(variantObject.getString("id"));
                variant.setTitle(variantObject.optString("title"));
                variant.setPosition(i);
                variant.setPrice(price);
                variant.setOriginal_price(originalPrice);
                variant.setQuantityCheck(!variantObject.getBoolean("available"));
                if (originalPrice != 0)
                    variant.setTotal_discount(((originalPrice - price) * 100) / originalPrice);
                variant.setQuantity(0);
                // One available variant is enough to keep the product in stock. A missing
                // "available" key throws and the product becomes null.
                isAnyVariantAvailable |= variantObject.getBoolean("available");
                variants.add(variant);
            }
            String key = outOfStockKey(sourceScreen);
            // A screen with no setting key never drops a product here, even when every variant is
            // unavailable.
            if (!isAnyVariantAvailable && !TextUtils.isEmpty(key) && !Utility.getInstance(context).showOutOfStockProducts(key)) {
                return null;
            }
            ProductModel model = new ProductModel();
            ArrayList<ImageInfo> images = new ArrayList<>();
            JSONArray imagesArray = productObject.optJSONArray("images");
            // The images array is optional and an absent one leaves the list empty. Each entry
            // that is present must have a src, or the product becomes null.
            for (int i = 0; imagesArray != null && i < imagesArray.length(); i++) {
                ImageInfo imageInfo = new ImageInfo();
                imageInfo.setSrc(imagesArray.getJSONObject(i).getString("src"));
                // Only the main image below is resized. The list keeps the original URLs.
                imageInfo.setOriginalSrc(imageInfo.getSrc());
                images.add(imageInfo);
            }
            ImageInfo mainImage = new ImageInfo();
            // Placeholder src, as for personalised products without an image.
            mainImage.setSrc(images.isEmpty() ? "empty" : formatImageUrl(context, images.get(0).getSrc()));
            model.setImageInfo(mainImage);
            model.setImageInfoList(images);
            model.setTitle(productObject.getString("title"));
            model.setProduct_id(productObject.getString("id"));
            model.setProductHandle(productObject.optString("handle"));
            // isNull is true for a missing key too, so absent tags or created_at leave those
            // fields unset.
            if (!productObject.isNull("tags"))
                model.setTags(productObject.getString("tags"));
            if (!productObject.isNull("created_at"))
                model.setCreated_at(productObject.getString("created_at"));
            model.setVariantList(variants);
            model.setIsOutOfStock(!isAnyVariantAvailable);
            return model;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The product grid's size of an image: the grid item size, halved for half-width square and
     * vertical layouts (vertical is 1.5 times as high, "fill" crops from the top); a square at
     * "2x" for other layouts or without an image config.
     */
    public String formatImageUrl(Context context, String url) {
        // The item_grid_original_height dimension is used here for the width. getDimension gives
        // pixels as a float, and the cast truncates them.
        int width = (int) context.getResources().getDimension(AppResources.dimen.item_grid_original_height);
        ImageConfigModel config = AppConfig.clientBasicInfo.getImageConfigModel();
        // A missing image config, or a view type other than square or vertical, gives a square of
        // the full grid size at "2x" with no crop.
        if (config == null || !("square".equals(config.getImage_view_type()) || "vertical".equals(config.getImage_view_type()))) {
            return ImageUtility.getSizedImageUrl(url, width, width, "", "2x");
        }
        // Any positive half_width_px halves the width. Its value is never used as a size.
        if (config.getHalf_width_px() > 0)
            width = width / 2;
        // For example, a 400 px grid with half width on a vertical layout gives 200 by 300, and
        // the cast truncates an odd width such as 201 to 301.
        int height = "vertical".equals(config.getImage_view_type()) ? (int) (width * 1.5) : width;
        return ImageUtility.getSizedImageUrl(url, width, height, "fill".equals(config.getImage_alignment_type()) ? "crop_top" : "", "");
    }
}
