package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.database.CartHelper;
import ecommerce.plobalapps.shopify.service.AdminLauncher;
import ecommerce.plobalapps.shopify.service.CartValidationTask;
import ecommerce.plobalapps.shopify.service.CustomerAccountTask;
import ecommerce.plobalapps.shopify.service.ProductDetailsLoader;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import org.json.JSONObject;

import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.ErrorReporter;
import privaza.android.baselib.utils.PlobalFunctions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

public class RequestHandler implements Config{

    private Context mContext = null;
    private CartManager appDataHandler;


    private void _handleCartRequest(final Message msg) {
        boolean REQUEST_STATUS = false;
        try {
            Bundle reqBundle = msg.getData();
            if (reqBundle != null) {
                String TAG = reqBundle.getString("TAG");

                PlobalFunctions functions = PlobalFunctions.getInstance(mContext.getApplicationContext());
                Utility utility = Utility.getInstance(mContext);
                if (TAG.equalsIgnoreCase(mContext.getString(R.string.add))) {
                    Bundle resultBundle = new Bundle();
                    ShoppingCartItem item = reqBundle.getParcelable(mContext.getResources().getString(R.string.cart_item));

                    CartHelper cart_helper = new CartHelper(mContext);

                    int qty = item.getQuantity() > 1 ? item.getQuantity() : 1;
                    String message = cart_helper.addToCart(item, qty);


                    if (!message.equalsIgnoreCase(mContext.getString(R.string.no_quantity))) {
                        Variant var = utility.getVariantByVariantId(item.getVariant_id(), item.getProduct().getVariantList());
                        float price = var.getPrice();
                        functions.formatPrice("" + (price <= 0 ? var.getOriginal_price() : price));
                        REQUEST_STATUS = true;
                        try {

                            sendCleverTapAddToCartAnalytics(msg, reqBundle, item, var);
                        } catch (Exception e) {

                            new ErrorReporter(
                                    mContext,
                                    e,
                                    AppConfig.clientBasicInfo.getApp_id(),
                                    "",
                                    this.getClass().getSimpleName()
                            ).execute();
                        }

                        if (reqBundle.containsKey("adapter_position")) {
                            resultBundle.putInt("adapter_position", reqBundle.getInt("adapter_position"));
                        }
                        if (reqBundle.containsKey("product_position")) {
                            resultBundle.putInt("product_position", reqBundle.getInt("product_position"));
                        }

                        appDataHandler.updateCartItem(item);
                        resultBundle.putParcelable(mContext.getResources().getString(R.string.cart_item), item);
                        Intent intent = new Intent("cart_update_broadcast");
                        // send local broadcast
                        LocalBroadcastManager.getInstance(mContext).a(intent);
                    }
                    resultBundle.putString("TAG", mContext.getResources().getString(R.string.add));
                    resultBundle.putString(mContext.getResources().getString(R.string.add), message);
                    Message resultMsg = Message.obtain(null, 9);
                    resultBundle.putBoolean("REQUEST_STATUS", REQUEST_STATUS);
                    resultMsg.setData(resultBundle);
                    msg.replyTo.send(resultMsg);
                } else if (TAG.equalsIgnoreCase(mContext.getString(R.string.list))) {
                    Bundle resultBundle;
                    CartHelper cart_helper = new CartHelper(mContext);
                    appDataHandler.setCartItems(cart_helper.loadCartItems());
                    ArrayList<ShoppingCartItem> cart_items = appDataHandler.getCartItems();
                    if (cart_items != null && cart_items.size() > 0) {
                        HashSet<String> products_ids = new HashSet<>();
                        for (int i = 0; i < cart_items.size(); i++) {
                            products_ids.add(cart_items.get(i).getProduct().getProduct_id());
                        }
                        String productIds = TextUtils.join(",", products_ids);
                        new ProductDetailsLoader(msg.what, msg.replyTo, mContext, productIds).load();

                    } else {
                        resultBundle = new Bundle();
                        Message resultMsg = Message.obtain(null, msg.what);
                        resultBundle.putString("TAG", mContext.getString(R.string.list));
                        resultBundle.putBoolean("REQUEST_STATUS",
                                REQUEST_STATUS);
                        resultBundle.putString("TAG", "list");
                        resultMsg.setData(resultBundle);
                        try {
                            msg.replyTo.send(resultMsg);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            new ErrorReporter(
                                    mContext,
                                    e,
                                    AppConfig.clientBasicInfo.getApp_id(),
                                    "",
                                    this.getClass().getSimpleName()
                            ).execute();
                        }

                    }
                } else if (TAG.equalsIgnoreCase(mContext.getString(R.string.tag_update))) {
                    Bundle updateResultBundle = new Bundle();
                    ShoppingCartItem item = reqBundle.getParcelable(mContext.getResources().getString(R.string.cart_item));
                    CartHelper cart_helper = new CartHelper(mContext);

                    int old_qty = item.getQuantity();
                    int newQty = reqBundle.getInt("ID");
                    int diff = newQty - old_qty;
                    String update_message = cart_helper.updateQuantity(item, newQty);
                    if (!update_message.equalsIgnoreCase(mContext.getString(R.string.no_quantity))) {
                        REQUEST_STATUS = true;
                        appDataHandler.updateCartItem(item);
                        Variant var = utility.getVariantByVariantId(item.getVariant_id(), item.getProduct().getVariantList());
                        float price = var.getPrice();
                        String price_new = functions.formatPrice("" + (price <= 0 ? var.getOriginal_price() : price));
                        String sku = item.getProduct().getProduct_id() + "_" + price_new + "_" + diff;


                        sendCleverTapEditCartAnalytics(item, old_qty, newQty);
                        //Adding the updated product position in cart screen to bundle
                        if (reqBundle.containsKey("adapter_position")) {
                            updateResultBundle.putInt("adapter_position", reqBundle.getInt("adapter_position"));
                        }
                        if (reqBundle.containsKey("product_position")) {
                            updateResultBundle.putInt("product_position", reqBundle.getInt("product_position"));
                        }
                        Intent intent = new Intent("cart_update_broadcast");
                        // send local broadcast
                        LocalBroadcastManager.getInstance(mContext).a(intent);
                    }
                    updateResultBundle.putString("TAG", mContext.getString(R.string.tag_update));
                    updateResultBundle.putString(mContext.getString(R.string.tag_update), update_message);
                    Message resultMsg = Message.obtain(null, 9);
                    updateResultBundle.putBoolean("REQUEST_STATUS", REQUEST_STATUS);
                    resultMsg.setData(updateResultBundle);
                    msg.replyTo.send(resultMsg);
                    handleOrderDetailRequest(msg);
                } else if (TAG.equalsIgnoreCase(mContext.getString(R.string.add_all))) {
                    // add_all requests are ignored
                } else if (TAG.equalsIgnoreCase(mContext.getString(R.string.clear_list))) {
                    boolean REQUEST_STATUS2 = true;
                    Bundle resultBundle = new Bundle();
                    CartHelper cartHelper = new CartHelper(mContext);

                    // the cart is cleared only when the request says it is not a buy-now flow
                    boolean fromBuyNow = true;
                    if (reqBundle.containsKey(mContext.getString(R.string.tag_is_from_buy_now))) {
                        fromBuyNow = reqBundle.getBoolean(mContext.getString(R.string.tag_is_from_buy_now));
                    }
                    if (!fromBuyNow) {
                        if (cartHelper.clearCart()) {
                            appDataHandler.clearCart();
                        } else {
                            REQUEST_STATUS2 = false;
                        }
                    }
                    Message resultMsg = Message.obtain(null, 9);
                    resultBundle.putBoolean("REQUEST_STATUS", REQUEST_STATUS2);
                    resultMsg.setData(resultBundle);
                    msg.replyTo.send(resultMsg);
                } else if (TAG.equalsIgnoreCase(mContext.getString(R.string.delete))) {
                    Bundle resultBundle = new Bundle();
                    ShoppingCartItem item = reqBundle.getParcelable(mContext.getResources().getString(R.string.cart_item));
                    CartHelper cart_helper = new CartHelper(mContext);

                    int pos = appDataHandler.getCartItemPosition(item);
                    if (pos != -1) {
                        Variant var = utility.getVariantByVariantId(item.getVariant_id(), item.getProduct().getVariantList());
                        cart_helper.removeFromCart(item.getProduct().getProduct_id(), item.getVariant_id());
                        appDataHandler.removeCartItem(pos);
                        resultBundle.putInt("ID", pos);

                        REQUEST_STATUS = true;
                        float price = var.getPrice();
                        String priceString = functions.formatPrice("" + (price <= 0 ? var.getOriginal_price() : price));
                        try {
                            if (reqBundle.containsKey("adapter_position")) {
                                resultBundle.putInt("adapter_position", reqBundle.getInt("adapter_position"));
                            }
                            if (reqBundle.containsKey("product_position")) {
                                resultBundle.putInt("product_position", reqBundle.getInt("product_position"));
                            }

                            sendCleverTapRemoveCartAnalytics(reqBundle, item);
                            Intent intent = new Intent("cart_update_broadcast");
                            // send local broadcast
                            LocalBroadcastManager.getInstance(mContext).a(intent);
                        } catch (Exception e) {

                            new ErrorReporter(
                                    mContext,
                                    e,
                                    AppConfig.clientBasicInfo.getApp_id(),
                                    "",
                                    this.getClass().getSimpleName()
                            ).execute();
                        }

                    }
                    Message resultMsg = Message.obtain(null, 9);
                    resultBundle.putString("TAG", mContext.getResources().getString(R.string.delete));
                    resultBundle.putBoolean("REQUEST_STATUS", REQUEST_STATUS);
                    resultMsg.setData(resultBundle);
                    msg.replyTo.send(resultMsg);
                    handleOrderDetailRequest(msg);
                }
            }
        } catch (Exception e) {

            new ErrorReporter(
                    mContext,
                    e,
                    AppConfig.clientBasicInfo.getApp_id(),
                    "",
                    this.getClass().getSimpleName()
            ).execute();
        }
    }

