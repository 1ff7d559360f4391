/*
 * Drives the checkout request classes end to end against StandInServer. It covers creating
 * checkouts with line items, note, attributes, email or an address, updating them, applying and
 * removing gift cards, polling and choosing shipping rates, and completing payment with a vault
 * session or a token. Rx results are collected by run, which idles the main looper and, once a
 * test has installed a TestScheduler as the computation scheduler, moves it one second per round.
 * value and error then split that outcome. stored reads the server's copy of a checkout without
 * using the classes under test.
 */
package ecommerce.plobalapps.shopify.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.belnorex.client.CardVaultClient;
import com.belnorex.client.CreditCard;
import com.belnorex.client.TokenResult;
import com.belnorex.client.i;
import com.belnorex.client.s;
import com.e.b.a.d;

import ecommerce.plobalapps.shopify.buy3.callback.Callbacks;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.model.CheckoutUserError;
import ecommerce.plobalapps.shopify.buy3.model.Shop;
import ecommerce.plobalapps.shopify.buy3.queries.CreateCheckoutBasic;
import ecommerce.plobalapps.shopify.buy3.queries.CreateCheckoutWithAddress;
import ecommerce.plobalapps.shopify.buy3.query.TokenizedPaymentCheckoutCompleter;
import ecommerce.plobalapps.shopify.buy3.query.CreditCardCheckoutCompleter;
import ecommerce.plobalapps.shopify.buy3.util.CallbackExecutor;
import ecommerce.plobalapps.shopify.buy3.util.RetryPolicy;
import ecommerce.plobalapps.shopify.buy3.util.ShippingRatesNotReadyException;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import io.reactivex.Single;
import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import privaza.android.baselib.model.IntegrationsModel;
import standin.StandInServer;

