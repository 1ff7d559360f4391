/*
 * Sends integration requests (code 59) and currency-rate requests (code 60) and checks replies,
 * stored preferences and what the HTTP endpoints received. Personalised requests need a token that
 * arrives asynchronously under LIMESPOTAUTHENTICATION, so tests poll for it while idling the main
 * looper. Events that never reply are checked by fetching, over HTTP, the listing of what an
 * endpoint took, sent with the current context id. setUp clears the stored token and the static
 * context id so every test authenticates again.
 */
package ecommerce.plobalapps.shopify.common;

import static ecommerce.plobalapps.shopify.common.CustomerRequestsTest.ask;
import static ecommerce.plobalapps.shopify.common.CustomerRequestsTest.bundle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import privaza.android.baselib.model.CurrencyModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.integrations.CartLocalDeliveryModel;
import privaza.android.baselib.utils.AppConfig;
import standin.Replies;

/** Integration requests (what 59) and currency rates (what 60) through RequestHandler, on the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class IntegrationRequestsTest {

    private Context context;
    private SharedPreferences preferences;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Replies.behindTheGate(context);
        preferences = context.getSharedPreferences(context.getPackageName(), 0);
        preferences.edit().remove("LIMESPOTAUTHENTICATION").commit();
        // contextId is static and outlives a test, so it is reset together with the stored token.
        AppConfig.LimeSpotConfig.contextId = "";
    }

    /**
     * matches covers the whole type string, so only those exact three types are sent without ID.
     */
    private static Bundle personalised(String type) throws InterruptedException {
        // The related lists are per product; the others take ID as a collection, so they go without.
        return ask(59, type.matches("Popular|NewArrival|YouMayLike") ? bundle("TAG", "LIMESPOT", "type", type)
                : bundle("TAG", "LIMESPOT", "type", type, "ID", "1001"));
    }

    /**
     * Expects a non-empty list; a missing or empty one throws instead of failing an assertion.
     */
    private static String firstId(Bundle reply) {
        List<ProductModel> products = reply.getParcelableArrayList("list");
        return products.get(0).getProduct_id();
    }

    @Test
    public void personalisedListsAnswerWithProducts() throws Exception {
        // The authentication reply is not awaited: the loop runs up to 200 rounds of 20 ms, about
        // four seconds, idling the main looper so posted work runs, until the token is stored.
        new Replies().send(context, 59, bundle("TAG", "LIMESPOT", "type", "AUTHENTICATION"));
        for (int i = 0; i < 200 && preferences.getString("LIMESPOTAUTHENTICATION", "").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotEquals("", preferences.getString("LIMESPOTAUTHENTICATION", ""));
        for (String type : new String[] {"RecentViews", "Upsell", "CrossSell", "BoughtTogether", "Related", "YouMayLike", "Popular", "NewArrival"}) {
            Bundle reply = personalised(type);
            // Popular and new arrivals come back as storefront products under product_list.
            String key = type.matches("Popular|NewArrival") ? "product_list" : "list";
            assertTrue(type + reply, reply.getParcelableArrayList(key) != null && !reply.getParcelableArrayList(key).isEmpty());
        }
        // Recent views come back with product 1003 first.
        assertEquals("1003", firstId(personalised("RecentViews")));
    }

    /** What a stand-in took, as its GET lists it (the personalisation one asks for the context id). */
    private static String taken(String url) throws Exception {
        // The context id header scopes the listing to calls made under the current context;
        // readAllBytes returns the whole body.
        java.net.HttpURLConnection get = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        get.setRequestProperty("X-Personalizer-Context-ID", AppConfig.LimeSpotConfig.contextId);
        return new String(get.getInputStream().readAllBytes());
    }

    /**
     * Polls up to 200 times, 20 ms apart, then asserts with the listing itself as the failure
     * message.
     */
    private static void until(String url, String expected) throws Exception {
        for (int i = 0; i < 200 && !taken(url).contains(expected); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(taken(url), taken(url).contains(expected));
    }

    @Test
    public void eventsWithoutAReplyReachTheServices() throws Exception {
        Replies replies = new Replies();
        replies.send(context, 59, bundle("TAG", "LIMESPOT", "type", "AUTHENTICATION"));
        for (int i = 0; i < 200 && preferences.getString("LIMESPOTAUTHENTICATION", "").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // An item-view activity for product 1002 must appear as ReferenceIdentifier 1002 in the
        // ActivityLogs listing.
        replies.send(context, 59, bundle("TAG", "LIMESPOT", "type", "ACTIVTY_LOG", "ACTIVTY_LOG", "ItemView", "ID", "1002"));
        until(AppConfig.LimeSpotConfig.baseUrl + "ActivityLogs", "\"ReferenceIdentifier\":\"1002\"");
        replies.send(context, 59, bundle("TAG", "LIMESPOT", "type", "Users"));
        until(AppConfig.LimeSpotConfig.baseUrl + "Users", "{");

        // trackWithoutLogin is a static flag, and finally resets it so later tests do not send
        // tracking events while logged out.
        AppConfig.Features.trackWithoutLogin = true;
        try {
            replies.send(context, 59, bundle("TAG", "klaviyo", "type", "User Login", "param", "Started Checkout"));
            until("http://localhost:8089/tracking/api/received", "\"event\":\"Started Checkout\"");
        } finally {
            AppConfig.Features.trackWithoutLogin = false;
        }
        // None of these events produced a reply, so received stays empty.
        assertTrue(replies.received.isEmpty());
    }

    @Test
    public void localDeliverySlotsForADay() throws Exception {
        CartLocalDeliveryModel delivery = new CartLocalDeliveryModel();
        delivery.setUrl("http://localhost:8089/delivery-slots");
        // The selected date chooses the day whose slots come back as a string list.
        delivery.setSelected_date("2025-12-24");
        IntegrationsModel integration = new IntegrationsModel();
        integration.setDetailsObject(delivery);
        Bundle slots = ask(59, bundle("TAG", "cart", "type", "local_delivery", "local_delivery", integration));
        assertTrue(slots.toString(), slots.getBoolean("REQUEST_STATUS"));
        assertFalse(slots.getStringArrayList("list").isEmpty());
    }

    @Test
    public void currencyRatesForTheChosenCurrency() throws Exception {
        CurrencyModel euro = new CurrencyModel();
        euro.setCurrency_code("EUR");
        euro.setCurrency_format("&euro;{{amount}}");
        // The currency is set as the selected one before the request, is passed under ID, and its
        // rate is stored under the currency code followed by CURRENCY_RATE.
        AppConfig.clientBasicInfo.setSelectedCurrency(euro);
        Bundle rates = ask(60, bundle("ID", euro));
        assertTrue(rates.getBoolean("REQUEST_STATUS"));
        assertEquals("0.92", preferences.getString("EURCURRENCY_RATE", ""));
    }
}
