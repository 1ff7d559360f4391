/*
 * Refreshes the given wish list against the store before replying. respond() collects every item's
 * product id, joins them with commas and fetches those products. Both callbacks end in send(). On
 * success each item is matched by product id through ProductDetailsLoader.find and changed in
 * place, and send() posts the same items list.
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
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;

import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.WishListItem;
import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.ErrorReporter;

/**
 * Answers the wish list with the request's what: REQUEST_STATUS true, the items under list and the
 * account screen's out-of-stock setting. Before that each item gets its product's current details
 * from the store, and is marked unavailable where the store no longer sells it or has it out of
 * stock; when the store cannot be reached the items are sent as stored.
 */
public class WishListResponder {
    private int what;
    private Messenger replyTo = null;
    private Context context = null;
    /**
     * The caller's list; its items are changed in place and then sent.
     */
    private ArrayList<WishListItem> items;

    public WishListResponder(int what, Messenger replyTo, Context context, ArrayList<WishListItem> items) {
        this.what = what;
        this.replyTo = replyTo;
        this.context = context;
        this.items = items;
    }

    public void respond() {
        // Ids keep the item order, and duplicates are not removed. Example: items with ids A and B
        // become "A,B". An empty list becomes an empty string, which is still fetched.
        ArrayList<String> ids = new ArrayList<>();
        for (WishListItem item : items) {
            ids.add(item.getProduct().getProduct_id());
        }
        new ProductListRequest(CallbackExecutor.getInstance(), SDKUtility.graphClient(), context, "")
                .fetchProducts(TextUtils.join(",", ids), new ResultCallback<ArrayList<ProductModel>>() {
                    @Override
                    public void onResponse(ArrayList<ProductModel> products) {
                        for (WishListItem item : items) {
                            ProductModel product = ProductDetailsLoader.find(products, item.getProduct().getProduct_id());
                            if (product != null) {
                                // An item whose product is not returned keeps its stored product
                                // details.
                                item.setProduct(product);
                            }
                            // Example: a product that is found and not out of stock makes the item
                            // available. A product that is out of stock, or one the store did not
                            // return, makes it unavailable.
                            item.setIsAvailable_onStore(product != null && !product.isOutOfStock());
                        }
                        send();
                    }

                    @Override
                    public void onError(Throwable error) {
                        // On failure no item is changed, and the reply still carries
                        // REQUEST_STATUS true.
                        send();
                    }
                });
    }

    private void send() {
        try {
            Message message = Message.obtain(null, what);
            Bundle bundle = new Bundle();
            bundle.putBoolean("REQUEST_STATUS", true);
            bundle.putParcelableArrayList(context.getString(StringIds.list), items);
            bundle.putBoolean(context.getString(StringIds.json_key_show_out_of_stock_products),
                    Utility.getInstance(context).showOutOfStockProducts(context.getString(StringIds.show_out_of_stock_products_account)));
            message.setData(bundle);
            replyTo.send(message);
        } catch (Exception e) {
            new ErrorReporter(context, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }
}
