/*
 * start asks ProductListFetcher for PAGE_SIZE products of the collection after cursor, in sortType
 * order, and the callback answers through send. The first page doubles as an offline cache: a
 * successful page "1" is written as Gson JSON, and a failed page "1" is rebuilt from it with
 * CategoryLinker. send writes into the caller's own Bundle, so keys the caller set travel back
 * with the reply and same-named keys are overwritten.
 */
package ecommerce.plobalapps.shopify.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.google.gson.Gson;

import ecommerce.plobalapps.shopify.AppResources.StringIds;
import ecommerce.plobalapps.shopify.buy3.callback.Callbacks.ProductListCallback;
import ecommerce.plobalapps.shopify.buy3.query.ProductListFetcher;
import ecommerce.plobalapps.shopify.buy3.util.CallbackExecutor;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.helper.CategoryLinker;

import java.util.ArrayList;

import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.ErrorReporter;

/**
 * Loads one page of the featured (home) collection's products after the given cursor and replies
 * with the request's what: the caller's bundle plus product_list, products_end, TAG (this page's
 * number), the home out-of-stock setting and REQUEST_STATUS. The first page is kept in the
 * preferences and served from there when loading it fails; a later page that fails replies
 * REQUEST_STATUS false.
 */
public class HomeProductTask {
    /**
     * The number of products asked for in each page.
     */
    private static final int PAGE_SIZE = 10;

    private int what;
    private Messenger replyTo = null;
    private Context context = null;
    private String collectionId;
    private String cursor;
    /**
     * The page number as a string. Only "1" triggers caching and the cache fallback. It is echoed
     * as TAG so the caller can place the page.
     */
    private String page;
    /**
     * The caller's Bundle, reused as the reply's data, so the reply carries its original keys too.
     */
    private Bundle bundle;
    private String sortType;

    public HomeProductTask(int what, Messenger replyTo, Context context, String collectionId, String cursor,
                           String page, Bundle bundle, String sortType) {
        this.what = what;
        this.replyTo = replyTo;
        this.context = context;
        this.collectionId = collectionId;
        this.cursor = cursor;
        this.page = page;
        this.bundle = bundle;
        this.sortType = sortType;
    }

    public void start() {
        new ProductListFetcher(CallbackExecutor.getInstance(), SDKUtility.graphClient(), context,
                context.getString(StringIds.source_screen_home)).fetchProductsPaged(collectionId, cursor, sortType, null, PAGE_SIZE,
                new ProductListCallback<ArrayList<ProductModel>, String, Boolean>() {
                    @Override
                    public void onResponse(ArrayList<ProductModel> products, String nextCursor, Boolean hasNextPage) {
                        // Only the first page is cached, and it overwrites any earlier cache. The
                        // is_featured flag is stored alongside the list.
                        if ("1".equals(page)) {
                            preferences().edit()
                                    .putString(context.getString(StringIds.home_product_cached_list_json), new Gson().toJson(products))
                                    .putBoolean(context.getString(StringIds.home_product_cached_list_is_featured), true)
                                    .apply();
                        }
                        // products_end is the inverse of hasNextPage, so a page with more after it
                        // replies false.
                        send(true, products, !hasNextPage);
                    }

                    @Override
                    public void onError(Throwable error) {
                        String cached = preferences().getString(context.getString(StringIds.home_product_cached_list_json), "");
                        // The cache stands in only for page 1. Later pages, or page 1 with no
                        // cache, reply false with no product list.
                        if ("1".equals(page) && !TextUtils.isEmpty(cached)) {
                            // A cached reply is always marked as the last page, so the caller asks
                            // for no more.
                            send(true, new CategoryLinker(context).parseProducts(cached, context.getString(StringIds.source_screen_home)), true);
                        } else {
                            send(false, null, true);
                        }
                    }
                });
    }

    private void send(boolean status, ArrayList<ProductModel> products, boolean productsEnd) {
        try {
            Message message = Message.obtain(null, what);
            // On failure no list is put, so any product_list already in the caller's Bundle stays
            // as it is.
            if (products != null) {
                bundle.putParcelableArrayList(context.getString(StringIds.product_list), products);
            }
            bundle.putBoolean("products_end", productsEnd);
            bundle.putString("TAG", page);
            // The home out-of-stock setting goes out with every reply, success or failure.
            bundle.putBoolean(context.getString(StringIds.json_key_show_out_of_stock_products),
                    Utility.getInstance(context).showOutOfStockProducts(context.getString(StringIds.show_out_of_stock_products_home)));
            bundle.putBoolean("REQUEST_STATUS", status);
            message.setData(bundle);
            replyTo.send(message);
        } catch (Exception e) {
            new ErrorReporter(context, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * The same package-named preferences file is used for writing and reading the cache.
     */
    private SharedPreferences preferences() {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }
}
