/*
 * Runs the checkout requests in the order a purchase needs them. These are: create checkout (31),
 * guest address (43), shipping (44), payment options (26), card payment (46), payment result (28),
 * wallet payment (58), gift cards (45), coupons (35), checkout view settings (16) and account
 * settings (42). setUp logs out, drops any checkout and leaves the cart with one line of two
 * units. It also writes the payment options and shop flags into shared preferences, where the
 * option and config replies read them. After each step the test reads the checkout returned by
 * SDKUtility.getCheckoutNew to confirm the change. StandInServer.markPaid switches the payment
 * replies from declined to paid.
 */
package ecommerce.plobalapps.shopify.common;

import static ecommerce.plobalapps.shopify.common.CartRequestsTest.item;
import static ecommerce.plobalapps.shopify.common.CustomerRequestsTest.ask;
import static ecommerce.plobalapps.shopify.common.CustomerRequestsTest.bundle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;

import ecommerce.plobalapps.shopify.buy3.model.Checkout;

import io.reactivex.plugins.RxJavaPlugins;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.utils.CartManager;
import standin.Replies;
import standin.StandInServer;

/** Checkout requests through RequestHandler against the stand-in storefront; payment is declined until marked paid. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutRequestsTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Replies.behindTheGate(context);
        // Logout, then clearing the checkout, then clearing the cart must all run before the
        // single line is added. Otherwise a checkout or line left by another test would carry
        // over.
        Utility.getInstance(context).logoutLocally();
        SDKUtility.getInstance(context).clearCheckOut();
        CartManager.getInstance(context).clearCart();
        CartManager.getInstance(context).updateCartItem(item("1001", "2001", 2));
        // Two payment options are stored, one active and one off. The shop has gift cards but no
        // discounts, and commit writes both values before any request reads them.
        context.getSharedPreferences(context.getPackageName(), 0).edit()
                .putString("tag_payment_options", "[{id: 'card', status: 'active', Label: 'Card'}, {id: 'cod', status: 'off', Label: 'Cash'}]")
                .putString("SHOP_RESPONSE", "{shop: {has_gift_cards: true, has_discounts: false}}").commit();
    }

    private Checkout checkout() {
        return SDKUtility.getInstance(context).getCheckoutNew();
    }

    /**
     * What 31 creates the checkout from the cart and what 43 with guest_login attaches the
     * address. The city check confirms the address reached the checkout, which the shipping and
     * payment steps depend on.
     */
    private void placeGuestOrder() throws Exception {
        assertTrue(ask(31, new Bundle()).getBoolean("REQUEST_STATUS"));
        AddressModel address = new Gson().fromJson("{address1: '1 Quay Street', city: 'Halifax', country: 'Canada',"
                + " firstName: 'Ada', lastName: 'Byron', province: 'Nova Scotia', zip: 'B3H 1A1', email: 'ada@example.com'}", AddressModel.class);
        assertTrue(ask(43, bundle("TAG", "guest_login", "address_model", address)).getBoolean("REQUEST_STATUS"));
        assertEquals("Halifax", checkout().shippingAddress.city);
    }

    @Test
    public void placeOrderShippingPaymentOptionsThenPayIsDeclinedUntilPaid() throws Exception {
        placeGuestOrder();
        // Shipping rates come back as a JSON array string; the entry at index 1 is sent back
        // unchanged to select it.
        String express = new JSONArray(ask(44, bundle("TAG", "list")).getString("list")).getJSONObject(1).toString();
        assertTrue(ask(44, bundle("TAG", "set_shipping_charge", "set_shipping_charge", express)).getBoolean("REQUEST_STATUS"));
        assertEquals("express", ask(44, bundle("TAG", "shipping_charge_id")).getString("shipping_charge_id"));
        assertTrue(ask(44, bundle("TAG", "cart_order_details")).getBundle("cart_order_details").containsKey("cart_order_details"));
        // has_gift_card follows has_gift_cards in the stored shop response.
        assertTrue(ask(44, bundle("TAG", "config")).getBoolean("has_gift_card"));

        Bundle options = ask(26, bundle("TAG", "list"));
        List<PaymentOptionsModel> listed = options.getParcelableArrayList("list");
        // Only the active payment option is listed; the one that is off is left out.
        assertEquals(1, listed.size());
        assertEquals("2", options.getString("total_quantity"));
        // compareTo is used so that a difference in decimal scale between the two totals does not
        // fail the check.
        assertEquals(0, checkout().totalPrice.compareTo(new BigDecimal(options.getString("total_price"))));
        // has_discount_coupon follows has_discounts being false in the shop response.
        assertFalse(ask(26, bundle("TAG", "config")).getBoolean("has_discount_coupon"));

        Bundle declined = ask(46, bundle("TAG", "add", "add", "{number: '4242424242424242', firstName: 'Ada',"
                + " lastName: 'Byron', expireMonth: '12', expireYear: '2030', verificationCode: '123'}"));
        assertFalse(declined.getBoolean("REQUEST_STATUS"));
        // The failure detail from the declined card is passed back to what 28, which answers with
        // a config whose title reports the failure.
        Bundle failed = ask(28, bundle("tag_payment_failure", declined.getString("tag_payment_failure")));
        assertEquals("Payment failed", new JSONObject(failed.getString("config")).getString("title"));
        assertFalse(ask(58, bundle("payment_token", "wallet-token")).getBoolean("REQUEST_STATUS"));

        // Until the checkout is marked paid, both the card and the wallet payments are declined.
        StandInServer.startOnce().markPaid(checkout().id);
        assertTrue(ask(58, bundle("payment_token", "wallet-token")).getBoolean("REQUEST_STATUS"));
        // Once the checkout is paid, what 28 with an empty Bundle reports success.
        Bundle paid = ask(28, new Bundle());
        assertTrue(paid.getBoolean("REQUEST_STATUS"));
        assertEquals("Your payment was successful.", new JSONObject(paid.getString("config")).getString("message"));
    }

    @Test
    public void giftCardAndCouponApplyAndRemove() throws Exception {
        placeGuestOrder();
        // The gift card is applied and then removed by its own JSON. After each change the city
        // check shows the shipping address is kept.
        assertTrue(ask(45, bundle("TAG", "tag_apply", "tag_gift_card", "harbour-gift-25")).getBoolean("REQUEST_STATUS"));
        assertEquals(1, checkout().giftCards.size());
        assertEquals("Halifax", checkout().shippingAddress.city);
        assertTrue(ask(45, bundle("TAG", "remove", "tag_gift_card", new Gson().toJson(checkout().giftCards.get(0)))).getBoolean("REQUEST_STATUS"));
        assertEquals("Halifax", checkout().shippingAddress.city);
        context.getSharedPreferences(context.getPackageName(), 0).edit()
                .putString("tag_mobile_discount", "{code: 'APP10', amount: '10', enabled: true}").commit();
        // Only the stored mobile discount code is accepted. A different code fails, while the same
        // code in lower case succeeds.
        assertFalse(ask(35, bundle("TAG", "tag_apply", "tag_discount_coupon", "APP20")).getBoolean("REQUEST_STATUS"));
        assertTrue(ask(35, bundle("TAG", "tag_apply", "tag_discount_coupon", "app10")).getBoolean("REQUEST_STATUS"));
        assertTrue(ask(35, bundle("TAG", "remove")).getBoolean("REQUEST_STATUS"));
    }

    @Test
    public void checkoutViewTypeUrlCallBackConfigAndAdmin() throws Exception {
        // What 16 selects its answer by the ID key, and these three answers need no checkout.
        assertFalse(ask(16, bundle("ID", "get_view_type")).getBoolean("get_view_type"));
        assertEquals("thank_you", ((List<?>) ask(16, bundle("ID", "call_back")).getSerializable("call_back")).get(0));
        assertTrue(new JSONObject(ask(16, bundle("ID", "config")).getString("config")).getBoolean("checkout_backpress"));
        // get_url needs an existing checkout, so what 31 runs first. The web URL is returned under
        // TAG.
        assertTrue(ask(31, new Bundle()).getBoolean("REQUEST_STATUS"));
        assertEquals(checkout().webUrl, ask(16, bundle("ID", "get_url")).getString("TAG"));
        // Only the presence of REQUEST_STATUS is checked for tag_admin, not its value.
        assertTrue(ask(16, bundle("ID", "tag_admin")).containsKey("REQUEST_STATUS"));
        Bundle account = ask(42, new Bundle());
        assertTrue(account.getBoolean("REQUEST_STATUS"));
    }

    @Test
    public void aFailedAccountSettingWithoutAMessengerIsNoCrash() throws Exception {
        List<Throwable> crashes = new ArrayList<>();
        // Errors that RxJava cannot deliver are collected here instead of being thrown, so the
        // test can assert that none happened.
        RxJavaPlugins.setErrorHandler(crashes::add);
        // proxy_url points at a path that does not exist, so the account settings request fails.
        context.getSharedPreferences(context.getPackageName(), 0).edit().putString("proxy_url", "http://localhost:8089/cdn/missing").commit();
        try {
            // Message.obtain(null, 42) has no replyTo, so this failing request has no messenger to
            // answer.
            new RequestHandler(context).sendRequest(Message.obtain(null, 42));
            assertFalse(ask(42, new Bundle()).getBoolean("REQUEST_STATUS"));
            // The main looper is idled twenty times with short sleeps, giving the failure time to
            // arrive on the main thread before the collected errors are checked.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
        } finally {
            // The handler is reset in finally so later tests do not inherit the collecting
            // handler.
            RxJavaPlugins.reset();
        }
        assertEquals("[]", crashes.toString());
    }

    @Test
    public void buyNowValidatesOnlyItsItemAndASoldOutItemFails() throws Exception {
        // Buy-now with variant 2002 is refused as sold out, and the message names that variant.
        Bundle soldOut = ask(31, bundle("TAG", "tag_buy_now", "tag_buy_now_model", item("1001", "2002", 1)));
        assertFalse(soldOut.getBoolean("REQUEST_STATUS"));
        assertEquals("LS-M is sold out", soldOut.getString("message"));
        assertTrue(ask(31, bundle("TAG", "tag_buy_now", "tag_buy_now_model", item("1001", "2001", 1))).getBoolean("REQUEST_STATUS"));
        // After a successful buy-now, the checkout holds a single line.
        assertEquals(1, checkout().lineItems.size());
    }
}
