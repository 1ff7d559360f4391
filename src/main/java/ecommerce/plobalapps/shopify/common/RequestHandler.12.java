package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.facebook.k;

import ecommerce.plobalapps.shopify.AppResources;
import ecommerce.plobalapps.shopify.database.CartHelper;
import ecommerce.plobalapps.shopify.service.CountriesFetcher;
import ecommerce.plobalapps.shopify.service.RenewSessionTask;
import ecommerce.plobalapps.shopify.service.ResetPasswordPublisher;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import org.json.JSONObject;

import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.ErrorReporter;
import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.PlobalFunctions;
import privaza.android.baselib.network.ConnectionChecker;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

/**
 * Handles request messages and answers on each message's replyTo. Handler methods catch their
 * exceptions and pass them to ErrorReporter rather than rethrowing, so a failure shows up as a
 * missing or false reply, never as an exception to the caller.
 */
public class RequestHandler implements Config {

    private CartManager appDataHandler;
    private Context mContext = null;

    /**
     * Clears all customer state for a logout: first the in-memory cart manager, then the cart,
     * wishlist and recent tables, then both preference files. The reply goes out only after every
     * step has finished. If any step throws, the exception is reported and no reply is sent.
     */
    private void _handlePreviewLogoutRequest(Message msg) {
        try {
            msg.getData().getBoolean("isFromPreviewMain", false);
            // The reply code is fixed at 24 and does not echo msg.what, and REQUEST_STATUS is
            // false on this path.
            Message toReply = Message.obtain(null, 24);
            Bundle resultMessage = new Bundle();
            resultMessage.putBoolean("REQUEST_STATUS", false);
            appDataHandler.clearCustomer();
            appDataHandler.clearCart();
            appDataHandler.clearWishlist();
            appDataHandler.clearAddresses();
            appDataHandler.clearOrders();
            appDataHandler.setLoggedIn(false);

            CartHelper cartdb = new CartHelper(mContext);
            cartdb.clearCartItems();
            cartdb.clearWishlistItems();
            cartdb.clearRecentItems();
            SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), 0); // 0 - for private mode
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Wipes every key in the app's default-named preference file, not only the login keys.
            editor.clear();
            // commit() writes synchronously, so the preferences are already cleared on disk when
            // the reply is sent.
            editor.commit();
            SharedPreferences sp = mContext.getSharedPreferences("caching", 0); // 0 - for private mode
            SharedPreferences.Editor editor1 = sp.edit();
            editor1.clear();
            editor1.commit();

