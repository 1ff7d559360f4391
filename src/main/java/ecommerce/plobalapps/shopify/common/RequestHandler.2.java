package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import com.google.gson.Gson;

import ecommerce.plobalapps.shopify.AppResources;
import ecommerce.plobalapps.shopify.buy3.callback.Callbacks.ResultCallback;
import ecommerce.plobalapps.shopify.buy3.query.ProductListRequest;
import ecommerce.plobalapps.shopify.buy3.util.CallbackExecutor;
import ecommerce.plobalapps.shopify.database.CartHelper;
import ecommerce.plobalapps.shopify.helper.CategoryLinker;
import ecommerce.plobalapps.shopify.activity.IdentifierProductLoader;
import ecommerce.plobalapps.shopify.activity.PostActivityLogRequest;
import ecommerce.plobalapps.shopify.activity.ProductListFetcher;
import ecommerce.plobalapps.shopify.activity.ProductListLoader;
import ecommerce.plobalapps.shopify.activity.ProductLoader;
import ecommerce.plobalapps.shopify.activity.RecommendationLoader;
import ecommerce.plobalapps.shopify.activity.UserAuthenticator;
import ecommerce.plobalapps.shopify.activity.UserRegistrar;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;

import privaza.android.baselib.network.ConnectionChecker;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;

/*
 * Acts as an inter-process messenger that takes
 * input as a message object.
 */
public class RequestHandler implements Config{

    /**
     * Every branch looks up its bundle keys through this context. It must be set before a request
     * is handled, otherwise the first lookup throws and the outer catch drops the request with no
     * reply.
     */
    private Context mContext = null;