/** The checkout calls, run against the stand-in storefront server and its card vault. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    /**
     * The base64 global id of variant 2001, the variant every created checkout buys.
     */
    private static final String SHIRT_S = gid("ProductVariant/2001");
    private StandInServer server;
    private i client;
    /**
     * Null unless a test installs a TestScheduler. JUnit makes a new instance for every test, and
     * resetClock removes the Rx hook afterwards.
     */
    private TestScheduler clock;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.startOnce();
        Utility.getInstance(RuntimeEnvironment.getApplication()).storeEcomm(new JSONObject("{app_api_key: 'k', app_token: 't',"
                + " sdk_api_key: 'sf-demo-token', shop_name: 'Harbour', shop_url: 'localhost:8089', settings: {}}"));
        client = SDKUtility.graphClient();
    }

    @After
    public void resetClock() {
        // Undoes setComputationSchedulerHandler, so later tests get the real computation scheduler
        // back.
        RxJavaPlugins.reset();
    }

    private static String gid(String path) {
        return Base64.getEncoder().encodeToString(("gid://shopify/" + path).getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the call to its end: {value, error}; with a test clock, its timers run too. */
    private <T> Object[] run(Single<T> call) throws InterruptedException {
        // Slot 0 takes the value and slot 1 the error. Slot 2 becomes true on either outcome and
        // is what the loop waits for.
        Object[] got = new Object[3];
        call.subscribe(value -> { got[0] = value; got[2] = true; }, error -> { got[1] = error; got[2] = true; });
        // Up to 400 rounds of 25 ms. Each round also moves the test clock one second, so a backoff
        // of several seconds finishes within a few rounds.
        for (int n = 0; n < 400 && got[2] == null; n++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (clock != null) clock.advanceTimeBy(1, TimeUnit.SECONDS);
            Thread.sleep(25);
        }
        assertNotNull("no answer", got[2]);
        return got;
    }

    @SuppressWarnings("unchecked")
    private <T> T value(Single<T> call) throws InterruptedException {
        Object[] got = run(call);
        // An error outcome fails the test, and the cause is wrapped so its trace is kept.
        if (got[1] != null) throw new AssertionError((Throwable) got[1]);
        return (T) got[0];
    }

    private Throwable error(Single<?> call) throws InterruptedException {
        return (Throwable) run(call)[1];
    }

    private static s.fl address() {
        return new s.fl().a("1 Quay Street").c("Halifax").e("Canada").g("Ada").i("Byron").k("Nova Scotia").l("B3H 1A1");
    }

    private static IntegrationsModel integration(String type, String id, String value) {
        IntegrationsModel model = new IntegrationsModel();
        model.setType(type);
        model.setId(id);
        model.setValue(value);
        return model;
    }

    private Checkout create(s.fl address) throws InterruptedException {
        // Every checkout made here holds 2 units at 40.00, so the subtotal is 2 × 40.00 = 80.00.
        return value(new CheckoutCreator(client).createCheckout(
                Arrays.asList(new Checkout.CheckoutVariant(SHIRT_S, "S", 2, new BigDecimal("40.00"))), address, null, null));
    }

    /** The checkout's fields as the server keeps them, read by a query of the test's own. */
    private static JSONObject stored(String checkoutId, String fields) throws Exception {
        // The id is inserted directly into the query text, which is posted to the local GraphQL
        // endpoint with the storefront token header.
        String query = "{ node(id: \"" + checkoutId + "\") { ... on Checkout { " + fields + " } } }";
        Request request = new Request.Builder().url("http://localhost:8089/api/graphql").header("X-Storefront-Access-Token", "sf-demo-token")
                .post(RequestBody.create(MediaType.parse("application/json"), new JSONObject().put("query", query).toString())).build();
        // Returns the node under data. A missing node throws JSONException and fails the test.
        return new JSONObject(new OkHttpClient().newCall(request).execute().body().string()).getJSONObject("data").getJSONObject("node");
    }

    @Test
    public void createWithLineItemsNoteAttributesAndEmail() throws Exception {
        // Three integrations of the types note, local_delivery and checkbox. The test expects the
        // note to become the checkout's note and the local_delivery entry to be the only custom
        // attribute, so the checkbox entry adds none.
        ArrayList<IntegrationsModel> integrations = new ArrayList<>(Arrays.asList(integration("note", "n", "Leave at the door"),
                integration("local_delivery", "delivery_date", "2024-06-01"), integration("checkbox", "gift_wrap", "DO_NOT_TRACK")));
        Checkout checkout = value(new CheckoutCreator(client).createCheckout(
                Arrays.asList(new Checkout.CheckoutVariant(SHIRT_S, "S", 2, new BigDecimal("40.00"))), null, "ada@example.com", integrations));
        assertEquals(SHIRT_S, checkout.lineItems.get(0).variantId);
        assertEquals(2, checkout.lineItems.get(0).quantity);
        // Subtotal 80.00 plus tax 12.00 gives the total 92.00.
        assertEquals("80.00 12.00 92.00", checkout.subtotalPrice + " " + checkout.taxAmount + " " + checkout.totalPrice);
        assertNull(checkout.shippingAddress);
        JSONObject stored = stored(checkout.id, "note email customAttributes { key value }");
        assertEquals("Leave at the door", stored.getString("note"));
        assertEquals("ada@example.com", stored.getString("email"));
        assertEquals("[{\"key\":\"delivery_date\",\"value\":\"2024-06-01\"}]", stored.getJSONArray("customAttributes").toString());
    }

    @Test
    public void createWithAddress() throws Exception {
        Checkout checkout = create(address());
        assertEquals("Halifax", checkout.shippingAddress.city);
        assertEquals("Byron", checkout.shippingAddress.lastName);
    }

    @Test
    public void userErrorsFailAsCheckoutUserErrors() throws Exception {
        Throwable soldOut = error(new CheckoutCreator(client).createCheckout(
                Arrays.asList(new Checkout.CheckoutVariant(gid("ProductVariant/2002"), "M", 1, null)), null, null, null));
        // The sold-out line fails as a CheckoutUserError, and its class and message are compared
        // together as one string.
        assertEquals(CheckoutUserError.class + " LS-M is sold out", soldOut.getClass() + " " + soldOut.getMessage());
        // Updating an id with no checkout behind it fails with the server's message.
        Throwable unknown = error(new CheckoutMutator(client).updateCheckout(gid("Checkout/1"), new CreateCheckoutBasic()));
        assertEquals("Checkout does not exist", unknown.getMessage());
        Checkout checkout = create(null);
        // A gift card code the server rejects also fails as a CheckoutUserError.
        Throwable badCode = error(new GiftCardApplier(client).addGiftCards(checkout.id, Arrays.asList("NOPE"), new CreateCheckoutBasic()));
        assertTrue(badCode instanceof CheckoutUserError);
        assertEquals("Gift card code is invalid", badCode.getMessage());
    }

    @Test
    public void updateAndAttributesUpdate() throws Exception {
        Checkout checkout = create(address());
        // An update with a new CreateCheckoutBasic leaves the total as it was.
        assertEquals(checkout.totalPrice, value(new CheckoutMutator(client).updateCheckout(checkout.id, new CreateCheckoutBasic())).totalPrice);
        // The new note is checked on the server's stored copy.
        value(new CheckoutAttributesUpdater(client).updateCheckoutAttributes(checkout.id, "Ring twice", new CreateCheckoutBasic()));
        assertEquals("Ring twice", stored(checkout.id, "note").getString("note"));
    }

    @Test
    public void giftCardApplyAndRemove() throws Exception {
        Checkout checkout = create(null);
        Checkout applied = value(new GiftCardApplier(client).addGiftCards(checkout.id, Arrays.asList("harbour-gift-25"), new CreateCheckoutBasic()));
        Checkout.CheckoutLineItem card = applied.giftCards.get(0);
        assertEquals("T-25", card.lastCharacters);
        // The 25.00 card is spent in full, leaving a balance of 0.00, so the amount due falls from
        // 92.00 to 67.00. Removing the card restores 92.00.
        assertEquals("25.00 0.00 67.00", card.amount + " " + card.balance + " " + applied.amount);
        Checkout removed = value(new GiftCardRemover(client).removeGiftCard(checkout.id, card.id, new CreateCheckoutBasic()));
        assertTrue(removed.giftCards.isEmpty());
        assertEquals("92.00", removed.amount);
    }

    @Test
    public void shippingRatesArePolledUntilReadyThenOneIsChosen() throws Exception {
        Checkout checkout = create(address());
        // The poller's result is expected to be ready, listing standard and then express.
        Checkout.CheckoutPaymentSettings rates = value(new ShippingRatesPoller(client).pollShippingRates(checkout.id));
        assertTrue(rates.ready);
        assertEquals("standard express", rates.shippingRates.get(0).id + " " + rates.shippingRates.get(1).id);
        Checkout chosen = value(new ShippingRateUpdater(client).updateShippingRate(checkout.id, "express"));
        assertEquals("express", chosen.shippingRate.id);
        // Choosing express raises the 92.00 total by 15.00, to 107.00.
        assertEquals("107.00", chosen.totalPrice.toPlainString());
    }

    @Test
    public void pollingGivesUpWhenRatesNeverGetReady() throws Exception {
        Checkout checkout = create(null);
        // The TestScheduler replaces the computation scheduler before polling starts, so run's
        // one-second steps drive the poll delays.
        clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        // With no address the poll ends in ShippingRatesNotReadyException, and the stored copy
        // confirms that ready is still false.
        assertTrue(error(new ShippingRatesPoller(client).pollShippingRates(checkout.id)) instanceof ShippingRatesNotReadyException);
        assertEquals(false, stored(checkout.id, "availableShippingRates { ready }").getJSONObject("availableShippingRates").getBoolean("ready"));
    }

    @Test
    public void backoffGrowsByTheMultiplierAndStopsAtMaxRetries() {
        clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        int[] calls = {0};
        TestObserver<Object> notReady = Single.defer(() -> { calls[0]++; return Single.error(new ShippingRatesNotReadyException("x")); })
                .retryWhen(RetryPolicy.exponentialBackoff(500L, TimeUnit.MILLISECONDS, 2F).maxRetries(3)
                        .retryIf(t -> t instanceof ShippingRatesNotReadyException).build()).test();
        // Each waits entry is the time the clock moves forward, and expected is the call count
        // after that step. The first call runs at once, and the retries follow 500, 1000 and 2000
        // ms after each failure (500 × 2^n). The final 10 s brings no fourth retry because
        // maxRetries is 3.
        long[] waits = {499, 1, 999, 1, 1999, 1, 10000};
        int[] expected = {1, 2, 2, 3, 3, 4, 4};
        for (int n = 0; n < waits.length; n++) {
            clock.advanceTimeBy(waits[n], TimeUnit.MILLISECONDS);
            assertEquals("after step " + n, expected[n], calls[0]);
        }
        // After three retries, the fourth failure is passed on as the error.
        notReady.assertError(ShippingRatesNotReadyException.class);
        // An error the retryIf predicate rejects is passed on at once, without the clock moving
        // and without any retry.
        Single.error(new IllegalStateException()).retryWhen(RetryPolicy.exponentialBackoff(500L, TimeUnit.MILLISECONDS, 2F)
                .retryIf(t -> t instanceof ShippingRatesNotReadyException).build()).test().assertError(IllegalStateException.class);
    }

    /** Records a completion's outcome. */
    static final class Outcome implements Callbacks.ResultCallback<Checkout> {
        Checkout checkout;
        Throwable error;
        boolean done;

        public void onResponse(Checkout checkout) { this.checkout = checkout; done = true; }

        public void onError(Throwable error) { this.error = error; done = true; }
    }

    private Outcome await(Outcome outcome) throws InterruptedException {
        // Up to 200 rounds of 25 ms. Unlike run, it never moves the test clock.
        for (int n = 0; n < 200 && !outcome.done; n++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("no answer", outcome.done);
        return outcome;
    }

    @Test
    public void completeWithACardIsDeclinedUnlessTheTestPaysIt() throws Exception {
        Checkout checkout = create(address());
        Shop shop = value(new ShopFetcher(client).fetchShop());
        String[] session = new String[1];
        // The card is exchanged for a session at the vault URL that the shop reports. The cast
        // expects this to succeed.
        new CardVaultClient().createSession(new CreditCard("4242424242424242", "Ada", "Byron", "12", "2030", "123"), shop.cardVaultUrl)
                .subscribe(new Handler(Looper.getMainLooper()), result -> {
                    session[0] = ((TokenResult.TokenSuccess) result).getToken();
                    return Unit.INSTANCE;
                });
        // Waits for the session in the same way as await, with the loop written inline.
        for (int n = 0; n < 200 && session[0] == null; n++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // The payment carries the checkout's amount, the same key-1 that the completer receives,
        // the address and the vault session.
        s.cp payment = new s.cp(checkout.amount, "key-1", address(), session[0]);
        CreditCardCheckoutCompleter completion = new CreditCardCheckoutCompleter(CallbackExecutor.getInstance(), client);
        Outcome declined = new Outcome();
        completion.completeWithCreditCard(new d(checkout.id), "key-1", payment, new CreateCheckoutWithAddress(), declined);
        // The identical request is declined until server.markPaid records the checkout as paid.
        // After that the completion delivers a checkout with a discount set.
        assertEquals("Payment declined", await(declined).error.getMessage());
        server.markPaid(checkout.id);
        Outcome paid = new Outcome();
        completion.completeWithCreditCard(new d(checkout.id), "key-1", payment, new CreateCheckoutWithAddress(), paid);
        assertNotNull(await(paid).checkout.discount);
    }

    @Test
    public void completeWithATokenIsDeclined() throws Exception {
        Checkout checkout = create(address());
        Outcome outcome = new Outcome();
        // A token payment for the checkout's amount with key-2 is declined, since markPaid is
        // never called for this checkout.
        new TokenizedPaymentCheckoutCompleter(CallbackExecutor.getInstance(), client).completeWithTokenizedPayment(new d(checkout.id), "key-2",
                new s.ji(checkout.amount, "key-2", address(), "wallet", "wallet-token"), new CreateCheckoutWithAddress(), outcome);
        assertEquals("Payment declined", await(outcome).error.getMessage());
    }
}
