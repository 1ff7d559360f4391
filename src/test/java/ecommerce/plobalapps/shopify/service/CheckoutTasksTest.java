package ecommerce.plobalapps.shopify.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.google.gson.Gson;

import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.utils.CartManager;
import standin.StandInServer;

/** The checkout tasks, started as RequestHandler starts them, against the stand-in storefront. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTasksTest {

    private Context context;
    private StandInServer server;
    private final List<Message> replies = new ArrayList<>();
    private final Messenger replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            replies.add(Message.obtain(msg));
        }
    });

    @Before
    public void setUp() throws Exception {
        server = StandInServer.startOnce();
        context = RuntimeEnvironment.getApplication();
        Utility.getInstance(context).storeEcomm(new JSONObject("{app_api_key: 'k', app_token: 't', sdk_api_key: 'sf-demo-token',"
                + " shop_name: 'Harbour', shop_url: 'localhost:8089', settings: {}}"));
        SDKUtility.getInstance(context).clearCheckOut();
        CartManager.getInstance(context).clearCart();
        CartManager.getInstance(context).updateCartItem(item("2001"));
    }

    private static ShoppingCartItem item(String variantId) {
        ShoppingCartItem item = new ShoppingCartItem();
        item.setVariant_id(variantId);
        item.setQuantity(2);
        return item;
    }

    private Bundle reply() throws InterruptedException {
        for (int i = 0; i < 400 && replies.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return replies.remove(0).getData();
    }

    private static Bundle bundle(String... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        return bundle;
    }

    private Checkout checkout() {
        return SDKUtility.getInstance(context).getCheckoutNew();
    }

    @Test
    public void placeOrderChooseShippingThenPaymentIsDeclinedUntilPaid() throws Exception {
        AddressModel address = new Gson().fromJson("{address1: '1 Quay Street', city: 'Halifax', country: 'Canada',"
                + " firstName: 'Ada', lastName: 'Byron', province: 'Nova Scotia', zip: 'B3H 1A1', email: 'ada@example.com'}", AddressModel.class);
        new LoginTask(43, replyTo, context, address, address.getEmail(), null).start();
        assertTrue(reply().getBoolean("REQUEST_STATUS"));
        assertEquals("Halifax", checkout().shippingAddress.city);

        new ShippingChargeTask(44, replyTo, context, "list", new Bundle()).execute();
        String express = new JSONArray(reply().getString("list")).getJSONObject(1).toString();
        new ShippingChargeTask(44, replyTo, context, "set_shipping_charge", new Gson().fromJson(express, Checkout.CheckoutShippingRate.class)).execute();
        assertTrue(reply().getBoolean("REQUEST_STATUS"));
        assertEquals("express 107.00", checkout().shippingRate.id + " " + checkout().amount);

        new CardDetailsTask(46, replyTo, context, bundle("TAG", "add", "add", "{number: '4242424242424242', firstName: 'Ada',"
                + " lastName: 'Byron', expireMonth: '12', expireYear: '2030', verificationCode: '123'}")).run();
        Bundle declined = reply();
        assertFalse(declined.getBoolean("REQUEST_STATUS"));
        assertEquals("Payment declined", declined.getString("tag_payment_failure"));
        new AdminLauncher(28, replyTo, context, new JSONObject(), true).launch();
        assertEquals("Payment failed", new JSONObject(reply().getString("config")).getString("title"));

        server.markPaid(checkout().id);
        new GooglePayTask(58, replyTo, context, bundle("payment_token", "wallet-token")).run();
        assertTrue(reply().getBoolean("REQUEST_STATUS"));
        new AdminLauncher(16, replyTo, context, null, false).launch();
        assertTrue(reply().getBoolean("REQUEST_STATUS"));
    }

    @Test
    public void aMissingCheckoutOrASoldOutItemFails() throws Exception {
        new GiftCardApplyTask(45, replyTo, context, bundle("TAG", "tag_apply", "tag_gift_card", "harbour-gift-25")).execute();
        assertFalse(reply().getBoolean("REQUEST_STATUS"));
        new CartValidationTask(31, replyTo, context, new ArrayList<>(Arrays.asList(item("2001"), item("2002")))).start();
        Bundle soldOut = reply();
        assertFalse(soldOut.getBoolean("REQUEST_STATUS"));
        assertEquals("LS-M is sold out", soldOut.getString("message"));
    }

    @Test
    public void onlyTheShopsEnabledCodeBecomesTheLocalDiscount() throws Exception {
        new CartValidationTask(31, replyTo, context, CartManager.getInstance(context).getCartItems()).start();
        assertTrue(reply().getBoolean("REQUEST_STATUS"));
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("tag_mobile_discount", "{code: 'APP10', amount: '10', enabled: true}").commit();
        new CouponApplyTask(35, replyTo, context, bundle("TAG", "tag_apply", "tag_discount_coupon", "APP20")).execute();
        assertFalse(reply().getBoolean("REQUEST_STATUS"));
        new CouponApplyTask(35, replyTo, context, bundle("TAG", "tag_apply", "tag_discount_coupon", "app10")).execute();
        assertTrue(reply().getBoolean("REQUEST_STATUS"));
        assertEquals("10", SDKUtility.getInstance(context).getLocalDiscount().amount);
        assertFalse(SDKUtility.getInstance(context).getLocalDiscount().isApplicable());
    }
}
