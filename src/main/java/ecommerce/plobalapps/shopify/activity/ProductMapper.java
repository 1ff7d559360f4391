/*
 * Converts one product JSON object from the list response into a ProductModel, or null when it
 * should be hidden or cannot be read. The per-screen out-of-stock setting decides whether inactive
 * products are dropped. Each product becomes a single Variant built from its own price and Active
 * fields. The image URL is rewritten to a sized URL chosen from the app's image configuration. The
 * mapper is a process-wide singleton whose context and helpers are set on first use.
 */
package ecommerce.plobalapps.shopify.activity;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import ecommerce.plobalapps.shopify.AppResources;
import ecommerce.plobalapps.shopify.common.ImageUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;

import org.json.JSONObject;

import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.PlobalFunctions;

public class ProductMapper {
    private static final String TAG = ProductMapper.class.getSimpleName();
    /**
     * All state is static and set only by the first getInstance call.
     */
    private static ProductMapper instance;
    private static Context context;
    private static PlobalFunctions dataStore;
    private static Utility utility;

    private ProductMapper() {
    }

    /**
     * gets the instance of ProductMapper
     */
    public static ProductMapper getInstance(Context context) {

        // Later calls return the existing instance and ignore their context argument, so the first
        // caller's context is the one used for resources and preferences.
        if (instance == null) {
            ProductMapper.context = context;
            instance = new ProductMapper();
            dataStore = PlobalFunctions.getInstance(ProductMapper.context.getApplicationContext());
            utility = Utility.getInstance(ProductMapper.context);
        }
        return instance;
    }

    /**
     * maps the productmodel for product
     */
    public ProductModel toProductModel(JSONObject jsonObjectProductModel, String sourceScreen) {
        ProductModel model = null;
        try {
            model = new ProductModel();
            Gson gson = new Gson();
            boolean isAnyVariantAvailable = false;

            // Selects the per-screen "show out of stock" setting. An empty or unmatched source
            // screen leaves key empty, so showOutOfStock stays true and products are kept whatever
            // their stock.
            String key = "";

            if (!TextUtils.isEmpty(sourceScreen)) {
                if (sourceScreen.equalsIgnoreCase(context.getString(AppResources.string.source_screen_home))) {
                    key = context.getString(AppResources.string.show_out_of_stock_products_home);
                } else if (sourceScreen.equalsIgnoreCase(context.getString(AppResources.string.source_screen_search))) {
                    key = context.getString(AppResources.string.show_out_of_stock_products_search);
                } else if (sourceScreen.equalsIgnoreCase(context.getString(AppResources.string.source_screen_plp))) {
                    key = context.getString(AppResources.string.show_out_of_stock_products_plp);
                } else if (sourceScreen.equalsIgnoreCase(context.getString(AppResources.string.source_screen_account))) {
                    key = context.getString(AppResources.string.show_out_of_stock_products_account);
                } else if (sourceScreen.equalsIgnoreCase(context.getString(AppResources.string.tag_analytics_pdp))) {
                    key = context.getString(AppResources.string.show_out_of_stock_products_pdp);
                }
            }
            boolean showOutOfStock = true;
            if (!TextUtils.isEmpty(key))
                showOutOfStock = Utility.getInstance(context).showOutOfStockProducts(key);
            ArrayList<Variant> variantList = new ArrayList<>();

            // Each product is treated as a single variant
            for (int i = 0; i < 1; i++) {
                // The product object itself supplies the variant fields, so exactly one variant is
                // produced.
                JSONObject jsonObjectVariantModel = jsonObjectProductModel;
                Variant variantModel = new Variant();
                float originalPrice = 0.0f;
                // A null or absent OriginalPrice stays 0, which also skips the discount
                // calculation.
                if (!jsonObjectVariantModel.isNull("OriginalPrice"))
                    originalPrice = (float) jsonObjectVariantModel.getDouble("OriginalPrice");
                // Price is required; if it is missing getDouble throws and the whole product maps
                // to null.
                float price = (float) jsonObjectVariantModel.getDouble("Price");
                variantModel.setOriginal_price(originalPrice);
                variantModel.setPrice(price);
                // Active true marks the variant as in stock (quantityCheck false); inactive
                // products count as out of stock.
                if (jsonObjectVariantModel.getBoolean("Active")) {
                    variantModel.setQuantityCheck(false);
                } else {
                    variantModel.setQuantityCheck(true);
                }
                // Discount is a percentage of the original price: original 50 and price 40 give
                // (10 * 100) / 50 = 20.
                if (originalPrice != 0)
                    variantModel.setTotal_discount(((originalPrice - price) * 100) / originalPrice);
                variantModel.setQuantity(0);
                variantList.add(variantModel);
            }
            for (int i = 0; i < variantList.size(); i++) {
                if (!variantList.get(i).isQuantityCheck()) {
                    isAnyVariantAvailable = true;
                    break;
                }
            }
            // An inactive product is dropped only when the screen's setting hides out-of-stock
            // items; with no matching screen key it is always kept.
            if (showOutOfStock || isAnyVariantAvailable) {
                if (jsonObjectProductModel.has("ImageUrl")) {
                    ImageInfo imageInfo = new ImageInfo();
                    String src = jsonObjectProductModel.getString("ImageUrl");
                    src = getImageUrl(context, src);
                    imageInfo.setSrc(src);
                    model.setImageInfo(imageInfo);
                } else {
                    ImageInfo imageInfo = new ImageInfo();
                    // A missing ImageUrl key stores the literal "empty" as the image source
                    // instead of leaving the image unset.
                    imageInfo.setSrc("empty");
                    model.setImageInfo(imageInfo);
                }
                model.setTitle(jsonObjectProductModel.getString("Title"));
                model.setProduct_id(jsonObjectProductModel.getString("Identifier"));
                if (!jsonObjectProductModel.isNull("DisplayUrl")) {
                    String shopDomain = utility.getShopDomain();
                    // The shop domain is preferred and the shop URL used only when the domain is
                    // empty; DisplayUrl is appended as is, with http as the scheme.
                    model.setProductURL("http://" + (TextUtils.isEmpty(shopDomain) ? utility.getShop_url() : shopDomain) + jsonObjectProductModel.getString("DisplayUrl"));
                }
                if (!jsonObjectProductModel.isNull("Tags"))
                    model.setTags(jsonObjectProductModel.getString("Tags"));
                model.setVariantList(variantList);
                model.setIsOutOfStock(!isAnyVariantAvailable);
                if (!jsonObjectProductModel.isNull("UpdateDate"))
                    model.setPublished_at(jsonObjectProductModel.getString("UpdateDate"));
                // Serialised last so the stored JSON includes every field set above.
                model.setJsonObject(gson.toJson(model));
            } else {
                return null;
            }
        } catch (Exception e) {
            // Any missing required field or type mismatch yields null, and the loader simply skips
            // that product.
            return null;
        }
        return model;
    }