            toReply.setData(resultMessage);
            msg.replyTo.send(toReply);
        } catch (Exception e) {
            new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }

    }


    /**
     * Returns products with a positive first-variant discount first, then all others. A product
     * with a null or empty variant list counts as not discounted.
     */
    public ArrayList<ProductModel> sortOnDiscount(ArrayList<ProductModel> productList) {

        ArrayList<ProductModel> mDiscountProdList = new ArrayList<>();
        ArrayList<ProductModel> mReadyList = new ArrayList<>();
        for (int i = 0; i < productList.size(); i++) {
            ArrayList<Variant> variants = productList.get(i).getVariantList();

            // Discount is taken from the first variant only. For example, original 50 and price 40
            // give (50 - 40) * 100 / 50 = 20. An original price of 0 leaves the discount at 0, and
            // a price above the original gives a negative value. Both of those cases go to the
            // ready list.
            float discountPercent = 0.0f;
            // products without variants are treated as not discounted
            if (variants != null && variants.size() > 0) {
                float originalPrice = (variants.get(0)).getOriginal_price();
                float price = (variants.get(0)).getPrice();
                if (originalPrice != 0.0) {
                    discountPercent = (originalPrice - price) * 100 / originalPrice;
                }
            }
            if (discountPercent > 0.0) {
                mDiscountProdList.add(productList.get(i));
            } else {
                mReadyList.add(productList.get(i));
            }
        }

        // Bubble sort over the discounted products, highest percentage first. It swaps only on a
        // strict less-than, so products with equal discounts keep their input order. Every product
        // here has at least one variant and a discount above zero, so the variant check below
        // always passes for this list.
        for (int i1 = 1; i1 < mDiscountProdList.size(); i1++) {
            for (int j = 0; j < mDiscountProdList.size() - 1; j++) {
                ArrayList<Variant> variants = mDiscountProdList.get(j).getVariantList();
                ArrayList<Variant> nextElmntvariants = mDiscountProdList.get(j + 1).getVariantList();
                if (variants != null && variants.size() > 0 && nextElmntvariants != null && nextElmntvariants.size() > 0) {
                    try {
                        float originalPrice = (variants.get(0)).getOriginal_price();
                        float price = (variants.get(0)).getPrice();
                        float discountPercent = 0.0f;
                        if (originalPrice != 0.0) {
                            discountPercent = (originalPrice - price) * 100 / originalPrice;
                        }
                        float originalPrice1 = (nextElmntvariants.get(0)).getOriginal_price();
                        float price1 = (nextElmntvariants.get(0)).getPrice();
                        float nextElmntDiscountPercent = 0.0f;
                        if (originalPrice1 != 0.0) {
                            nextElmntDiscountPercent = (originalPrice1 - price1) * 100 / originalPrice1;
                        }
                        if (discountPercent < nextElmntDiscountPercent) {
                            // swap list elements
                            ProductModel temp = mDiscountProdList.get(j);
                            mDiscountProdList.set(j, mDiscountProdList.get(j + 1));
                            mDiscountProdList.set(j + 1, temp);
                        }
                    } catch (Exception e) {
                        new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
                    }
                }
            }
        }
        // Non-discounted products follow the sorted discounted ones in their original order. A new
        // list is returned and the input list is not reordered.
        mDiscountProdList.addAll(mReadyList);

        return mDiscountProdList;
    }

    public ArrayList<ProductModel> sortOnPrice(ArrayList<ProductModel> productList, boolean descending) {

        try {

            int n = productList.size();
            // Sorts the given list in place and returns the same list: ascending by first-variant
            // price, or highest first when descending is true. A pair where either product has no
            // variants is never swapped, so such a product stays put and can block others from
            // passing it. Equal prices never swap, so their order is kept.
            for (int i = 1; i < n; i++) {
                for (int j = 0; j < n - 1; j++) {
                    ArrayList<Variant> variants = productList.get(j).getVariantList();
                    ArrayList<Variant> nextElmntvariants = (productList.get(j + 1)).getVariantList();
                    if (variants != null && variants.size() > 0 && nextElmntvariants != null && nextElmntvariants.size() > 0) {
                        try {
                            float price = (variants.get(0)).getPrice();
                            float price1 = (nextElmntvariants.get(0)).getPrice();
                            if (descending) {
                                if (price < price1) {
                                    ProductModel temp = productList.get(j);
                                    productList.set(j, productList.get(j + 1));
                                    productList.set(j + 1, temp);
                                }
                            } else {
                                if (price > price1) {
                                    ProductModel temp = productList.get(j);
                                    productList.set(j, productList.get(j + 1));
                                    productList.set(j + 1, temp);
                                }
                            }

                        } catch (Exception e) {
                            new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }

        return productList;
    }

    public ArrayList<ProductModel> sortOnCreatedDate(ArrayList<ProductModel> productList) {
        int n = productList.size();
        // Sorts in place, newest published_at first. A pair is left as is when either date is
        // empty or null. It is also left as is when a date does not parse; that exception is
        // reported and the passes continue. With such gaps, the result is only ordered between
        // neighbours that were actually compared.
        for (int i = 1; i < n; i++) {
            for (int j = 0; j < n - 1; j++) {
                // The formatter is built inside the loop and kept local, so no SimpleDateFormat
                // instance is shared across calls. Dates are read as UTC unless the string's zone
                // field says otherwise.
                TimeZone timeZone = TimeZone.getTimeZone("UTC");
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ");
                simpleDateFormat.setTimeZone(timeZone);
                try {
                    if (!TextUtils.isEmpty(productList.get(j).getPublished_at()) && !TextUtils.isEmpty(productList.get(j + 1).getPublished_at())) {
                        Date startDate = simpleDateFormat.parse(productList.get(j).getPublished_at());
                        Date startDate1 = simpleDateFormat.parse(productList.get(j + 1).getPublished_at());
                        if (startDate.compareTo(startDate1) < 0) {
                            // swap productList elements
                            ProductModel temp = productList.get(j);
                            productList.set(j, productList.get(j + 1));
                            productList.set(j + 1, temp);
                        }
                    }
                } catch (Exception e) {
                    new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
                }
            }
        }
        return productList;
    }


    /**
     * Sends the buy-now event with the product page as the feature name. Any exception, such as a
     * null product or variant, is reported and the event is dropped.
     */
    private void sendCleverTapBuyNowAnalytics(Bundle messageData, ShoppingCartItem cartDetails, Variant variantByVariantId) {
        try {
            PlobalFunctions mPlobalFunctions = PlobalFunctions.getInstance(mContext.getApplicationContext());
            ProductModel productModel = cartDetails.getProduct();

            HashMap<String, Object> mMacroProperty = new HashMap<>();
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_product_id), productModel.getProduct_id());
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_product_title), productModel.getTitle());
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_product_price), String.valueOf(variantByVariantId.getPrice()));
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_variant_id), variantByVariantId.getVariants_Id());
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_variant_name), variantByVariantId.getTitle());
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_platform), mContext.getString(AppResources.StringIds.tag_analytics_macro_value_platform));
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_ecom_platform), mContext.getString(AppResources.StringIds.tag_analytics_macro_value_ecom_platform));

            JSONObject mCustomMap = new JSONObject();

            String featureName = mContext.getString(AppResources.StringIds.tag_analytics_pdp);
            mCustomMap.put(mContext.getString(AppResources.StringIds.tag_analytics_feature_name), featureName);
            mCustomMap.put(mContext.getString(AppResources.StringIds.tag_analytics_action), mContext.getString(AppResources.StringIds.action_buy_now));

            mPlobalFunctions.sendAnalyticsEvents(mMacroProperty, mCustomMap);

            if (k.a()) {
            }
        } catch (Exception e) {
            new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Sends the add-to-cart event, then forwards an activity log to LimeSpot and then to Klaviyo
     * when each is enabled. LimeSpot goes first, and each forward replaces the data on msg.
     */
    private void sendCleverTapAddToCartAnalytics(Message msg, Bundle messageData, ShoppingCartItem cartDetails, Variant variantByVariantId) {
        try {
            PlobalFunctions mPlobalFunctions = PlobalFunctions.getInstance(mContext.getApplicationContext());
            ProductModel productModel = cartDetails.getProduct();

            HashMap<String, Object> mMacroProperty = new HashMap<>();
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_product_id), productModel.getProduct_id());
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_product_title), productModel.getTitle());
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_product_price), String.valueOf(variantByVariantId.getPrice()));
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_variant_id), variantByVariantId.getVariants_Id());
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_variant_name), variantByVariantId.getTitle());
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_platform), mContext.getString(AppResources.StringIds.tag_analytics_macro_value_platform));
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_ecom_platform), mContext.getString(AppResources.StringIds.tag_analytics_macro_value_ecom_platform));

            JSONObject mCustomMap = new JSONObject();

            String defaultFeatureName = mContext.getString(AppResources.StringIds.tag_analytics_pdp);
            String featureName = defaultFeatureName;
            // A caller can override the feature name through messageData. Otherwise the product
            // page name is used. The buy-now event always uses the product page name.
            if (messageData.containsKey(mContext.getString(AppResources.StringIds.tag_analytics_feature_name))) {
                featureName = messageData.getString(mContext.getString(AppResources.StringIds.tag_analytics_feature_name));
            }
            mCustomMap.put(mContext.getString(AppResources.StringIds.tag_analytics_feature_name), featureName);
            mCustomMap.put(mContext.getString(AppResources.StringIds.tag_analytics_action), mContext.getString(AppResources.StringIds.action_add_to_cart));

            mPlobalFunctions.sendAnalyticsEvents(mMacroProperty, mCustomMap);

            if (k.a()) {
            }

            // Each enabled integration replaces the data of the caller's msg with its own bundle
            // before forwarding it. SOURCE and SOURCE PAGE must therefore be read from
            // messageData, the original bundle, and not from msg.getData(). After this method
            // returns, msg carries the last integration's bundle.
            if (AppConfig.LimeSpotConfig.isEnabled) {//LimeSpot
                Bundle bundle = new Bundle();
                bundle.putString("TAG", "LIMESPOT");
                bundle.putString(mContext.getString(AppResources.StringIds.type), "ACTIVTY_LOG");
                bundle.putString("ID", cartDetails.getProduct().getProduct_id());
                bundle.putString("ACTIVTY_LOG", "ItemAddToCart");
                if (messageData.containsKey("SOURCE")) {
                    bundle.putString("SOURCE", messageData.getString("SOURCE"));
                }
                if (messageData.containsKey("SOURCE PAGE")) {
                    bundle.putString("SOURCE PAGE", messageData.getString("SOURCE PAGE"));
                }
                msg.setData(bundle);
                _handleIntegrationsRequest(msg);
            }

            if (AppConfig.KlaviyoConfig.isEnabled) {//Klaviyo
                Bundle bundle = new Bundle();
                bundle.putString("TAG", "klaviyo");
                bundle.putString(mContext.getString(AppResources.StringIds.type), "ACTIVTY_LOG");
                bundle.putParcelable("OBJECT", productModel);
                bundle.putParcelable("EXTRA", variantByVariantId);
                bundle.putString("ACTIVTY_LOG", "Added to Cart");
                msg.setData(bundle);
                _handleIntegrationsRequest(msg);
            }

        } catch (Exception e) {
            new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }


    }

    /**
     * Quantities are sent as strings, and the action records whether the quantity went down or
     * not.
     */
    private void sendCleverTapEditCartAnalytics(ShoppingCartItem cartDetails, int previousQuantity, int newQuantity) {
        try {
            PlobalFunctions mPlobalFunctions = PlobalFunctions.getInstance(mContext.getApplicationContext());
            ProductModel productModel = cartDetails.getProduct();
            // If no variant matches, the lookup can give null, and the price read throws. The
            // exception is reported and no event is sent.
            Variant variantByVariantId = Utility.getInstance(mContext).getVariantByVariantId(cartDetails.getVariant_id(), productModel.getVariantList());

            HashMap<String, Object> mMacroProperty = new HashMap<>();
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_product_id), productModel.getProduct_id());
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_product_title), productModel.getTitle());
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_product_price), String.valueOf(variantByVariantId.getPrice()));
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_variant_id), variantByVariantId.getVariants_Id());
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_variant_name), variantByVariantId.getTitle());
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_previous_quantity), String.valueOf(previousQuantity));
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_new_quantity), "" + String.valueOf(newQuantity));

            // Equal quantities fall into the increase branch.
            if (newQuantity < previousQuantity) {
                // decrease
                mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_action), mContext.getString(AppResources.StringIds.tag_clever_tap_quantity_decrease));
            } else {
                // increase
                mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_action), mContext.getString(AppResources.StringIds.tag_clever_tap_quantity_increase));
            }
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_platform), mContext.getString(AppResources.StringIds.tag_analytics_macro_value_platform));
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_ecom_platform), mContext.getString(AppResources.StringIds.tag_analytics_macro_value_ecom_platform));

            JSONObject mCustomMap = new JSONObject();

            String featureName = mContext.getString(AppResources.StringIds.tag_analytics_cart);
            mCustomMap.put(mContext.getString(AppResources.StringIds.tag_analytics_feature_name), featureName);
            mCustomMap.put(mContext.getString(AppResources.StringIds.tag_analytics_action), mContext.getString(AppResources.StringIds.action_edit_from_cart));

            mPlobalFunctions.sendAnalyticsEvents(mMacroProperty, mCustomMap);
        } catch (Exception e) {
            new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }

    }

    /**
     * The quantity sent is the cart item's current quantity.
     */
    private void sendCleverTapRemoveCartAnalytics(Bundle messageDate, ShoppingCartItem cartDetails) {
        try {
            PlobalFunctions mPlobalFunctions = PlobalFunctions.getInstance(mContext.getApplicationContext());
            ProductModel productModel = cartDetails.getProduct();
            Variant variantByVariantId = Utility.getInstance(mContext).getVariantByVariantId(cartDetails.getVariant_id(), productModel.getVariantList());


            HashMap<String, Object> mMacroProperty = new HashMap<>();
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_product_id), productModel.getProduct_id());
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_product_title), productModel.getTitle());
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_product_price), String.valueOf(variantByVariantId.getPrice()));
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_variant_id), variantByVariantId.getVariants_Id());
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_variant_name), variantByVariantId.getTitle());
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_quantity), "" + cartDetails.getQuantity());

            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_platform), mContext.getString(AppResources.StringIds.tag_analytics_macro_value_platform));
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_ecom_platform), mContext.getString(AppResources.StringIds.tag_analytics_macro_value_ecom_platform));

            JSONObject mCustomMap = new JSONObject();


            String featureName = mContext.getString(AppResources.StringIds.tag_analytics_cart);
            mCustomMap.put(mContext.getString(AppResources.StringIds.tag_analytics_feature_name), featureName);

            String removeAnalyticsValue = mContext.getString(AppResources.StringIds.action_remove_from_cart);
            // Only the presence of the outOfStock key matters; its value is never read.
            if (messageDate.containsKey(mContext.getString(AppResources.StringIds.outOfStock))) {
                removeAnalyticsValue = mContext.getString(AppResources.StringIds.action_remove_from_cart_out_of_stock);
            }
            mCustomMap.put(mContext.getString(AppResources.StringIds.tag_analytics_action), removeAnalyticsValue);

            mPlobalFunctions.sendAnalyticsEvents(mMacroProperty, mCustomMap);

        } catch (Exception e) {
            new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();

        }
    }

    private void sendCleverTapWishlistAddAnalytics(Bundle messageDate, ProductModel productModel, Variant variantByVariantId, String favorite, Message message) {
        try {
            PlobalFunctions mPlobalFunctions = PlobalFunctions.getInstance(mContext.getApplicationContext());

            HashMap<String, Object> mMacroProperty = new HashMap<>();
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_action), favorite);
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_product_id), productModel.getProduct_id());
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_product_title), productModel.getTitle());
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_product_price), String.valueOf(variantByVariantId.getPrice()));
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_platform), mContext.getString(AppResources.StringIds.tag_analytics_macro_value_platform));
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_ecom_platform), mContext.getString(AppResources.StringIds.tag_analytics_macro_value_ecom_platform));


            JSONObject mCustomMap = new JSONObject();

            // send_ga is true only when favorite matches the added tag, ignoring case. A null,
            // empty or other value gives false. The custom action is add-to-favorite in both
            // cases, so only favorite tells an add from a removal.
            if (!TextUtils.isEmpty(favorite) && favorite.equalsIgnoreCase(mContext.getString(AppResources.StringIds.tag_clever_tap_favourite_added))) {
                mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_send_ga), "true");
            } else {
                mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_send_ga), "false");
            }

            String defaultFeatureName = mContext.getString(AppResources.StringIds.tag_analytics_pdp);
            String featureName = defaultFeatureName;
            if (messageDate.containsKey(mContext.getString(AppResources.StringIds.tag_analytics_feature_name))) {
                featureName = messageDate.getString(mContext.getString(AppResources.StringIds.tag_analytics_feature_name));
            }

            mCustomMap.put(mContext.getString(AppResources.StringIds.tag_analytics_feature_name), featureName);
            mCustomMap.put(mContext.getString(AppResources.StringIds.tag_analytics_action), mContext.getString(AppResources.StringIds.action_add_to_favorite));

            mPlobalFunctions.sendAnalyticsEvents(mMacroProperty, mCustomMap);
            if (k.a()) {
            }

            if (AppConfig.LimeSpotConfig.isEnabled) {//limespot
                Bundle bundle = new Bundle();
                bundle.putString("TAG", "LIMESPOT");
                bundle.putString(mContext.getString(AppResources.StringIds.type), "ACTIVTY_LOG");
                bundle.putString("ID", productModel.getProduct_id());
                // Uses the same added-tag test as send_ga, so ItemLike and send_ga true always go
                // together.
                if (!TextUtils.isEmpty(favorite) && favorite.equalsIgnoreCase(mContext.getString(AppResources.StringIds.tag_clever_tap_favourite_added))) {
                    bundle.putString("ACTIVTY_LOG", "ItemLike");
                } else {
                    bundle.putString("ACTIVTY_LOG", "ItemUnlike");

                }
                // Replaces the caller's message data with the LimeSpot bundle before forwarding
                // it.
                message.setData(bundle);
                _handleIntegrationsRequest(message);
            }


        } catch (Exception e) {
            new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    private void _handleForgetPasswordRequest(Message msg) {
        try {
            Bundle messageData = msg.getData();
            // The email may be null if the key is absent; it is passed on as is. A null bundle
            // throws here and is reported, and no publisher is started.
            String feed = messageData.getString(mContext.getString(AppResources.StringIds.email));
            ResetPasswordPublisher mResetPasswordPublisher = new ResetPasswordPublisher(
                    msg.what, msg.replyTo, mContext, feed);
            mResetPasswordPublisher.start();
        } catch (Exception e) {
            new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * The bundle is checked only for presence. A null bundle returns with no reply to the caller.
     * This method has no try/catch, so an exception from the task's construction or start()
     * reaches the caller.
     */
    private void _handleRenewSessionRequest(Message msg) {

        Bundle messageData = msg.getData();
        if (messageData == null) {
            return;
        }
        RenewSessionTask renewSession = new RenewSessionTask(msg.what,
                msg.replyTo, mContext);
        renewSession.start();
    }

    /**
     * Every early exit still answers on msg.replyTo with the same what code and REQUEST_STATUS
     * false, so the caller is never left waiting on those paths. The inner try blocks keep a
     * failed send from reaching the outer handler; it is reported in either case.
     */
    private void _handleGetCountryList(Message msg) {
        try {
            Bundle messageData = msg.getData();
            if (messageData == null) {/*message data should not be null...*/
                try {
                    Message toReply = Message.obtain(null, msg.what);
                    Bundle resultMessage = new Bundle();
                    resultMessage.putBoolean("REQUEST_STATUS", false);
                    toReply.setData(resultMessage);
                    msg.replyTo.send(toReply);
                } catch (Exception e) {
                    new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
                }
                return;
            }

            // The fetcher is created only when a network is available and gets the original bundle
            // unchanged.
            if (ConnectionChecker.getInstance(mContext).isNetworkAvailable()) {
                CountriesFetcher mallCountriesFetcher = new CountriesFetcher(msg.what,
                        msg.replyTo, mContext, messageData);
                mallCountriesFetcher.fetchCountries();

            } else {
                try {
                    String tag = mContext.getResources().getString(
                            AppResources.StringIds.tag_no_internet);
                    Message toReply = Message.obtain(null, msg.what);
                    Bundle resultMessage = new Bundle();
                    resultMessage.putBoolean("REQUEST_STATUS", false);
                    // TAG lets the receiver tell this no-internet case apart from the null-data
                    // failure, which sends no TAG.
                    resultMessage.putString("TAG", tag);
                    resultMessage.putString(mContext.getResources().getString(
                            AppResources.StringIds.message), mContext.getResources().getString(
                            AppResources.StringIds.internet_unavailble));
                    toReply.setData(resultMessage);
                    msg.replyTo.send(toReply);
                } catch (Exception e) {
                    new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
                }
                return;
            }
        } catch (Exception e) {
            new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }
}
