package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.buy3.callback.ResponseCallbacks.PagedResultCallback;
import ecommerce.plobalapps.shopify.buy3.callback.ResponseCallbacks.ProductListCallback;
import ecommerce.plobalapps.shopify.buy3.query.ProductSearchRequest;
import ecommerce.plobalapps.shopify.buy3.query.ProductListFetcher;
import ecommerce.plobalapps.shopify.buy3.util.CallbackExecutor;
import ecommerce.plobalapps.shopify.database.CartHelper;
import ecommerce.plobalapps.shopify.service.WishListResponder;
import ecommerce.plobalapps.shopify.service.ProductListLoader;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import org.json.JSONObject;

import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.ErrorReporter;
import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.PlobalFunctions;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.FilterValueModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.model.WishListItem;

/**
 * Handles requests that arrive as Messages and answers each one through msg.replyTo. Most handlers
 * report the outcome under the "REQUEST_STATUS" key. Some reply with a fixed what code instead of
 * echoing msg.what.
 */
public class RequestHandler implements Config {
    private Context mContext = null;
    private CartManager appDataHandler;

    /**
     * Routes a product-list request one of three ways. A non-empty filter query goes to
     * ProductListLoader. A category with an empty id but a handle goes to a handle search.
     * Anything else goes to a filtered fetch by categoryId. Note that tag holds the "SORT_ORDER"
     * value and app_details holds the "TAG" value, and both are passed on in that order.
     */
    private void _handleProductRequest(Message msg) {
        Bundle dataObject = msg.getData();
        if (dataObject != null) {
            String categoryId = dataObject.getString("ID");
            String tag = dataObject.getString("SORT_ORDER");
            String app_details = dataObject.getString("TAG");
            CategoryModel catModel = dataObject.getParcelable(mContext.getString(R.string.categorymodel));
            dataObject.putString(mContext.getString(R.string.tag_analytics_macro_source_screen), mContext.getString(R.string.source_screen_plp));

            // replyTo and what are copied into finals because the callbacks below run after this
            // method returns. By then the Looper may have recycled msg, so its fields cannot be
            // read.
            final Messenger messanger = msg.replyTo;
            final int what = msg.what;

            // Filter query: values of one filter joined with OR, filters joined with AND
            String query = "";
            // Builds the filter query. Values within one filter are joined with OR and each group
            // is wrapped in parentheses. Groups from different filters are joined with AND. For
            // example, colour red/blue plus size M gives "(c==red OR c==blue) AND (s==M)".
            if (dataObject.containsKey(mContext.getString(R.string.filter))) {
                ArrayList<FilterModel> filterModels = dataObject.getParcelableArrayList(mContext.getString(R.string.filter));
                if (filterModels != null) {
                    for (int i = 0; i < filterModels.size(); i++) {
                        FilterModel filterModel = filterModels.get(i);
                        // Filters with no selected values add nothing to the query.
                        if (filterModel.getValues_selected_count() > 0) {
                            String tempQuery1 = "";
                            // Explicitly selected values take precedence. Only when there are none
                            // are the values flagged as required used instead.
                            if (filterModel.getSelectedValues().size() > 0) {
                                String tempQuery2 = "";
                                for (int j = 0; j < filterModel.getSelectedValues().size(); j++) {
                                    FilterValueModel filterValueModel = filterModel.getSelectedValues().get(j);
                                    if (!TextUtils.isEmpty(tempQuery2)) {
                                        tempQuery2 = tempQuery2 + " OR ";
                                    }
                                    String name = filterValueModel.getValue();
                                    tempQuery2 = tempQuery2 + filterValueModel.getId() + "==" + name;
                                }
                                tempQuery1 = tempQuery1 + tempQuery2;
                            } else if (filterModel.getValues() != null) {
                                String tempQuery2 = "";
                                for (int j = 0; j < filterModel.getValues().size(); j++) {
                                    FilterValueModel filterValueModel = filterModel.getValues().get(j);
                                    if (filterValueModel.isRequired()) {
                                        if (!TextUtils.isEmpty(tempQuery2)) {
                                            tempQuery2 = tempQuery2 + " OR ";
                                        }
                                        String name = filterValueModel.getValue();

                                        tempQuery2 = tempQuery2 + filterValueModel.getId() + "==" + name;
                                    }
                                }
                                tempQuery1 = tempQuery1 + tempQuery2;
                            }

                            // A filter whose count is above zero but yields no terms still appends
                            // an empty "()" group.
                            if (!TextUtils.isEmpty(query)) {
                                query = query + " AND ";
                            }
                            query = query + "(" + tempQuery1 + ")";
                        }
                    }
                }
            }
            // A non-empty query means at least one filter contributed, so the loader path is
            // taken. Any exception in this block is swallowed by the empty catch, including a null
            // catModel or app_details text that is not valid JSON. In that case no reply is sent.
            if (!TextUtils.isEmpty(query)) {
                try {
                    SharedPreferences myPrefs = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                    String coll_key = myPrefs.getString(mContext.getString(R.string.filters_collection_key), "");
                    // Restricts the filtered results to the current category. If the stored key is
                    // "coll" and the category id is "42", this appends " AND (coll ==42)". The key
                    // falls back to an empty string when it was never saved.
                    query = query + " AND " + "(" + coll_key + " ==" + catModel.getCategory_id() + ")";
                    // The "app_details" key holds JSON and is different from the "TAG" value held
                    // in the app_details variable.
                    String appDetails = dataObject.getString("app_details");
                    JSONObject mJsonObject = new JSONObject(appDetails);
                    ProductListLoader productListLoader = new ProductListLoader(mContext, mJsonObject, mContext.getString(R.string.source_screen_plp), app_details, tag, query);
                    productListLoader.load().a(AndroidSchedulers.mainThread()).b(Schedulers.b()).subscribe(new Observer<Bundle>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        // Each Bundle the loader emits is forwarded unchanged under the original
                        // what code.
                        @Override
                        public void onNext(Bundle data) {

                            try {
                                Message message = Message.obtain(null, what);
                                message.setData(data);
                                messanger.send(message);

                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            try {
                                Message message = Message.obtain(null, what);
                                Bundle respData = new Bundle();
                                // Marks the failure with status "no_api_call" so the receiver can
                                // tell it apart from other errors.
                                respData.putString(mContext.getString(R.string.status), "no_api_call");
                                respData.putString(mContext.getString(R.string.message), mContext.getString(R.string.no_prod_for_category));
                                respData.putBoolean("REQUEST_STATUS", false);

                                message.setData(respData);
                                messanger.send(message);


                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
                } catch (Exception e) {
                }
            } else {

                // Handle search is used only when the category has no id but does have a handle.
                if (catModel != null && TextUtils.isEmpty(catModel.getCategory_id()) && !TextUtils.isEmpty(catModel.getHandle())) {
                    ProductSearchRequest productSearchRequest = new ProductSearchRequest(CallbackExecutor.getExecutor(), SDKUtility.graphClient(), mContext, mContext.getString(R.string.source_screen_plp));
                    productSearchRequest.searchProducts(catModel.getHandle(), app_details, new PagedResultCallback<ArrayList<ProductModel>, String, Boolean, String>() {
                        @Override
                        public void onResponse(ArrayList<ProductModel> products, String app_details, Boolean canGoNext, String message) {
                            try {
                                Message message1 = Message.obtain(null, what);
                                Bundle data = new Bundle();
                                boolean showOutOfStockProducts = Utility.getInstance(mContext).showOutOfStockProducts(mContext.getString(R.string.show_out_of_stock_products_plp));
                                // products_end is the inverse of canGoNext. A false canGoNext
                                // marks the last page, so the receiver stops paging.
                                if (!canGoNext) {
                                    data.putBoolean("products_end", true);
                                } else {
                                    data.putBoolean("products_end", false);
                                }
                                data.putParcelableArrayList(mContext.getResources().getString(R.string.product_list), products);
                                data.putString("TAG", app_details);
                                // Only the handle-search reply carries a title, taken from the
                                // callback's message.
                                data.putString(mContext.getString(R.string.title), message);
                                data.putBoolean(mContext.getResources().getString(R.string.json_key_show_out_of_stock_products), showOutOfStockProducts);
                                data.putBoolean("REQUEST_STATUS", true);
                                message1.setData(data);
                                messanger.send(message1);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable t) {
                            try {
                                Message message1 = Message.obtain(null, what);
                                Bundle data = new Bundle();
                                data.putString(mContext.getString(R.string.message), mContext.getString(R.string.no_prod_for_category));
                                data.putBoolean("REQUEST_STATUS", false);
                                message1.setData(data);
                                messanger.send(message1);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    });
                } else {
                    // This branch also covers a null catModel, which then fails on
                    // getTagsForCategory outside any try.
                    ProductListFetcher productListFetcher = new ProductListFetcher(CallbackExecutor.getExecutor(), SDKUtility.graphClient(), mContext, mContext.getString(R.string.source_screen_plp));
                    productListFetcher.fetchProductsFiltered(categoryId, app_details, tag, catModel.getTagsForCategory(), new ProductListCallback<ArrayList<ProductModel>, String, Boolean>() {
                        @Override
                        public void onResponse(ArrayList<ProductModel> products, String app_details, Boolean canGoNext) {
                            try {
                                Message message1 = Message.obtain(null, what);
                                Bundle data = new Bundle();
                                boolean showOutOfStockProducts = Utility.getInstance(mContext).showOutOfStockProducts(mContext.getString(R.string.show_out_of_stock_products_plp));
                                if (!canGoNext) {
                                    data.putBoolean("products_end", true);
                                } else {
                                    data.putBoolean("products_end", false);
                                }
                                data.putParcelableArrayList(mContext.getResources().getString(R.string.product_list), products);
                                data.putString("TAG", app_details);
                                data.putBoolean(mContext.getResources().getString(R.string.json_key_show_out_of_stock_products), showOutOfStockProducts);
                                data.putBoolean("REQUEST_STATUS", true);
                                message1.setData(data);
                                messanger.send(message1);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable t) {
                            try {
                                Message message1 = Message.obtain(null, what);
                                Bundle data = new Bundle();
                                data.putString(mContext.getString(R.string.message), mContext.getString(R.string.no_prod_for_category));
                                data.putBoolean("REQUEST_STATUS", false);
                                message1.setData(data);
                                messanger.send(message1);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    });
                }
            }
        } else {
            // A request without a data Bundle is answered at once with REQUEST_STATUS false.
            try {
                Message message = Message.obtain(null, msg.what);
                Bundle respData = new Bundle();
                respData.putBoolean("REQUEST_STATUS", false);
                message.setData(respData);
                msg.replyTo.send(message);
            } catch (Exception e) {
                new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
            }
        }
    }


    /**
     * Replies with what 15 whatever the incoming what was. The status is true only when a shop URL
     * is known.
     */
    private void _handleMyAccountsRequest(Message msg) {
        try {
            Utility mUtility = Utility.getInstance(mContext);
            Message message = Message.obtain(null, 15);
            Bundle bundle = new Bundle();
            if (!TextUtils.isEmpty(mUtility.getShop_url())) {
                bundle.putBoolean("REQUEST_STATUS", true);
                bundle.putString("TAG", "https://" + mUtility.getShop_url() + "/account/");
                SharedPreferences myPrefs = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                // Account visibility defaults to true. A customer-account setting equal to the
                // "disabled" string, ignoring case, always hides it.
                boolean myAccountVisibility = myPrefs.getBoolean(mContext.getString(R.string.tag_my_account_show), true);
                String account_settings = Utility.getInstance(mContext).getCustomerAccountSettings();
                if (!TextUtils.isEmpty(account_settings) && account_settings.equalsIgnoreCase(mContext.getString(R.string.disabled))) {
                    myAccountVisibility = false;
                }
                bundle.putBoolean(mContext.getString(R.string.tag_my_account_show), myAccountVisibility);
            } else {
                bundle.putBoolean("REQUEST_STATUS", false);
            }
            message.setData(bundle);
            msg.replyTo.send(message);
        } catch (Exception e) {
            new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Serves wishlist requests selected by the "TAG" string. A missing TAG throws, and the
     * exception goes to ErrorReporter.
     */
    private void _handleWishListRequest(Message msg) {
        try {
            Bundle paramsBundle = msg.getData();
            if (paramsBundle != null) {
                String wishListTag = paramsBundle.getString("TAG");
                // The add tag toggles the item. A product not in the list is stored in the
                // database and the in-memory list. Otherwise it is removed from both.
                if (wishListTag.equalsIgnoreCase(mContext.getString(R.string.add))) {
                    ProductModel wlProductModel = paramsBundle.getParcelable(mContext.getResources().getString(R.string.wish_list));
                    int wlIndex = appDataHandler.indexOfWishListItem(wlProductModel);
                    CartHelper cartHelper = new CartHelper(mContext);
                    if (wlIndex == -1) {
                        cartHelper.addToWishList(wlProductModel.getProduct_id(), wlProductModel.getJsonObject());
                        WishListItem newWishListItem = new WishListItem();
                        newWishListItem.setProduct(wlProductModel);
                        newWishListItem.setIsAvailable_onStore(true);
                        appDataHandler.addWishListItem(newWishListItem);
                        // Assumes the product has at least one variant, and the first one is used.
                        Variant tempVar = wlProductModel.getVariantList().get(0);
                        PlobalFunctions mPlobalFunctions = PlobalFunctions.getInstance(mContext.getApplicationContext());
                        float newPrice = tempVar.getPrice();
                        String prodId = wlProductModel.getProduct_id() + "_" + (mPlobalFunctions.formatCurrency((newPrice <= 0 ? tempVar.getOriginal_price() : newPrice) + ""));
                        String cartKey = prodId + "_1";
                        // Analytics failures on add are caught here so the reply below is still
                        // sent.
                        try {
                            Variant selectedVariant = wlProductModel.getVariantList().get(0);
                            sendCleverTapWishlistAddAnalytics(paramsBundle, wlProductModel, selectedVariant, mContext.getString(R.string.tag_clever_tap_favourite_added), msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        cartHelper.removeFromWishList(wlProductModel.getProduct_id());
                        appDataHandler.removeWishListItem(wlIndex);
                        boolean send_remove_from_cart = true;
                        // Removal analytics are sent unless the request explicitly passes false.
                        if (paramsBundle.containsKey(mContext.getString(R.string.send_remove_from_cart_analytics))) {
                            send_remove_from_cart = paramsBundle.getBoolean(mContext.getString(R.string.send_remove_from_cart_analytics));
                        }
                        // Unlike the add path, an exception here skips the reply and goes to
                        // ErrorReporter.
                        if (send_remove_from_cart) {
                            Variant selectedVariant = wlProductModel.getVariantList().get(0);
                            sendCleverTapWishlistAddAnalytics(paramsBundle, wlProductModel, selectedVariant, mContext.getString(R.string.tag_clever_tap_favourite_removed), msg);
                        }
                    }
                    // Replies with what 10. "ID" is the index found before the change, so it is -1
                    // after an add and the former position after a removal.
                    Message mMessanger = Message.obtain(null, 10);
                    Bundle wlBundle = new Bundle();
                    wlBundle.putBoolean("REQUEST_STATUS", true);
                    wlBundle.putInt("ID", wlIndex);
                    // Adapter and product positions are echoed back only when the request supplied
                    // them, so the receiver can update the right row.
                    if(paramsBundle.containsKey("adapter_position")) {
                        int adapterPosition = paramsBundle.getInt("adapter_position");
                        wlBundle.putInt("adapter_position", adapterPosition);
                    }
                    if(paramsBundle.containsKey("product_position")) {
                        int productPosition = paramsBundle.getInt("product_position");
                        wlBundle.putInt("product_position", productPosition);
                    }
                    boolean showOutOfStockProducts = Utility.getInstance(mContext).showOutOfStockProducts(mContext.getString(R.string.show_out_of_stock_products_account));
                    wlBundle.putBoolean(mContext.getString(R.string.json_key_show_out_of_stock_products), showOutOfStockProducts);
                    mMessanger.setData(wlBundle);
                    msg.replyTo.send(mMessanger);
                } else if (wishListTag.equalsIgnoreCase(mContext.getString(R.string.add_all))) {
                } else if (wishListTag.equalsIgnoreCase(mContext.getString(R.string.clear_list))) {
                    // Clears the database copy and the in-memory copy together so they stay in
                    // step. No reply is sent for this tag.
                    CartHelper cartHelper = new CartHelper(mContext);
                    cartHelper.clearWishList();
                    appDataHandler.clearWishList();

                } else if (wishListTag.equalsIgnoreCase(mContext.getString(R.string.list))) {
                    CartHelper cartHelper = new CartHelper(mContext);
                    // Refreshes the customer id from the database before reading the in-memory
                    // list.
                    long customerId = cartHelper.getCustomerId();
                    appDataHandler.setCustomerId(customerId);
                    ArrayList<WishListItem> wishListItems = appDataHandler.getWishListItems();
                    // A non-empty list is answered by WishListResponder under the original what.
                    // An empty list gets an immediate what-10 reply with status true and no items.
                    if (wishListItems.size() > 0) {
                        WishListResponder responder = new WishListResponder(msg.what, msg.replyTo, mContext, wishListItems);
                        responder.respond();
                    } else {
                        boolean showOutOfStockProducts = Utility.getInstance(mContext).showOutOfStockProducts(mContext.getString(R.string.show_out_of_stock_products_account));
                        Message mMessanger = Message.obtain(null, 10);
                        Bundle aBundle = new Bundle();
                        aBundle.putBoolean("REQUEST_STATUS", true);
                        aBundle.putBoolean(mContext.getString(R.string.json_key_show_out_of_stock_products), showOutOfStockProducts);
                        mMessanger.setData(aBundle);
                        msg.replyTo.send(mMessanger);
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }

    }


    /**
     * Sets the fixed library flags and loads stored state. It then restores a cached shop
     * response, if any, before confirming with REQUEST_STATUS true.
     */
    private void initLibData(Message msg) {
        AppConfig.clientBasicInfo.setIs_myaccount_webview(true);
        AppConfig.clientBasicInfo.setIs_dependant_product_options(true);
        initFromDatabase();

        try {
            SharedPreferences myPrefs = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);

            String saved_app_data = myPrefs.getString("SHOP_RESPONSE", "");
            // An empty value means no shop response was saved, so shop details are left untouched.
            if(!TextUtils.isEmpty(saved_app_data)){
                PlobalFunctions.getInstance(mContext).saveShopDetails(saved_app_data);
            }

            Message message = Message.obtain(null, msg.what);
            Bundle respData = new Bundle();
            respData.putBoolean("REQUEST_STATUS", true);
            message.setData(respData);
            msg.replyTo.send(message);
        } catch (Exception e) {
            new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Copies the customer id and shop domain from the database into the CartManager. Handlers can
     * then read them without a database call.
     */
    private void initFromDatabase() {
        CartHelper cartHelper = new CartHelper(mContext);

        long customerId = cartHelper.getCustomerId();
        appDataHandler.setCustomerId(customerId);

        String domain = cartHelper.getShopDomain();
        appDataHandler.setShopDomain(domain);
    }

    /**
     * Acts only on the clear_list tag and replies with what 9. Other tags get no reply.
     */
    private void _handleCompleteCheckoutRequest(Message msg) {
        try {
            Bundle paramsBundle = msg.getData();
            if (paramsBundle != null) {
                String checkoutTag = paramsBundle.getString("TAG");
                PlobalFunctions.getInstance(mContext.getApplicationContext());
                if (checkoutTag.equalsIgnoreCase(mContext.getString(R.string.clear_list))) {
                    boolean result = true;
                    Bundle aBundle = new Bundle();
                    // is_from_buy_now defaults to true when the key is absent.
                    boolean is_from_buy_now = true;
                    if(paramsBundle.containsKey(mContext.getString(R.string.tag_is_from_buy_now))){
                        is_from_buy_now = paramsBundle.getBoolean(mContext.getString(R.string.tag_is_from_buy_now));
                    }
                    CartHelper cartHelper = new CartHelper(mContext);
                    // For a regular cart checkout, the cart and checkout are cleared only when
                    // checkout data exists. Otherwise the reply reports false.
                    if(!is_from_buy_now) {
                        boolean cartAvailable = cartHelper.hasCheckoutData();
                        if (cartAvailable) {
                            appDataHandler.clearCart();
                            SDKUtility util = SDKUtility.getInstance(mContext);
                            util.clearCheckOut();
                        } else {
                            result = false;
                        }
                    } else {
                        // A buy-now checkout never touched the cart, so only the checkout is
                        // cleared and the result stays true.
                        SDKUtility util = SDKUtility.getInstance(mContext);
                        util.clearCheckOut();
                    }
                    Message mMessanger = Message.obtain(null, 9);
                    aBundle.putBoolean("REQUEST_STATUS", result);
                    mMessanger.setData(aBundle);
                    msg.replyTo.send(mMessanger);
                }
            }
        } catch (Exception e) {
            new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }


}