    private void _handleCheckoutRequest(Message msg) {

        boolean REQUEST_STATUS = false;
        try {
            Message resultMsg = Message.obtain(null, 16);
            Bundle requestBundle = msg.getData();
            final String ID = requestBundle.getString("ID");
            Bundle resultBundle = new Bundle();
            boolean fromBuyNow = false;
            if (ID.equalsIgnoreCase(mContext.getString(R.string.get_view_type))) {
                SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(),
                        Context.MODE_PRIVATE);

                boolean isPlobalNative = sharedPreferences.getBoolean(mContext.getString(R.string.tag_isNativeCheckout), false);

                if (requestBundle.containsKey(mContext.getString(R.string.tag_is_from_buy_now))) {
                    if (requestBundle.getBoolean(mContext.getString(R.string.tag_is_from_buy_now))) {
                        isPlobalNative = sharedPreferences.getBoolean(mContext.getString(R.string.tag_isNativeBuyNow), false);
                    }
                }
                resultBundle.putBoolean(mContext.getString(R.string.get_view_type), isPlobalNative);
                if (isPlobalNative) {
                    Utility tempUtility = Utility.getInstance(mContext);
                    String accountSetting = Utility.getInstance(mContext).getCustomerAccountSettings();
                    if (!TextUtils.isEmpty(accountSetting)) {
                        if (accountSetting.equalsIgnoreCase(mContext.getString(R.string.optional)) || accountSetting.equalsIgnoreCase(mContext.getString(R.string.required))) {
                            boolean USER_LOGED_IN = tempUtility.IsUserLoggedIn();
                            resultBundle.putBoolean(mContext.getString(R.string.is_user_loged_in), USER_LOGED_IN);
                        }
                        resultBundle.putString("TAG", accountSetting);
                    } else {
                        final Messenger replyTo = msg.replyTo;
                        new CustomerAccountTask(msg.what, replyTo, mContext)
                                .getObservable().a(AndroidSchedulers.mainThread())
                                .b(Schedulers.c())
                                .subscribe(new Observer<Bundle>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onNext(Bundle bundle) {
                                        try {
                                            Message msg = Message.obtain(null, 42);
                                            if (replyTo != null) {
                                                msg.setData(bundle);
                                                replyTo.send(msg);
                                            }
                                        } catch (Exception ex) {
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        try {
                                            Message msg = Message.obtain(null, 42);
                                            Bundle bundle = new Bundle();
                                            bundle.putBoolean("REQUEST_STATUS", false);
                                            msg.setData(bundle);
                                            replyTo.send(msg);
                                        } catch (RemoteException e1) {
                                            e1.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                    }
                }

                REQUEST_STATUS = true;
                resultBundle.putBoolean("REQUEST_STATUS", REQUEST_STATUS);
                resultBundle.putString("ID", mContext.getString(R.string.get_view_type));
                resultMsg.setData(resultBundle);
                msg.replyTo.send(resultMsg);
            } else if (ID.equalsIgnoreCase(mContext.getString(R.string.get_url))) {
                String accountSetting = "";
                String param = "";
                String checkoutUrl = "";
                if (requestBundle.containsKey(mContext.getString(R.string.tag_is_from_buy_now))) {
                    fromBuyNow = requestBundle.getBoolean(mContext.getString(R.string.tag_is_from_buy_now));
                }
                Checkout checkout = SDKUtility.getInstance(mContext).getCheckoutNew();
                if (checkout != null) {
                    checkoutUrl = checkout.webUrl;
                    Utility tempUtility = Utility.getInstance(mContext);
                    accountSetting = Utility.getInstance(mContext).getCustomerAccountSettings();
                    if (!TextUtils.isEmpty(accountSetting)) {

                        if (accountSetting.equalsIgnoreCase(mContext.getString(R.string.required))) {

                            if (tempUtility.IsUserLoggedIn()) {
                                String forgot_password_url = "https://" + tempUtility.getShop_url() + "/account/login";
                                JSONObject paramJson = new JSONObject();
                                paramJson.put("customer[email]", tempUtility.getKeyValuePair("EMAIL"));

                                byte[] valueDecoded;

                                valueDecoded = Base64.decode(tempUtility.getKeyValuePair("PASS"), Base64.DEFAULT);


                                paramJson.put("customer[password]", new String(valueDecoded, StandardCharsets.UTF_8));
                                param = paramJson.toString();
                                resultBundle.putString(mContext.getString(R.string.param), param);
                                resultBundle.putString("URL", forgot_password_url);
                            }

                        }
                    }
                    REQUEST_STATUS = true;
                    resultBundle.putBoolean("REQUEST_STATUS", REQUEST_STATUS);
                    resultBundle.putString("TAG", checkoutUrl);

                } else {
                    Utility utility = Utility.getInstance(mContext);
                    if (!TextUtils.isEmpty(utility.get_Sdk_api_key()) && !TextUtils.isEmpty(utility.get_Sdk_App_ID())) {
                        REQUEST_STATUS = false;
                        resultBundle.putBoolean("REQUEST_STATUS", REQUEST_STATUS);
                        resultBundle.putBoolean("TAG", false);
                    } else {
                        ArrayList<ShoppingCartItem> cart_items = new ArrayList<>();
                        if(fromBuyNow){
                            cart_items.add(appDataHandler.getBuyNowItem());
                        }else{
                            cart_items = appDataHandler.getCartItems();
                        }
                        String cart_url;

                        if (cart_items != null && cart_items.size() > 0) {
                            for (int i = 0; i < cart_items.size(); i++) {
                                ShoppingCartItem item = cart_items.get(i);
                                Variant var = utility.getVariantByVariantId(item.getVariant_id(), item.getProduct().getVariantList());
                                checkoutUrl += var.getVariants_Id() + ":" + item.getQuantity();
                                if (i < cart_items.size() - 1) {
                                    checkoutUrl += ",";
                                }
                            }
                            String cart_base_url = "https://" + utility.getShop_url();
                            SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(),
                                    Context.MODE_PRIVATE);
                            String cart_checkout_url = sharedPreferences.getString(mContext.getString(R.string.tag_cart_checkout_url), "");
                            if (TextUtils.isEmpty(cart_checkout_url)) {
                                cart_url = cart_base_url + "/cart/" + checkoutUrl + "?browsingOnApp=true";
                            } else {
                                cart_url = cart_base_url + cart_checkout_url.replace("{cart_products}", checkoutUrl);
                            }
                            REQUEST_STATUS = true;
                            resultBundle.putBoolean("REQUEST_STATUS", REQUEST_STATUS);
                            resultBundle.putString("TAG", cart_url);
                        } else {
                            REQUEST_STATUS = false;
                            resultBundle.putBoolean("REQUEST_STATUS", REQUEST_STATUS);
                            resultBundle.putBoolean("TAG", false);
                        }
                    }
                }

                resultBundle.putString("ID", mContext.getString(R.string.get_url));

                resultMsg.setData(resultBundle);
                msg.replyTo.send(resultMsg);
            } else if (ID.equalsIgnoreCase(mContext.getString(R.string.call_back))) {
                ArrayList<String> strings = new ArrayList<>();
                strings.add("thank_you");
                REQUEST_STATUS = true;
                resultBundle.putBoolean("REQUEST_STATUS", REQUEST_STATUS);
                resultBundle.putString("ID", ID);
                resultBundle.putSerializable(ID, strings);

                resultMsg.setData(resultBundle);
                msg.replyTo.send(resultMsg);
            } else if (ID.equalsIgnoreCase(mContext.getString(R.string.config))) {
                REQUEST_STATUS = true;

                resultBundle.putBoolean("REQUEST_STATUS", REQUEST_STATUS);
                resultBundle.putString("ID", ID);
                JSONObject configParam = new JSONObject();
                configParam.put(mContext.getString(R.string.checkout_backpress), true);
                resultBundle.putSerializable(ID, configParam.toString());

                resultMsg.setData(resultBundle);
                msg.replyTo.send(resultMsg);
            } else if (ID.equalsIgnoreCase(mContext.getString(R.string.tag_admin))) {
                new AdminLauncher(msg.what, msg.replyTo, mContext, null, false).start();
            } else {
                REQUEST_STATUS = false;
                resultBundle.putBoolean("REQUEST_STATUS", REQUEST_STATUS);

                resultMsg.setData(resultBundle);
                msg.replyTo.send(resultMsg);
            }
        } catch (Exception ex) {

            new ErrorReporter(
                    mContext,
                    ex,
                    AppConfig.clientBasicInfo.getApp_id(),
                    "",
                    this.getClass().getSimpleName()
            ).execute();
        }
    }

    private void _handleValidateRequest(Message msg) {
        try {
            Bundle bundle = msg.getData();
            ArrayList<ShoppingCartItem> all_items;
            if (bundle.containsKey("TAG")) {
                Utility u = Utility.getInstance(mContext);
                String TAG = bundle.getString("TAG");
                if (TAG.equalsIgnoreCase(mContext.getString(R.string.tag_buy_now))) {
                    ShoppingCartItem item = bundle.getParcelable(mContext.getString(R.string.tag_buy_now_model));
                    appDataHandler.setBuyNowItem(item);
                    all_items = new ArrayList<>();
                    all_items.add(item);

                    Variant variant = u.getVariantByVariantId(item.getVariant_id(), item.getProduct().getVariantList());
                    sendCleverTapBuyNowAnalytics(bundle, item, variant);
                } else {
                    appDataHandler.setBuyNowItem((ShoppingCartItem) null);
                    all_items = appDataHandler.getCartItems();
                }
            } else {
                all_items = appDataHandler.getCartItems();
            }
            new CartValidationTask(msg.what, msg.replyTo, mContext, all_items).start();
        } catch (Exception ex) {

            new ErrorReporter(
                    mContext,
                    ex,
                    AppConfig.clientBasicInfo.getApp_id(),
                    "",
                    this.getClass().getSimpleName()
            ).execute();
        }
    }

}