    /**
     * Dispatches one request by the type string in its data bundle. Branches that reply do so
     * later, from observer or callback code, by sending a Message with the request's what code to
     * msg.replyTo. For that reason the request data, the what code and the reply messenger are
     * held in final locals first.
     */
    private void _handleLimeSpotRequest(Message msg){
        // extract data from bundle object
        try{

            final Bundle msgData = msg.getData();
            // The bundle key is itself a string resource, so the sender must fill the bundle using
            // the same resource text as the key.
            final String type = msgData.getString(mContext.getString(AppResources.StringIds.type));
            final Messenger requestMessenger = msg.replyTo;
            final int what = msg.what;
            // A missing type makes this switch throw NullPointerException, which the outer catch
            // swallows. An unknown type matches no case. Both end with no reply to the sender.
            switch (type){

                // Replies with the loader's result bundle as it is. On failure it replies with the
                // original request bundle, with REQUEST_STATUS set to false.
                case "RecentViews":
                    new ProductLoader(mContext, msgData, type).load().a(AndroidSchedulers.mainThread()).b(Schedulers.c()).a(new Observer<Bundle>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Bundle value) {
                            try {
                                // Keeping the request's what code lets the sender match this reply
                                // to its request.
                                Message reply = Message.obtain(null, what);
                                reply.setData(value);
                                // If the sender's process is gone, send throws RemoteException and
                                // the reply is simply dropped.
                                requestMessenger.send(reply);

                            } catch (Exception e) {

                            }
                        }


                        @Override
                        public void onError(Throwable e) {
                            try {
                                Message reply = Message.obtain(null, what);
                                // The failure reply sends the request bundle back rather than a
                                // new one, so the sender sees its own keys plus REQUEST_STATUS.
                                msgData.putBoolean("REQUEST_STATUS", false);
                                reply.setData(msgData);
                                requestMessenger.send(reply);
                            } catch (Exception rex) {
                                rex.printStackTrace();
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                    break;


                // First loads an id list. For home and listing screens it then resolves that list
                // into products with a second request. Results and failures are cached per layout,
                // so a device without network can still fill the layout from the last good list.
                case "YouMayLike":
                    new ProductListLoader(mContext, msgData, type).fetchProducts().a(AndroidSchedulers.mainThread()).b(Schedulers.c()).a(new Observer<Bundle>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(final Bundle value) {
                            // An exception thrown here before a send is swallowed by the catch at
                            // the end of this method, and the sender then gets no reply.
                            try {
                                // Defaults to empty so the equals checks below cannot throw when
                                // the source-screen key is absent.
                                String sourceScreen = "";
                                if (value.containsKey(mContext.getString(AppResources.StringIds.tag_analytics_macro_source_screen))) {
                                    sourceScreen = value.getString(mContext
                                            .getString(AppResources.StringIds.tag_analytics_macro_source_screen));
                                }
                                // only the home and listing screens resolve the id list into products
                                if (sourceScreen.equals(mContext.getString(AppResources.StringIds.source_screen_home))
                                        || sourceScreen.equals(mContext.getString(AppResources.StringIds.source_screen_plp))) {
                                    final String idList = value.getString(mContext
                                            .getString(AppResources.StringIds.id_list));
                                    // An empty id list skips the product request and takes the
                                    // same cache fallback as a failed request.
                                    if (!TextUtils.isEmpty(idList)) {
                                        new ProductListRequest(CallbackExecutor.getInstance(), SDKUtility.graphClient(), mContext,
                                                value.getString(mContext.getString(AppResources.StringIds.tag_analytics_macro_source_screen)))
                                                .fetchProducts(idList, new ResultCallback<ArrayList<ProductModel>>() {
                                                    @Override
                                                    public void onResponse(ArrayList<ProductModel> productArrayList) {
                                                        // The reply still goes out without a layout model.
                                                        // Only the cache and the limit need one.
                                                        if (value.containsKey("layout_model")){
                                                            LayoutModel layoutModel = (LayoutModel) value.getParcelable("layout_model");
                                                            CartHelper helper = new CartHelper(mContext);
                                                            Gson gson = new Gson();
                                                            String id = layoutModel.getId();
                                                            // The cache key is the layout type followed by its
                                                            // id, or by its extra details when the id is empty.
                                                            // For example, type "grid" with an empty id and
                                                            // extra details "7" is stored under "grid7". Every
                                                            // read and write for a layout must build the key the
                                                            // same way, or the offline paths will miss the saved
                                                            // list.
                                                            if (TextUtils.isEmpty(id))
                                                                id = String.valueOf(layoutModel.getExtra_details());
                                                            // The list is saved before the limit is adjusted, so
                                                            // the offline paths below can rebuild the layout
                                                            // from this JSON.
                                                            helper.saveData(layoutModel.getType() + id, gson.toJson(productArrayList));
                                                            if (productArrayList != null && productArrayList.size() != 0) {
                                                                int cacheSize = productArrayList.size();
                                                                // The limit becomes the smaller of the original
                                                                // limit and the number of products fetched. An
                                                                // original limit of 10 with 4 products gives 4; with
                                                                // 12 products it gives 10. An empty or null list
                                                                // gives 0. Because this starts from the original
                                                                // limit and not the current one, a limit cut down
                                                                // earlier does not carry into this result.
                                                                if (layoutModel.getOriginalLimit() > cacheSize) {
                                                                    layoutModel.setLimit(cacheSize);
                                                                } else {
                                                                    layoutModel.setLimit(layoutModel.getOriginalLimit());
                                                                }
                                                            } else {
                                                                layoutModel.setLimit(0);
                                                            }
                                                            layoutModel.setProductModel(productArrayList);
                                                        }
                                                        boolean showOutOfStockProduct = Utility.getInstance(mContext)
                                                                .showOutOfStockProducts(mContext.getString(AppResources.StringIds.tag_analytics_macro_source_screen));
                                                        value.putBoolean(mContext.getResources().getString(AppResources.StringIds.json_key_show_out_of_stock_products),
                                                                showOutOfStockProduct);
                                                        // This path does not set REQUEST_STATUS itself.
                                                        value.putBoolean("products_end", true);
                                                        // The list is put in the reply even when it is null
                                                        // or empty.
                                                        value.putParcelableArrayList(mContext.getString(AppResources.StringIds.product_list), productArrayList);
                                                        try {
                                                            Message reply = Message.obtain(null, what);
                                                            reply.setData(value);
                                                            requestMessenger.send(reply);
                                                        } catch (Exception rex) {

                                                        }
                                                    }

                                                    @Override
                                                    public void onError(Throwable e) {
                                                        try {
                                                            Message reply = Message.obtain(null, what);
                                                            // Network state at failure time decides between
                                                            // reading the cache and clearing it.
                                                            ConnectionChecker cc = ConnectionChecker.getInstance(mContext);
                                                            if (value.containsKey("layout_model")) {
                                                                LayoutModel layoutModel = (LayoutModel) value.getParcelable("layout_model");
                                                                CartHelper helper = new CartHelper(mContext);
                                                                String id = layoutModel.getId();
                                                                if (TextUtils.isEmpty(id))
                                                                    id = String.valueOf(layoutModel.getExtra_details());
                                                                // offline: fall back to the cached product list
                                                                if (!cc.isNetworkAvailable()) {
                                                                    CategoryLinker linker = new CategoryLinker(mContext);
                                                                    String response = helper.getData(layoutModel.getType()
                                                                            + id);
                                                                    // Offline with no saved list reports REQUEST_STATUS
                                                                    // false. With a saved list it reports true, even
                                                                    // though the fetch itself failed.
                                                                    if (!TextUtils.isEmpty(response)) {
                                                                        // Saved JSON is always parsed as a home-screen list,
                                                                        // whichever screen asked.
                                                                        ArrayList<ProductModel> productArrayList = linker.parseProducts(
                                                                                response, mContext.getString(AppResources.StringIds.source_screen_home));
                                                                        layoutModel.setProductModel(productArrayList);
                                                                        if (productArrayList == null) {
                                                                            layoutModel.setLimit(0);
                                                                        } else {
                                                                            int cacheSize = productArrayList.size();
                                                                            // Here the limit is only lowered to the cache size,
                                                                            // never raised. A limit of 8 with 5 cached products
                                                                            // becomes 5; with 9 cached it stays 8. A null parse
                                                                            // result sets it to 0.
                                                                            if (layoutModel.getLimit() > cacheSize) {
                                                                                layoutModel.setLimit(cacheSize);
                                                                            }
                                                                        }
                                                                        value.putBoolean("REQUEST_STATUS", true);
                                                                    } else {
                                                                        value.putBoolean("REQUEST_STATUS", false);
                                                                    }

                                                                } else {
                                                                    // Failing while online clears the saved list. A
                                                                    // later offline failure for this layout then finds
                                                                    // nothing and reports REQUEST_STATUS false.
                                                                    helper.saveData(layoutModel.getType()
                                                                            + id, "");
                                                                    value.putBoolean("REQUEST_STATUS", false);
                                                                }

                                                            } else {
                                                                // Without a layout model there is nothing to cache,
                                                                // so the reply only carries a user message. It is
                                                                // the no-products message when online and the
                                                                // connectivity prompt when offline.
                                                                if (cc.isNetworkAvailable()) {
                                                                    value.putString(
                                                                            mContext.getString(AppResources.StringIds.message),
                                                                            mContext.getString(AppResources.StringIds.no_prod_for_category));
                                                                } else {
                                                                    value.putString(
                                                                            mContext.getString(AppResources.StringIds.message),
                                                                            mContext.getString(AppResources.StringIds.check_internet));
                                                                }
                                                                value.putBoolean("REQUEST_STATUS", false);
                                                            }
                                                            reply.setData(value);
                                                            requestMessenger.send(reply);
                                                        } catch (Exception rex) {
                                                            rex.printStackTrace();
                                                        }
                                                    }
                                                });
                                    } else {
                                        // Same cache fallback as a failed product request, applied
                                        // here because the id list is empty.
                                        try {
                                            Message reply = Message.obtain(null, what);
                                            ConnectionChecker cc = ConnectionChecker.getInstance(mContext);
                                            if (value.containsKey("layout_model")) {
                                                LayoutModel layoutModel = (LayoutModel) value.getParcelable("layout_model");
                                                CartHelper helper = new CartHelper(mContext);
                                                String id = layoutModel.getId();
                                                if (TextUtils.isEmpty(id))
                                                    id = String.valueOf(layoutModel.getExtra_details());
                                                if (!cc.isNetworkAvailable()) {
                                                    CategoryLinker linker = new CategoryLinker(mContext);
                                                    String response = helper.getData(layoutModel.getType()
                                                            + id);
                                                    if (!TextUtils.isEmpty(response)) {
                                                        ArrayList<ProductModel> productArrayList = linker.parseProducts(
                                                                response, mContext.getString(AppResources.StringIds.source_screen_home));
                                                        layoutModel.setProductModel(productArrayList);
                                                        if (productArrayList == null) {
                                                            layoutModel.setLimit(0);
                                                        } else {
                                                            int cacheSize = productArrayList.size();
                                                            if (layoutModel.getLimit() > cacheSize) {
                                                                layoutModel.setLimit(cacheSize);
                                                            }
                                                        }
                                                        value.putBoolean("REQUEST_STATUS", true);
                                                    } else {
                                                        value.putBoolean("REQUEST_STATUS", false);
                                                    }

                                                } else {
                                                    helper.saveData(layoutModel.getType()
                                                            + id, "");
                                                    value.putBoolean("REQUEST_STATUS", false);
                                                }

                                            } else {
                                                if (cc.isNetworkAvailable()) {
                                                    value.putString(
                                                            mContext.getString(AppResources.StringIds.message),
                                                            mContext.getString(AppResources.StringIds.no_prod_for_category));
                                                } else {
                                                    value.putString(
                                                            mContext.getString(AppResources.StringIds.message),
                                                            mContext.getString(AppResources.StringIds.check_internet));
                                                }
                                                value.putBoolean("REQUEST_STATUS", false);
                                            }
                                            reply.setData(value);
                                            requestMessenger.send(reply);
                                        } catch (Exception rex) {
                                            rex.printStackTrace();
                                        }
                                    }
                                } else {
                                    // Screens other than home and listing get the loader's bundle
                                    // unchanged, with no product request and no caching.
                                    Message reply = Message.obtain(null, what);
                                    reply.setData(value);
                                    requestMessenger.send(reply);
                                }
                            }catch (Exception e){

                            }
                        }

                        // The loader itself failed, so there is no result bundle and the request
                        // bundle is answered instead. Screens other than home and listing get a
                        // plain failure. Home and listing go through the cache fallback.
                        @Override
                        public void onError(Throwable e) {
                            try {
                                String sourceScreen = "";
                                if (msgData.containsKey(mContext.getString(AppResources.StringIds.tag_analytics_macro_source_screen))) {
                                    sourceScreen = msgData.getString(mContext
                                            .getString(AppResources.StringIds.tag_analytics_macro_source_screen));
                                }
                                if (!sourceScreen.equals(mContext.getString(AppResources.StringIds.source_screen_home))
                                        && !sourceScreen.equals(mContext.getString(AppResources.StringIds.source_screen_plp))) {
                                    Message reply = Message.obtain(null, what);
                                    msgData.putBoolean("REQUEST_STATUS", false);
                                    reply.setData(msgData);
                                    requestMessenger.send(reply);
                                } else {
                                    Message reply = Message.obtain(null, what);
                                    ConnectionChecker cc = ConnectionChecker.getInstance(mContext);
                                    // Same cache fallback as a failed product request, but the
                                    // layout model comes from the request bundle.
                                    if (msgData.containsKey("layout_model")) {
                                        LayoutModel layoutModel = (LayoutModel) msgData.getParcelable("layout_model");
                                        CartHelper helper = new CartHelper(mContext);
                                        String id = layoutModel.getId();
                                        if (TextUtils.isEmpty(id))
                                            id = String.valueOf(layoutModel.getExtra_details());
                                        if (!cc.isNetworkAvailable()) {
                                            CategoryLinker linker = new CategoryLinker(mContext);
                                            String response = helper.getData(layoutModel.getType() + id);
                                            if (!TextUtils.isEmpty(response)) {
                                                ArrayList<ProductModel> productArrayList = linker.parseProducts(response,
                                                        mContext.getString(AppResources.StringIds.source_screen_home));
                                                layoutModel.setProductModel(productArrayList);
                                                if (productArrayList == null) {
                                                    layoutModel.setLimit(0);
                                                } else {
                                                    int cacheSize = productArrayList.size();
                                                    if (layoutModel.getLimit() > cacheSize) {
                                                        layoutModel.setLimit(cacheSize);
                                                    }
                                                }
                                                msgData.putBoolean("REQUEST_STATUS", true);
                                            } else {
                                                msgData.putBoolean("REQUEST_STATUS", false);
                                            }

                                        } else {
                                            helper.saveData(layoutModel.getType() + id, "");
                                            msgData.putBoolean("REQUEST_STATUS", false);
                                        }

                                    } else {
                                        if (cc.isNetworkAvailable()) {
                                            msgData.putString(mContext.getString(AppResources.StringIds.message),
                                                    mContext.getString(AppResources.StringIds.no_prod_for_category));
                                        } else {
                                            msgData.putString(mContext.getString(AppResources.StringIds.message),
                                                    mContext.getString(AppResources.StringIds.check_internet));
                                        }
                                        msgData.putBoolean("REQUEST_STATUS", false);
                                    }
                                    reply.setData(msgData);
                                    requestMessenger.send(reply);
                                }
                            } catch (Exception rex) {
                                rex.printStackTrace();
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                    break;


                // These four types share one loader. The type string is passed on to it, and
                // replies are handled as for RecentViews.
                case "Upsell":
                case "CrossSell":
                case "BoughtTogether":
                case "Related":
                    new IdentifierProductLoader(mContext, msgData, type).load().a(AndroidSchedulers.mainThread()).b(Schedulers.c()).a(new Observer<Bundle>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Bundle value) {
                            try {
                                Message reply = Message.obtain(null, what);
                                reply.setData(value);
                                requestMessenger.send(reply);
                            } catch (Exception e) {

                            }
                        }


                        @Override
                        public void onError(Throwable e) {
                            try {
                                Message reply = Message.obtain(null, what);
                                msgData.putBoolean("REQUEST_STATUS", false);
                                reply.setData(msgData);
                                requestMessenger.send(reply);
                            } catch (Exception rex) {
                                rex.printStackTrace();
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                        break;


                // The observers ignore every outcome, so the sender never gets a reply for this
                // type.
                case "ACTIVTY_LOG":
                    new PostActivityLogRequest(mContext, msgData).send().a(AndroidSchedulers.mainThread()).b(Schedulers.c()).a(new Observer<Bundle>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Bundle value) {

                        }


                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                    break;

                // Nothing from the request bundle is passed on, and no reply is sent whatever the
                // outcome.
                case "Users":
                    new UserRegistrar(mContext).register().a(AndroidSchedulers.mainThread()).b(Schedulers.c()).a(new Observer<Bundle>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Bundle value) {

                        }


                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                    break;

                // Nothing from the request bundle is passed on, and no reply is sent whatever the
                // outcome.
                case "AUTHENTICATION":
                    new UserAuthenticator(mContext).authenticate().a(AndroidSchedulers.mainThread()).b(Schedulers.c()).a(new Observer<Bundle>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Bundle value) {

                        }


                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                    break;

                // Same two-step flow and cache fallback as YouMayLike, but for every source
                // screen, with no home or listing check.
                case "Popular":
                    new RecommendationLoader(mContext, msgData, type).load().a(AndroidSchedulers.mainThread()).b(Schedulers.c()).a(new Observer<Bundle>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(final Bundle value) {
                            try {
                                final String idList = value.getString(mContext
                                        .getString(AppResources.StringIds.id_list));
                                if (!TextUtils.isEmpty(idList)) {
                                    new ProductListRequest(CallbackExecutor.getInstance(), SDKUtility.graphClient(), mContext,
                                            value.getString(mContext.getString(AppResources.StringIds.tag_analytics_macro_source_screen)))
                                            .fetchProducts(idList, new ResultCallback<ArrayList<ProductModel>>() {
                                                @Override
                                                public void onResponse(ArrayList<ProductModel> productArrayList) {
                                                    if (value.containsKey("layout_model")) {
                                                        LayoutModel layoutModel = (LayoutModel) value.getParcelable("layout_model");
                                                        CartHelper helper = new CartHelper(mContext);
                                                        Gson gson = new Gson();
                                                        String id = layoutModel.getId();
                                                        // The extra details are used here without
                                                        // String.valueOf. A null value still gives the same
                                                        // cache key as in the other branches, because string
                                                        // concatenation and String.valueOf both render null
                                                        // as "null".
                                                        if (TextUtils.isEmpty(id))
                                                            id = layoutModel.getExtra_details();
                                                        helper.saveData(layoutModel.getType() + id, gson.toJson(productArrayList));
                                                        if (productArrayList != null && productArrayList.size() != 0) {
                                                            int cacheSize = productArrayList.size();
                                                            if (layoutModel.getOriginalLimit() > cacheSize) {
                                                                layoutModel.setLimit(cacheSize);
                                                            } else {
                                                                layoutModel.setLimit(layoutModel.getOriginalLimit());
                                                            }
                                                        } else {
                                                            layoutModel.setLimit(0);
                                                        }
                                                        layoutModel.setProductModel(productArrayList);
                                                    }
                                                    boolean showOutOfStockProduct = Utility.getInstance(mContext)
                                                            .showOutOfStockProducts(mContext.getString(AppResources.StringIds.tag_analytics_macro_source_screen));
                                                    value.putBoolean(mContext.getResources().getString(AppResources.StringIds.json_key_show_out_of_stock_products),
                                                            showOutOfStockProduct);
                                                    value.putBoolean("products_end", true);
                                                    value.putParcelableArrayList(mContext.getString(AppResources.StringIds.product_list), productArrayList);
                                                    try {
                                                        Message reply = Message.obtain(null, what);
                                                        reply.setData(value);
                                                        requestMessenger.send(reply);
                                                    } catch (Exception rex) {

                                                    }
                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    try {
                                                        Message reply = Message.obtain(null, what);
                                                        ConnectionChecker cc = ConnectionChecker.getInstance(mContext);
                                                        if (value.containsKey("layout_model")) {
                                                            LayoutModel layoutModel = (LayoutModel) value.getParcelable("layout_model");
                                                            CartHelper helper = new CartHelper(mContext);
                                                            String id = layoutModel.getId();
                                                            if (TextUtils.isEmpty(id))
                                                                id = layoutModel.getExtra_details();
                                                            if (!cc.isNetworkAvailable()) {
                                                                CategoryLinker linker = new CategoryLinker(mContext);
                                                                String response = helper.getData(layoutModel.getType()
                                                                        + id);
                                                                if (!TextUtils.isEmpty(response)) {
                                                                    ArrayList<ProductModel> productArrayList = linker.parseProducts(
                                                                            response, mContext.getString(AppResources.StringIds.source_screen_home));
                                                                    layoutModel.setProductModel(productArrayList);
                                                                    if (productArrayList == null) {
                                                                        layoutModel.setLimit(0);
                                                                    } else {
                                                                        int cacheSize = productArrayList.size();
                                                                        if (layoutModel.getLimit() > cacheSize) {
                                                                            layoutModel.setLimit(cacheSize);
                                                                        }
                                                                    }
                                                                    value.putBoolean("REQUEST_STATUS", true);
                                                                } else {
                                                                    value.putBoolean("REQUEST_STATUS", false);
                                                                }

                                                            } else {
                                                                helper.saveData(layoutModel.getType()
                                                                        + id, "");
                                                                value.putBoolean("REQUEST_STATUS", false);
                                                            }

                                                        } else {
                                                            if (cc.isNetworkAvailable()) {
                                                                value.putString(
                                                                        mContext.getString(AppResources.StringIds.message),
                                                                        mContext.getString(AppResources.StringIds.no_prod_for_category));
                                                            } else {
                                                                value.putString(
                                                                        mContext.getString(AppResources.StringIds.message),
                                                                        mContext.getString(AppResources.StringIds.check_internet));
                                                            }
                                                            value.putBoolean("REQUEST_STATUS", false);
                                                        }
                                                        reply.setData(value);
                                                        requestMessenger.send(reply);
                                                    } catch (Exception rex) {
                                                        rex.printStackTrace();
                                                    }
                                                }
                                            });
                                } else {
                                    try {
                                        Message reply = Message.obtain(null, what);
                                        ConnectionChecker cc = ConnectionChecker.getInstance(mContext);
                                        if (value.containsKey("layout_model")) {
                                            LayoutModel layoutModel = (LayoutModel) value.getParcelable("layout_model");
                                            CartHelper helper = new CartHelper(mContext);
                                            String id = layoutModel.getId();
                                            if (TextUtils.isEmpty(id))
                                                id = layoutModel.getExtra_details();
                                            if (!cc.isNetworkAvailable()) {
                                                CategoryLinker linker = new CategoryLinker(mContext);
                                                String response = helper.getData(layoutModel.getType()
                                                        + id);
                                                if (!TextUtils.isEmpty(response)) {
                                                    ArrayList<ProductModel> productArrayList = linker.parseProducts(
                                                            response, mContext.getString(AppResources.StringIds.source_screen_home));
                                                    layoutModel.setProductModel(productArrayList);
                                                    if (productArrayList == null) {
                                                        layoutModel.setLimit(0);
                                                    } else {
                                                        int cacheSize = productArrayList.size();
                                                        if (layoutModel.getLimit() > cacheSize) {
                                                            layoutModel.setLimit(cacheSize);
                                                        }
                                                    }
                                                    value.putBoolean("REQUEST_STATUS", true);
                                                } else {
                                                    value.putBoolean("REQUEST_STATUS", false);
                                                }

                                            } else {
                                                helper.saveData(layoutModel.getType()
                                                        + id, "");
                                                value.putBoolean("REQUEST_STATUS", false);
                                            }

                                        } else {
                                            if (cc.isNetworkAvailable()) {
                                                value.putString(
                                                        mContext.getString(AppResources.StringIds.message),
                                                        mContext.getString(AppResources.StringIds.no_prod_for_category));
                                            } else {
                                                value.putString(
                                                        mContext.getString(AppResources.StringIds.message),
                                                        mContext.getString(AppResources.StringIds.check_internet));
                                            }
                                            value.putBoolean("REQUEST_STATUS", false);
                                        }
                                        reply.setData(value);
                                        requestMessenger.send(reply);
                                    } catch (Exception rex) {
                                        rex.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {

                            }
                        }


                        // With no result bundle, the request bundle goes through the cache
                        // fallback, for every source screen.
                        @Override
                        public void onError(Throwable e) {
                            try {
                                Message reply = Message.obtain(null, what);
                                ConnectionChecker cc = ConnectionChecker.getInstance(mContext);
                                if (msgData.containsKey("layout_model")) {
                                    LayoutModel layoutModel = (LayoutModel) msgData.getParcelable("layout_model");
                                    CartHelper helper = new CartHelper(mContext);
                                    String id = layoutModel.getId();
                                    if (TextUtils.isEmpty(id))
                                        id = layoutModel.getExtra_details();
                                    if (!cc.isNetworkAvailable()) {
                                        CategoryLinker linker = new CategoryLinker(mContext);
                                        String response = helper.getData(layoutModel.getType()
                                                + id);
                                        if (!TextUtils.isEmpty(response)) {
                                            ArrayList<ProductModel> productArrayList = linker.parseProducts(
                                                    response, mContext.getString(AppResources.StringIds.source_screen_home));
                                            layoutModel.setProductModel(productArrayList);
                                            if (productArrayList == null) {
                                                layoutModel.setLimit(0);
                                            } else {
                                                int cacheSize = productArrayList.size();
                                                if (layoutModel.getLimit() > cacheSize) {
                                                    layoutModel.setLimit(cacheSize);
                                                }
                                            }
                                            msgData.putBoolean("REQUEST_STATUS", true);
                                        } else {
                                            msgData.putBoolean("REQUEST_STATUS", false);
                                        }

                                    } else {
                                        helper.saveData(layoutModel.getType()
                                                + id, "");
                                        msgData.putBoolean("REQUEST_STATUS", false);
                                    }

                                } else {
                                    if (cc.isNetworkAvailable()) {
                                        msgData.putString(
                                                mContext.getString(AppResources.StringIds.message),
                                                mContext.getString(AppResources.StringIds.no_prod_for_category));
                                    } else {
                                        msgData.putString(
                                                mContext.getString(AppResources.StringIds.message),
                                                mContext.getString(AppResources.StringIds.check_internet));
                                    }
                                    msgData.putBoolean("REQUEST_STATUS", false);
                                }
                                reply.setData(msgData);
                                requestMessenger.send(reply);
                            } catch (Exception rex) {
                                rex.printStackTrace();
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                        break;


                // Same flow as Popular, starting from a different loader. The extra details are
                // wrapped in String.valueOf here, which gives the same cache key.
                case "NewArrival":
                    new ProductListFetcher(mContext, msgData, type).fetch().a(AndroidSchedulers.mainThread()).b(Schedulers.c()).a(new Observer<Bundle>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(final Bundle value) {
                            try {
                                final String idList = value.getString(mContext
                                        .getString(AppResources.StringIds.id_list));
                                if (!TextUtils.isEmpty(idList)) {
                                    new ProductListRequest(CallbackExecutor.getInstance(), SDKUtility.graphClient(), mContext,
                                            value.getString(mContext.getString(AppResources.StringIds.tag_analytics_macro_source_screen)))
                                            .fetchProducts(idList, new ResultCallback<ArrayList<ProductModel>>() {
                                                @Override
                                                public void onResponse(ArrayList<ProductModel> productArrayList) {
                                                    if (value.containsKey("layout_model")) {
                                                        LayoutModel layoutModel = (LayoutModel) value.getParcelable("layout_model");
                                                        CartHelper helper = new CartHelper(mContext);
                                                        Gson gson = new Gson();
                                                        String id = layoutModel.getId();
                                                        if (TextUtils.isEmpty(id))
                                                            id = String.valueOf(layoutModel.getExtra_details());
                                                        helper.saveData(layoutModel.getType() + id, gson.toJson(productArrayList));
                                                        if (productArrayList != null && productArrayList.size() != 0) {
                                                            int cacheSize = productArrayList.size();
                                                            if (layoutModel.getOriginalLimit() > cacheSize) {
                                                                layoutModel.setLimit(cacheSize);
                                                            } else {
                                                                layoutModel.setLimit(layoutModel.getOriginalLimit());
                                                            }
                                                        } else {
                                                            layoutModel.setLimit(0);
                                                        }
                                                        layoutModel.setProductModel(productArrayList);
                                                    }
                                                    boolean showOutOfStockProduct = Utility.getInstance(mContext)
                                                            .showOutOfStockProducts(mContext.getString(AppResources.StringIds.tag_analytics_macro_source_screen));
                                                    value.putBoolean(mContext.getResources().getString(AppResources.StringIds.json_key_show_out_of_stock_products),
                                                            showOutOfStockProduct);
                                                    value.putBoolean("products_end", true);
                                                    value.putParcelableArrayList(mContext.getString(AppResources.StringIds.product_list), productArrayList);
                                                    try {
                                                        Message reply = Message.obtain(null, what);
                                                        reply.setData(value);
                                                        requestMessenger.send(reply);
                                                    } catch (Exception rex) {

                                                    }
                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    try {
                                                        Message reply = Message.obtain(null, what);
                                                        ConnectionChecker cc = ConnectionChecker.getInstance(mContext);
                                                        if (value.containsKey("layout_model")) {
                                                            LayoutModel layoutModel = (LayoutModel) value.getParcelable("layout_model");
                                                            CartHelper helper = new CartHelper(mContext);
                                                            String id = layoutModel.getId();
                                                            if (TextUtils.isEmpty(id))
                                                                id = String.valueOf(layoutModel.getExtra_details());
                                                            if (!cc.isNetworkAvailable()) {
                                                                CategoryLinker linker = new CategoryLinker(mContext);
                                                                String response = helper.getData(layoutModel.getType()
                                                                        + id);
                                                                if (!TextUtils.isEmpty(response)) {
                                                                    ArrayList<ProductModel> productArrayList = linker.parseProducts(
                                                                            response, mContext.getString(AppResources.StringIds.source_screen_home));
                                                                    layoutModel.setProductModel(productArrayList);
                                                                    if (productArrayList == null) {
                                                                        layoutModel.setLimit(0);
                                                                    } else {
                                                                        int cacheSize = productArrayList.size();
                                                                        if (layoutModel.getLimit() > cacheSize) {
                                                                            layoutModel.setLimit(cacheSize);
                                                                        }
                                                                    }
                                                                    value.putBoolean("REQUEST_STATUS", true);
                                                                } else {
                                                                    value.putBoolean("REQUEST_STATUS", false);
                                                                }

                                                            } else {
                                                                helper.saveData(layoutModel.getType()
                                                                        + id, "");
                                                                value.putBoolean("REQUEST_STATUS", false);
                                                            }

                                                        } else {
                                                            if (cc.isNetworkAvailable()) {
                                                                value.putString(
                                                                        mContext.getString(AppResources.StringIds.message),
                                                                        mContext.getString(AppResources.StringIds.no_prod_for_category));
                                                            } else {
                                                                value.putString(
                                                                        mContext.getString(AppResources.StringIds.message),
                                                                        mContext.getString(AppResources.StringIds.check_internet));
                                                            }
                                                            value.putBoolean("REQUEST_STATUS", false);
                                                        }
                                                        reply.setData(value);
                                                        requestMessenger.send(reply);
                                                    } catch (Exception rex) {
                                                        rex.printStackTrace();
                                                    }
                                                }
                                            });
                                } else {
                                    try {
                                        Message reply = Message.obtain(null, what);
                                        ConnectionChecker cc = ConnectionChecker.getInstance(mContext);
                                        if (value.containsKey("layout_model")) {
                                            LayoutModel layoutModel = (LayoutModel) value.getParcelable("layout_model");
                                            CartHelper helper = new CartHelper(mContext);
                                            String id = layoutModel.getId();
                                            if (TextUtils.isEmpty(id))
                                                id = String.valueOf(layoutModel.getExtra_details());
                                            if (!cc.isNetworkAvailable()) {
                                                CategoryLinker linker = new CategoryLinker(mContext);
                                                String response = helper.getData(layoutModel.getType()
                                                        + id);
                                                if (!TextUtils.isEmpty(response)) {
                                                    ArrayList<ProductModel> productArrayList = linker.parseProducts(
                                                            response, mContext.getString(AppResources.StringIds.source_screen_home));
                                                    layoutModel.setProductModel(productArrayList);
                                                    if (productArrayList == null) {
                                                        layoutModel.setLimit(0);
                                                    } else {
                                                        int cacheSize = productArrayList.size();
                                                        if (layoutModel.getLimit() > cacheSize) {
                                                            layoutModel.setLimit(cacheSize);
                                                        }
                                                    }
                                                    value.putBoolean("REQUEST_STATUS", true);
                                                } else {
                                                    value.putBoolean("REQUEST_STATUS", false);
                                                }

                                            } else {
                                                helper.saveData(layoutModel.getType()
                                                        + id, "");
                                                value.putBoolean("REQUEST_STATUS", false);
                                            }

                                        } else {
                                            if (cc.isNetworkAvailable()) {
                                                value.putString(
                                                        mContext.getString(AppResources.StringIds.message),
                                                        mContext.getString(AppResources.StringIds.no_prod_for_category));
                                            } else {
                                                value.putString(
                                                        mContext.getString(AppResources.StringIds.message),
                                                        mContext.getString(AppResources.StringIds.check_internet));
                                            }
                                            value.putBoolean("REQUEST_STATUS", false);
                                        }
                                        reply.setData(value);
                                        requestMessenger.send(reply);
                                    } catch (Exception rex) {
                                        rex.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {

                            }
                        }


                        // With no result bundle, the request bundle goes through the cache
                        // fallback, for every source screen.
                        @Override
                        public void onError(Throwable e) {
                            try {
                                Message reply = Message.obtain(null, what);
                                ConnectionChecker cc = ConnectionChecker.getInstance(mContext);
                                if (msgData.containsKey("layout_model")) {
                                    LayoutModel layoutModel = (LayoutModel) msgData.getParcelable("layout_model");
                                    CartHelper helper = new CartHelper(mContext);
                                    String id = layoutModel.getId();
                                    if (TextUtils.isEmpty(id))
                                        id = String.valueOf(layoutModel.getExtra_details());
                                    if (!cc.isNetworkAvailable()) {
                                        CategoryLinker linker = new CategoryLinker(mContext);
                                        String response = helper.getData(layoutModel.getType()
                                                + id);
                                        if (!TextUtils.isEmpty(response)) {
                                            ArrayList<ProductModel> productArrayList = linker.parseProducts(
                                                    response, mContext.getString(AppResources.StringIds.source_screen_home));
                                            layoutModel.setProductModel(productArrayList);
                                            if (productArrayList == null) {
                                                layoutModel.setLimit(0);
                                            } else {
                                                int cacheSize = productArrayList.size();
                                                if (layoutModel.getLimit() > cacheSize) {
                                                    layoutModel.setLimit(cacheSize);
                                                }
                                            }
                                            msgData.putBoolean("REQUEST_STATUS", true);
                                        } else {
                                            msgData.putBoolean("REQUEST_STATUS", false);
                                        }

                                    } else {
                                        helper.saveData(layoutModel.getType()
                                                + id, "");
                                        msgData.putBoolean("REQUEST_STATUS", false);
                                    }

                                } else {
                                    if (cc.isNetworkAvailable()) {
                                        msgData.putString(
                                                mContext.getString(AppResources.StringIds.message),
                                                mContext.getString(AppResources.StringIds.no_prod_for_category));
                                    } else {
                                        msgData.putString(
                                                mContext.getString(AppResources.StringIds.message),
                                                mContext.getString(AppResources.StringIds.check_internet));
                                    }
                                    msgData.putBoolean("REQUEST_STATUS", false);
                                }
                                reply.setData(msgData);
                                requestMessenger.send(reply);
                            } catch (Exception rex) {
                                rex.printStackTrace();
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                    break;
            }
        }catch (Exception e){

        }
    }
}
