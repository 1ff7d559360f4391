/*
 * Refreshes the cart against the store before replying. load() passes the productIds string to
 * ProductListRequest, and both of its callbacks end in send(), so the caller gets a reply whether
 * the fetch succeeds or fails. On success, each item returned by CartManager is matched to a
 * fetched product by product id through find, and to a variant by variant id through variant. The
 * item is then changed in place, and send() reads the cart list from CartManager again to build
 * the reply. find is package-visible because WishListResponder matches its items the same way.
 */
package ecommerce.plobalapps.shopify.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import ecommerce.plobalapps.shopify.AppResources.StringIds;
import ecommerce.plobalapps.shopify.buy3.callback.Callbacks.ResultCallback;
import ecommerce.plobalapps.shopify.buy3.query.ProductListRequest;
import ecommerce.plobalapps.shopify.buy3.util.CallbackExecutor;
import ecommerce.plobalapps.shopify.common.SDKUtility;

import java.util.ArrayList;

import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.ErrorReporter;

/**
 * Refreshes the cart's products from the store and replies with the request's what: TAG list,
 * REQUEST_STATUS true and the cart items under list. Each item gets its product's current details;
 * an item whose product or variant the store no longer sells is marked out of stock. When the
 * store cannot be reached the items are sent as stored.
 */
public class ProductDetailsLoader {
    /**
     * Message code the reply is created with; the caller uses it to recognise the answer.
     */
    private int what;
    private Messenger replyTo = null;
    private Context context = null;
    /**
     * Passed unchanged to fetchProducts; only the fetched products can refresh an item.
     */
    private String productIds;

    public ProductDetailsLoader(int what, Messenger replyTo, Context context, String productIds) {
        this.what = what;
        this.replyTo = replyTo;
        this.context = context;
        this.productIds = productIds;
    }

    public void load() {
        // No source screen: out-of-stock products must come back so their items can be marked.
        new ProductListRequest(CallbackExecutor.getInstance(), SDKUtility.graphClient(), context, "")
                .fetchProducts(productIds, new ResultCallback<ArrayList<ProductModel>>() {
                    @Override
                    public void onResponse(ArrayList<ProductModel> products) {
                        // Items are changed in place, and send() calls getCartItems again, so the
                        // reply shows these changes only when both calls return the same item
                        // objects.
                        for (ShoppingCartItem item : CartManager.getInstance(context).getCartItems()) {
                            ProductModel product = find(products, item.getProduct().getProduct_id());
                            // The variant is searched only when the product was found, so a
                            // missing product always leaves variant null.
                            Variant variant = product == null ? null : variant(product, item.getVariant_id());
                            // With no fetched product the stored product is kept, so the item
                            // still shows its old details.
                            if (product != null) {
                                item.setProduct(product);
                            }
                            // Example: the product is found and the item's variant id is in its
                            // variant list with isQuantityCheck false, so the item is in stock. If
                            // the variant id is not in the list, or isQuantityCheck is true, the
                            // item is out of stock.
                            item.setIsOutOfStock(variant == null || variant.isQuantityCheck());
                        }
                        send();
                    }

                    @Override
                    public void onError(Throwable error) {
                        // On failure no item is changed, yet the reply still carries
                        // REQUEST_STATUS true.
                        send();
                    }
                });
    }

    /**
     * Linear search that returns the first product with an equal id, or null when none matches or
     * the list is empty. TextUtils.equals counts two nulls as equal.
     */
    static ProductModel find(ArrayList<ProductModel> products, String productId) {
        for (ProductModel product : products) {
            if (TextUtils.equals(product.getProduct_id(), productId)) {
                return product;
            }
        }
        return null;
    }

    /**
     * Returns the first variant whose id equals variantId, or null when the product has no variant
     * list or nothing matches.
     */
    private static Variant variant(ProductModel product, String variantId) {
        if (product.getVariantList() != null) {
            for (Variant variant : product.getVariantList()) {
                if (TextUtils.equals(variant.getVariants_Id(), variantId)) {
                    return variant;
                }
            }
        }
        return null;
    }

    private void send() {
        try {
            Message message = Message.obtain(null, what);
            Bundle bundle = new Bundle();
            bundle.putString("TAG", context.getString(StringIds.list));
            bundle.putBoolean("REQUEST_STATUS", true);
            // The cart list goes under the same string that is also put as the TAG value.
            bundle.putParcelableArrayList(context.getString(StringIds.list), CartManager.getInstance(context).getCartItems());
            message.setData(bundle);
            replyTo.send(message);
        } catch (Exception e) {
            new ErrorReporter(context, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }
}
