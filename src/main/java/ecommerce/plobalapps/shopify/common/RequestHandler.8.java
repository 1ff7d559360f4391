package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import ecommerce.plobalapps.shopify.AppResources;
import ecommerce.plobalapps.shopify.buy3.model.Shop;
import ecommerce.plobalapps.shopify.service.CustomCollectionTask;
import ecommerce.plobalapps.shopify.service.HomeProductTask;
import ecommerce.plobalapps.shopify.service.PagesTask;
import ecommerce.plobalapps.shopify.service.PolicyTask;
import ecommerce.plobalapps.shopify.service.SmartCollectionTask;
import ecommerce.plobalapps.shopify.checkout.CheckoutFetcher;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.network.ConnectionChecker;
import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.ErrorReporter;
import privaza.android.baselib.utils.Logger;
import privaza.android.baselib.model.OrderDetailsItemModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

/**
 * Every handler answers through msg.replyTo with a Bundle holding REQUEST_STATUS and often TAG.
 * Exceptions are reported through ErrorReporter, never rethrown, so a failure can leave the sender
 * with no reply.
 */
public class RequestHandler implements Config {

    private static final String TAG = RequestHandler.class.getSimpleName();

    private Context mContext = null;
    private CartManager appDataHandler;

    private void handleOrderDetailRequest(Message msg) {
        try {
            Bundle data = msg.getData();
            if (data != null) //有数据
            {
                // A successful reply always has what 27, whatever the request's what was. The
                // empty-data reply below uses the request's what.
                Message mObjMessage = Message.obtain(null, 27);
                data.getString("TAG");
                try {
                    ArrayList<ShoppingCartItem> cartItems = appDataHandler.getCartItems();
                    ArrayList<OrderDetailsItemModel> orderDetailList = new ArrayList<>();
                    orderDetailList.clear();
                    OrderDetailsItemModel orderDetailsItemModel = new OrderDetailsItemModel();
                    OrderDetailsItemModel orderDetailsItemModel_discount = new OrderDetailsItemModel();
                    orderDetailsItemModel.setName(mContext.getString(AppResources.StringIds.sub_total_text));
                    orderDetailsItemModel_discount.setName(mContext.getString(AppResources.StringIds.discount));
                    // isAdd marks the discount row as subtracted and the sub total row as added.
                    orderDetailsItemModel_discount.setIsAdd(false);
                    orderDetailsItemModel.setIsAdd(true);

                    if (cartItems != null && cartItems.size() > 0) {
                        float total_price = 0;
                        float compare_total = 0;
                        Utility utility = Utility.getInstance(mContext);

                        for (int i = 0; i < cartItems.size(); i++) {
                            try {
                                ShoppingCartItem item = cartItems.get(i);
                                Variant tempVariant1 = item.getProduct().getVariantList().get(item.getVariantIndex());
                                Variant selected_Variant = utility.getVariantByVariantId(item.getVariant_id(), item.getProduct().getVariantList());
                                float temp_price = selected_Variant.getPrice();
                                // An exception for one item skips only that item: it is added to
                                // neither total and the loop goes on with the next.
                                total_price = total_price + (temp_price * item.getQuantity());
                                float temp_compare_price = selected_Variant.getOriginal_price();
                                // The compare-at price counts only when it is above the actual
                                // price, so compare_total never falls below total_price. Example:
                                // price 8, compare-at 10, quantity 2 gives total 16, compare 20,
                                // sub total 20, discount 4.
                                if (temp_compare_price > 0 && temp_compare_price > temp_price) {
                                    float discount_price = temp_compare_price;
                                    compare_total = compare_total + (discount_price * item.getQuantity());
                                } else {
                                    compare_total = compare_total + (temp_price * item.getQuantity());
                                }
                            } catch (Exception e) {
                                data.putBoolean("REQUEST_STATUS", false);
                                e.printStackTrace();
                                new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
                            }
                        }

                        // the subtotal uses the compare-at prices, the discount is their difference to the actual prices
                        float discount_amount = compare_total > total_price ? compare_total - total_price : 0;
                        if (compare_total > total_price)
                            orderDetailsItemModel.setAmount(compare_total);
                        else
                            orderDetailsItemModel.setAmount(total_price);
                        orderDetailsItemModel_discount.setAmount(discount_amount);
                        orderDetailList.add(orderDetailsItemModel);
                        orderDetailList.add(orderDetailsItemModel_discount);
                    }
                    else //cart items are null or empty
                    {
                        // An empty or missing cart still replies with both rows, each with amount
                        // 0.
                        orderDetailsItemModel.setAmount(0);
                        orderDetailsItemModel_discount.setAmount(0);
                        orderDetailList.add(orderDetailsItemModel);
                        orderDetailList.add(orderDetailsItemModel_discount);

                    }

                    // The reply reuses the request Bundle, so any keys the sender put in it go
                    // back with the list.
                    data.putParcelableArrayList(mContext.getString(AppResources.StringIds.list), orderDetailList);
                    // TAG carries the key under which the list was stored.
                    data.putString("TAG", mContext.getString(AppResources.StringIds.list));
                    data.putBoolean("REQUEST_STATUS", true);
                    mObjMessage.setData(data);

                    msg.replyTo.send(mObjMessage);

                } catch (Exception ex) {
                    new ErrorReporter(mContext, ex, AppConfig.clientBasicInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();

                }
            } else//没有任何数据
            {
                try {
                    Message mObjMessage = Message.obtain(null, msg.what);
                    Bundle mObjBundle = new Bundle();
                    mObjBundle.putBoolean("REQUEST_STATUS", false);
                    mObjMessage.setData(mObjBundle);
                    msg.replyTo.send(mObjMessage);
                } catch (Exception ex) {
                    new ErrorReporter(mContext, ex, AppConfig.clientBasicInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
                }
            }
        } catch (Exception e) {
            new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }


    private void handleContactUsRequest(Message msg) {
        try {


            SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
            // The contact details come from the cached shop JSON. Without a cache the shop is
            // fetched instead, and that reply only carries REQUEST_STATUS, not the contact data.
            String shop = sharedPreferences.getString("SHOP_RESPONSE", "");
            if (!TextUtils.isEmpty(shop)) {
                Message returnObj = Message.obtain(null, msg.what);
                Bundle mObjBundle = new Bundle();
                try {

                    JSONObject jshop = new JSONObject(shop).getJSONObject("shop");
                    String phone = (!jshop.isNull("phone")) ? (jshop.getString("phone")) : "";
                    String address = "";
                    if (!jshop.isNull("address1")) {
                        // Fields are joined with "<br>", and zip follows city after a space.
                        // Example: address1 A, city B, zip Z, country C gives "A<br>B Z<br>C".
                        // Without address1 the text starts with "<br>".
                        address += jshop.getString("address1");
                    }

                    if (!jshop.isNull("city")) {
                        address += "<br>" + jshop.getString("city");
                    }

                    if (!jshop.isNull("zip")) {
                        address += " " + jshop.getString("zip");
                    }

                    if (!jshop.isNull("province")) {
                        address += "<br>" + jshop.getString("province");
                    }

                    if (!jshop.isNull("country_name")) {
                        address += "<br>" + jshop.getString("country_name");
                    }
                    // The JSON keys are string resources, and empty address or phone values are
                    // left out, so TAG may be "{}".
                    JSONObject jData = new JSONObject();
                    if (!TextUtils.isEmpty(address)) {
                        jData.put(mContext.getResources().getString(AppResources.StringIds.contact_address), address);
                    }

                    if (!TextUtils.isEmpty(phone)) {
                        jData.put(mContext.getResources().getString(AppResources.StringIds.contact_number), phone);
                    }

                    mObjBundle.putBoolean("REQUEST_STATUS", true);
                    mObjBundle.putString("TAG", jData.toString());
                } catch (Exception ex) {
                    // A parse failure still sends a reply, with status false.
                    mObjBundle.putBoolean("REQUEST_STATUS", false);
                    new ErrorReporter(mContext, ex, AppConfig.clientBasicInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
                }
                returnObj.setData(mObjBundle);
                msg.replyTo.send(returnObj); //返回缓存数据
            } else {

                _handleShopRequest(msg);

            }
        } catch (Exception ex) {
            new ErrorReporter(mContext, ex, AppConfig.clientBasicInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }


    public void _handleCustomCollectionWithCategoryRequest(Message msg)
    {
        Logger.log(TAG, "CUSTOM_COLLECTION_REQUEST");
        // The task replies to msg.replyTo using the request's what.
        CustomCollectionTask smartCollectionTask = new CustomCollectionTask(msg.what, msg.replyTo, mContext);
        smartCollectionTask.start();
    }

    public void _handleSmartCollectionWithCategoryRequest(Message msg) {
        Logger.log(TAG, "SMART_COLLECTION_REQUEST");

        SmartCollectionTask smartCollectionTask = new SmartCollectionTask(msg.what, msg.replyTo, mContext);
        smartCollectionTask.start();
    }


    private void _handleShopRequest(final Message msg) {
        // With no network the reply is an immediate REQUEST_STATUS false, with no fetch.
        if (ConnectionChecker.getInstance(mContext).isNetworkAvailable()) {

            // The Looper recycles a Message once its handler returns, so what and replyTo are
            // copied here before the fetch completes asynchronously.
            final int mResponseId = msg.what;
            final Messenger mReplyTo = msg.replyTo;
            final SDKUtility sdkUtility = SDKUtility.getInstance(mContext);
            CheckoutFetcher mCheckoutFetcher = new CheckoutFetcher(SDKUtility.graphClient());
            // Results are delivered on the main thread. Send failures in the callbacks are
            // swallowed without a report.
            mCheckoutFetcher.fetchCheckout().b().a(AndroidSchedulers.mainThread()).a(new Observer<Shop>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Shop shop) {
                    // The shop is stored before the reply goes out, so a receiver reacting to
                    // REQUEST_STATUS true can already read it; the reply itself carries no shop
                    // data.
                    sdkUtility.setShop(shop);
                    try {
                        Message returnObj = Message.obtain(null, mResponseId);
                        Bundle mObjBundle = new Bundle();
                        mObjBundle.putBoolean("REQUEST_STATUS", true);
                        returnObj.setData(mObjBundle);
                        mReplyTo.send(returnObj);
                    } catch (Exception ex) {

                    }
                }

                @Override
                public void onError(Throwable e) {
                    try {
                        Message returnObj = Message.obtain(null, mResponseId);
                        Bundle mObjBundle = new Bundle();
                        mObjBundle.putBoolean("REQUEST_STATUS", false);
                        returnObj.setData(mObjBundle);
                        mReplyTo.send(returnObj);
                    } catch (Exception ex) {

                    }
                }

                @Override
                public void onComplete() {

                }
            });
        } else {

            try {
                Message returnObj = Message.obtain(null, msg.what);
                Bundle mObjBundle = new Bundle();
                mObjBundle.putBoolean("REQUEST_STATUS", false);
                returnObj.setData(mObjBundle);
                msg.replyTo.send(returnObj);
            } catch (Exception ex) {
                new ErrorReporter(mContext, ex, AppConfig.clientBasicInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
            }
        }
    }


    private void _handlePolicyRequest(Message msg) {
        Message returnObj;
        String policy_response;
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        policy_response = sharedPreferences.getString("POLICIES_RESPONSE", "");
        try {
            if (!TextUtils.isEmpty(policy_response)) {
                // The result is discarded; the parse only makes sure the cache is a JSON array.
                // Invalid JSON throws to the outer catch, which sends no reply and does not start
                // PolicyTask.
                new JSONArray(policy_response);
                returnObj = Message.obtain(null, 38);
                Bundle mObjBundle = new Bundle();
                try {
                    // The page container value "policies" lets the receiver tell this reply apart
                    // from the pages reply, which sends "pages".
                    mObjBundle.putString(mContext.getResources().getString(AppResources.StringIds.bundle_page_container), "policies");
                    mObjBundle.putBoolean("REQUEST_STATUS", true);
                    mObjBundle.putString("TAG", policy_response);
                    returnObj.setData(mObjBundle);
                    msg.replyTo.send(returnObj);
                    // The cached policies are sent first, then PolicyTask fetches fresh ones for
                    // the same replyTo, so the receiver may get a second reply.
                    PolicyTask policyTask = new PolicyTask(msg.replyTo, mContext);// 获取最新policy
                    policyTask.start();
                } catch (Exception ex) {
                    // If the first send failed this retries it with status false. A second failure
                    // goes to the outer catch.
                    mObjBundle.putBoolean("REQUEST_STATUS", false);
                    new ErrorReporter(mContext, ex, AppConfig.clientBasicInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
                    returnObj.setData(mObjBundle);
                    msg.replyTo.send(returnObj);
                }
            } else {

                PolicyTask policyTask = new PolicyTask(msg.replyTo, mContext);// 获取最新policy
                policyTask.start();
            }
        } catch (Exception ex) {

            new ErrorReporter(mContext, ex, AppConfig.clientBasicInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }

    }


    private void _handlePagesRequest(final Message msg) {
        Message returnObj;
        String page_resp;
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        page_resp = sharedPreferences.getString("PAGE_RESPONSE", "");
        try {
            if (!TextUtils.isEmpty(page_resp)) {
                JSONArray pageArray = new JSONArray(page_resp);
                returnObj = Message.obtain(null, 11);
                Bundle mObjBundle = new Bundle();
                // A cached empty array replies with status false; the fresh fetch below still
                // runs.
                if (pageArray.length() > 0) {
                    try {
                        mObjBundle.putString(mContext.getResources().getString(AppResources.StringIds.bundle_page_container), "pages");
                        mObjBundle.putBoolean("REQUEST_STATUS", true);
                        mObjBundle.putString("TAG", pageArray.toString());
                        returnObj.setData(mObjBundle);
                        msg.replyTo.send(returnObj);
                    } catch (Exception ex) {
                        mObjBundle.putBoolean("REQUEST_STATUS", false);
                        new ErrorReporter(mContext, ex, AppConfig.clientBasicInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
                        returnObj.setData(mObjBundle);
                        msg.replyTo.send(returnObj);
                    }
                } else {
                    mObjBundle.putBoolean("REQUEST_STATUS", false);
                    returnObj.setData(mObjBundle);
                    msg.replyTo.send(returnObj);
                }
            }

            // This fetch runs whether or not a cached reply was sent above, so a receiver with a
            // cache gets two replies with what 11: the cached one, then the fresh one. Invalid
            // cached JSON throws at the parse above and skips this fetch and any reply.
            final Messenger replyTo = msg.replyTo;
            PagesTask pagesTask = new PagesTask(mContext); //   开始获取page
            pagesTask.fetch().
                    a(AndroidSchedulers.mainThread()).
                    b(io.b.h.a_2.c()).
                    a(new Observer<Bundle>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Bundle d) {
                            try {
                                Message returnObj = Message.obtain(null, 11);
                                // The task's Bundle is forwarded unchanged, so it must already
                                // hold REQUEST_STATUS and TAG.
                                returnObj.setData(d);
                                replyTo.send(returnObj);
                            } catch (Exception ex) {

                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            try {
                                Message returnObj = Message.obtain(null, 11);
                                Bundle mObjBundle = new Bundle();
                                mObjBundle.putBoolean("REQUEST_STATUS", false);
                                returnObj.setData(mObjBundle);
                                replyTo.send(returnObj);
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception ex) {
            new ErrorReporter(mContext, ex, AppConfig.clientBasicInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }


    /**
     * Handles the home products request: starts a HomeProductTask for the next page of the featured
     * collection, which replies to the sender of the message.
     *
     * @param msg request message; its data holds the current page under "TAG" and the products loaded so far
     */
    private void _handleHomeProductRequest(final Message msg) {

        try {
            final Bundle mObjBundle = msg.getData();
            // Null data sends no reply at all.
            if (mObjBundle != null) {
                mObjBundle.getBoolean(mContext.getString(AppResources.StringIds.tag_featured_products), true);
                SharedPreferences mSharedPref = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                String firstCollectionId = mSharedPref.getString(mContext.getString(AppResources.StringIds.tag_feature_collection_id), "");
                String firstCollectionSortType = mSharedPref.getString(mContext.getString(AppResources.StringIds.tag_feature_collection_sort_type), "");
                // TAG is the last loaded page number. Missing or empty means 0, and a non-numeric
                // value throws, is reported, and starts no task.
                String mTag = mObjBundle.getString("TAG");
                int mCurrentPage = 0;
                if (!TextUtils.isEmpty(mTag))
                    mCurrentPage = Integer.parseInt(mTag);

                int nextPage = mCurrentPage + 1;
                String cursor = "";
                // Only later pages use a cursor: the one of the last loaded product. Example: TAG
                // "2" gives page 3 after the last product's cursor, while TAG empty gives page 1
                // with an empty cursor.
                if (mObjBundle.containsKey(mContext.getString(AppResources.StringIds.list)) && nextPage > 1) {
                    ArrayList<ProductModel> products = (ArrayList<ProductModel>) mObjBundle.getSerializable(mContext.getString(AppResources.StringIds.list));
                    if (products != null && products.size() > 0)
                        cursor = products.get(products.size() - 1).getCursor();
                }

                // The source screen travels in the Bundle handed to the task.
                mObjBundle.putString(mContext.getString(AppResources.StringIds.tag_analytics_macro_source_screen), mContext.getString(AppResources.StringIds.source_screen_home));
                final HomeProductTask mHomeProductTask = new HomeProductTask(msg.what, msg.replyTo, mContext, firstCollectionId,
                        cursor, String.valueOf(nextPage), mObjBundle, firstCollectionSortType);
                mHomeProductTask.start(); // 获取数据
            }
        } catch (Exception e) {
            new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }

    }

    private void _handleCategoryTopBannerRequest(Message msg) {

        // Both branches reply REQUEST_STATUS false with the request's what; no banner data is
        // sent.
        if (msg.getData() != null) {

            try {
                Message returnObj = Message.obtain(null, msg.what);
                Bundle mObjBundle = new Bundle();
                mObjBundle.putBoolean("REQUEST_STATUS", false);
                returnObj.setData(mObjBundle);
                msg.replyTo.send(returnObj);

            } catch (Exception ex) {
                new ErrorReporter(mContext, ex, AppConfig.clientBasicInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
            }

        } else {

            try {
                Message returnObj = Message.obtain(null, msg.what);
                Bundle mObjBundle = new Bundle();
                mObjBundle.putBoolean("REQUEST_STATUS", false);
                returnObj.setData(mObjBundle);
                msg.replyTo.send(returnObj);

            } catch (Exception ex) {
                new ErrorReporter(mContext, ex, AppConfig.clientBasicInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
            }
        }
    }


}