    private String getImageUrl(Context context, String imgUrl) {
        String phoneImage = null;
        // The base pixel width comes from the item_grid_original_height dimension and is used as
        // both width and height for square images.
        int phoneWidth = (int) context.getResources().getDimension(AppResources.dimen.item_grid_original_height);
        if (AppConfig.clientBasicInfo.getImageConfigModel() != null) {
            ImageConfigModel imageConfigModel = AppConfig.clientBasicInfo.getImageConfigModel();
            switch (imageConfigModel.getImage_view_type()) {
                case "square":
                    // A positive half-width setting halves the size, e.g. 300 becomes 150.
                    if (imageConfigModel.getHalf_width_px() > 0)
                        phoneWidth = phoneWidth / 2;
                    if (imageConfigModel.getImage_alignment_type().equals("fill"))
                        phoneImage = ImageUtility.getSizedImageUrl(imgUrl, phoneWidth, phoneWidth, "crop_top", "");
                    else
                        phoneImage = ImageUtility.getSizedImageUrl(imgUrl, phoneWidth, phoneWidth, "", "");
                    break;
                case "vertical":
                    if (imageConfigModel.getHalf_width_px() > 0)
                        phoneWidth = phoneWidth / 2;
                    if (imageConfigModel.getImage_alignment_type().equals("fill"))
                        phoneImage = ImageUtility.getSizedImageUrl(imgUrl, phoneWidth, (int) (phoneWidth * 1.5), "crop_top", "");
                    else
                        phoneImage = ImageUtility.getSizedImageUrl(imgUrl, phoneWidth, (int) (phoneWidth * 1.5), "", "");
                    break;
                default:
                    // Unknown view types, like the no-configuration branch below, request a square
                    // image with the "2x" option and no crop.
                    phoneImage = ImageUtility.getSizedImageUrl(imgUrl, phoneWidth, phoneWidth, "", "2x");
                    break;
            }
        } else
            phoneImage = ImageUtility.getSizedImageUrl(imgUrl, phoneWidth, phoneWidth, "", "2x");
        return phoneImage;
    }

}
