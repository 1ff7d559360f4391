/*
 * Runs a scanned code as a product search. start() passes the code to ProductPageFetcher as the
 * search term, tagged with the search source screen, and both callbacks end in send(). The
 * caller's bundle is the one reply object: onResponse first adds the product page keys to it, then
 * send() adds keywords, the out-of-stock setting, the optional message and the status, and posts
 * it to replyTo.
 */
package ecommerce.plobalapps.shopify.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import ecommerce.plobalapps.shopify.AppResources.StringIds;
import ecommerce.plobalapps.shopify.buy3.callback.Callbacks.ProductListCallback;
import ecommerce.plobalapps.shopify.buy3.query.ProductPageFetcher;
import ecommerce.plobalapps.shopify.buy3.util.CallbackExecutor;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;

import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.ErrorReporter;

/**
 * Searches the store's products for a scanned code as the product search (what 7) searches
 * keywords, and replies with the request's what: the caller's bundle plus keywords, product_list,
 * products_end, TAG (the next page's key), the search out-of-stock setting and REQUEST_STATUS
 * (false when nothing matches, with no_prod_for_category as the message, or when the search fails).
 */
public class QRCodeTask {
    private int what;
    private Messenger replyTo = null;
    private Context context = null;
    private String code;
    /**
     * Written into and sent back as is, so any keys the caller put in it come back in the reply.
     */
    private Bundle bundle;

    public QRCodeTask(int what, Messenger replyTo, Context context, String code, Bundle bundle) {
        this.what = what;
        this.replyTo = replyTo;
        this.context = context;
        this.code = code;
        this.bundle = bundle;
    }

    public void start() {
        // The fetch starts with an empty page key and is tagged as coming from the search screen.
        new ProductPageFetcher(CallbackExecutor.getInstance(), SDKUtility.graphClient(), context,
                context.getString(StringIds.source_screen_search)).fetchProductPage(code, "",
                new ProductListCallback<ArrayList<ProductModel>, String, Boolean>() {
                    @Override
                    public void onResponse(ArrayList<ProductModel> products, String nextPage, Boolean hasNextPage) {
                        bundle.putParcelableArrayList(context.getString(StringIds.product_list), products);
                        // The flag is the inverse of hasNextPage: when no page follows,
                        // products_end is true.
                        bundle.putBoolean("products_end", !hasNextPage);
                        bundle.putString("TAG", nextPage);
                        // Status is true only when at least one product came back; an empty page
                        // gets the same no-products reply as a failure.
                        send(products.size() > 0);
                    }

                    @Override
                    public void onError(Throwable error) {
                        // A failed search looks to the caller exactly like a search with no match.
                        send(false);
                    }
                });
    }

    private void send(boolean status) {
        try {
            Message message = Message.obtain(null, what);
            bundle.putString(context.getString(StringIds.keywords), code);
            bundle.putBoolean(context.getString(StringIds.json_key_show_out_of_stock_products),
                    Utility.getInstance(context).showOutOfStockProducts(context.getString(StringIds.show_out_of_stock_products_search)));
            // The message is added only on failure; a successful reply carries no message key.
            if (!status) {
                bundle.putString(context.getString(StringIds.message), context.getString(StringIds.no_prod_for_category));
            }
            bundle.putBoolean("REQUEST_STATUS", status);
            message.setData(bundle);
            replyTo.send(message);
        } catch (Exception e) {
            new ErrorReporter(context, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }
}
