/*
 * Runs each storefront request class against StandInServer, using a client that SDKUtility builds
 * after setUp has stored the shop settings. Every request reports through a callback, so the tests
 * pass a Got, which records what it received, and wait on it with await, which idles the main
 * looper so posted callbacks can run. login supplies a new customer session, which the customer,
 * order, token and address tests build on. The cases cover products by id, handle and id list,
 * collection paging, sorting and tag filters, keyword search, customer accounts and addresses,
 * shop details, and a client with no storefront token.
 */
package ecommerce.plobalapps.shopify.buy3.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.belnorex.client.GraphClient;
import com.belnorex.client.i;
import com.belnorex.client.s;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.buy3.callback.Callbacks;
import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.buy3.model.Shop;
import ecommerce.plobalapps.shopify.buy3.util.CallbackExecutor;
import ecommerce.plobalapps.shopify.checkout.ShopFetcher;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kotlin.Unit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import privaza.android.baselib.model.ProductModel;
import standin.StandInServer;

/** The storefront queries, run against the stand-in storefront server. */
@RunWith(RobolectricTestRunner.class)
public class StorefrontQueriesTest {

    private static final String EMAIL = "ada@example.com";
    private Context context;
    /**
     * Set in every setUp from SDKUtility.graphClient, after the settings have been stored.
     */
    private i client;
    /**
     * CallbackExecutor's single instance, shared by every request in the class.
     */
    private final CallbackExecutor executor = CallbackExecutor.getInstance();

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.startOnce();
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The client details as init stores them: the home screen hides out-of-stock products.
        Utility.getInstance(context).storeEcomm(new JSONObject("{app_api_key: 'k', app_token: 't', sdk_api_key: 'sf-demo-token',"
                + " shop_name: 'Harbour', shop_url: 'localhost:8089', settings: {home: {show_out_of_stock_products: false}}}"));
        client = SDKUtility.graphClient();
    }

    /** Records what a callback received. */
    static final class Got<T> implements Callbacks.ResultCallback<T>,
            Callbacks.ProductListCallback<ArrayList<ProductModel>, String, Boolean>,
            Callbacks.PagedResultCallback<ArrayList<ProductModel>, String, Boolean, String> {
        /**
         * Holds the arguments of the last onResponse in call order: index 0 is the value or item
         * list, 1 the cursor, 2 the next flag and 3 the title. It stays null when only onError
         * ran, which is how the failure tests detect an error.
         */
        Object[] values;
        Throwable error;
        /**
         * Set by every callback, success or error, and polled by await.
         */
        boolean done;

        public void onResponse(T value) { values = new Object[]{value}; done = true; }

        public void onResponse(ArrayList<ProductModel> items, String cursor, Boolean next) { values = new Object[]{items, cursor, next}; done = true; }

        public void onResponse(ArrayList<ProductModel> items, String cursor, Boolean next, String title) {
            values = new Object[]{items, cursor, next, title};
            done = true;
        }

        public void onError(Throwable error) { this.error = error; done = true; }

        /**
         * An unchecked cast to whatever type the caller names, so a wrong type fails only where
         * the value is used.
         */
        @SuppressWarnings("unchecked")
        <V> V get(int n) { return (V) values[n]; }
    }

    static <G extends Got<?>> G await(G got) throws InterruptedException {
        // Waits up to 200 rounds of 25 ms, idling the main looper each round, then fails with no
        // answer if neither callback came.
        for (int n = 0; n < 200 && !got.done; n++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("no answer", got.done);
        return got;
    }

    private static List<String> titles(List<ProductModel> products) {
        List<String> titles = new ArrayList<>();
        for (ProductModel p : products) titles.add(p.getTitle());
        return titles;
    }

    /**
     * Signs the test customer in and returns the s.ct that CustomerAccessTokenCreator delivered,
     * ready for the customer and address requests.
     */
    private s.ct login() throws Exception {
        Got<s.ct> got = new Got<>();
        new CustomerAccessTokenCreator(executor, client).createAccessToken(new s.cu(EMAIL, "harbour42"), got);
        return await(got).get(0);
    }

    @Test
    public void productByEncodedIdHasBareProductAndVariantIds() throws Exception {
        Got<ProductModel> got = new Got<>();
        // The request is given the bare id 1001, and the test expects bare ids, not encoded ones,
        // for both the product and its first variant.
        new EncodedProductRequest(executor, client, context).fetchProduct("1001", got);
        ProductModel product = await(got).get(0);
        assertEquals("Linen Shirt", product.getTitle());
        assertEquals("1001", product.getProduct_id());
        assertEquals("2001", product.getVariantList().get(0).getVariants_Id());
        assertEquals(20f, product.getVariantList().get(0).getTotal_discount(), 0.01);
        assertTrue(product.getImageInfo().getSrc().contains("maxWidth="));
    }

    @Test
    public void productByAMalformedIdIsAnError() throws Exception {
        Got<ProductModel> got = new Got<>();
        new EncodedProductRequest(executor, client, context).fetchProduct("canvas-tote", got);
        // A non-numeric id ends in onError, so values stays null because only onResponse sets it.
        assertNull(await(got).values);
    }

    @Test
    public void productByHandle() throws Exception {
        Got<ProductModel> got = new Got<>();
        new ProductByHandleRequest(executor, client, context).fetchProduct("canvas-tote", got);
        assertEquals("1002", await(got).<ProductModel>get(0).getProduct_id());
    }

    @Test
    public void productsByIdsHideOutOfStockOnTheHomeScreenOnly() throws Exception {
        Got<ArrayList<ProductModel>> home = new Got<>();
        // The same two ids give one title on the home screen but two on the product list screen,
        // because setUp stored show_out_of_stock_products as false under home. Wool Scarf is the
        // product that gets hidden.
        new ProductListRequest(executor, client, context, context.getString(R.string.source_screen_home)).fetchProducts("1003,1004", home);
        assertEquals(Arrays.asList("Clay Mug"), titles(await(home).get(0)));
        Got<ArrayList<ProductModel>> plp = new Got<>();
        new ProductListRequest(executor, client, context, context.getString(R.string.source_screen_plp)).fetchProducts("1003,1004", plp);
        assertEquals(Arrays.asList("Wool Scarf", "Clay Mug"), titles(await(plp).get(0)));
    }

    @Test
    public void collectionProductsSortedAndFilteredByEveryTag() throws Exception {
        ProductListFetcher fetcher = new ProductListFetcher(executor, client, context, context.getString(R.string.source_screen_plp));
        Got<Object> got = new Got<>();
        // The arguments are collection 3001, no cursor, sort key PRICE-DESC and one tag, so the
        // result is in descending price order and holds only products carrying that tag.
        fetcher.fetchProductsFiltered("3001", null, "PRICE-DESC", new ArrayList<>(Arrays.asList("summer-sale")), got);
        assertEquals(Arrays.asList("Linen Shirt", "Wool Scarf"), titles(await(got).get(0)));
        Got<Object> both = new Got<>();
        // With two tags a product must carry every tag, not just one of them, so only one product
        // is left.
        fetcher.fetchProductsFiltered("3001", null, "TITLE-ASC", new ArrayList<>(Arrays.asList("summer-sale", "winter")), both);
        assertEquals(Arrays.asList("Wool Scarf"), titles(await(both).get(0)));
    }

    @Test
    public void collectionProductsPaged() throws Exception {
        ProductListFetcher fetcher = new ProductListFetcher(executor, client, context, "");
        Got<Object> first = new Got<>();
        // A page size of 2 with a null cursor gives the first page. values[1] holds the cursor for
        // the next call and values[2] the next flag.
        fetcher.fetchProductsPaged("3001", null, "TITLE-ASC", null, 2, first);
        assertEquals(Arrays.asList("Canvas Tote", "Linen Shirt"), titles(await(first).get(0)));
        assertTrue(first.<Boolean>get(2));
        Got<Object> second = new Got<>();
        // Passing the first page's cursor returns the third and last product, and the next flag is
        // now false.
        fetcher.fetchProductsPaged("3001", first.get(1), "TITLE-ASC", null, 2, second);
        assertEquals(Arrays.asList("Wool Scarf"), titles(await(second).get(0)));
        assertEquals(false, second.get(2));
    }

    @Test
    public void keywordSearchPage() throws Exception {
        Got<Object> got = new Got<>();
        // Searches for mug from the first page, with a null cursor: one match, and the next flag
        // is false.
        new ProductPageFetcher(executor, client, context, "").fetchProductPage("mug", null, got);
        assertEquals(Arrays.asList("Clay Mug"), titles(await(got).get(0)));
        assertEquals(false, got.get(2));
    }

    @Test
    public void collectionByHandleWithItsTitle() throws Exception {
        Got<Object> got = new Got<>();
        // Given a collection handle, the request calls the four-argument onResponse, whose fourth
        // value is the collection's title.
        new ProductSearchRequest(executor, client, context, "").searchProducts("home", null, got);
        assertEquals(Arrays.asList("Clay Mug", "Canvas Tote"), titles(await(got).get(0)));
        assertEquals("Home", got.get(3));
    }

    @Test
    public void productIdsOfAQuery() throws Exception {
        Got<List<String>> got = new Got<>();
        // The ids of the query's tag OR vendor matches are expected as bare strings, in this
        // order.
        new ProductIdListFetcher(executor, client, context, "").fetchProductIds("tag:kitchen OR vendor:harbour", got);
        assertEquals(Arrays.asList("1001", "1002", "1004"), await(got).get(0));
    }

    @Test
    public void accessTokenOrTheUserErrorPassedOn() throws Exception {
        // The test expects login's a() to be 32 characters. With a wrong password the server's
        // user-error text reaches onError unchanged.
        assertEquals(32, login().a().length());
        Got<s.ct> wrong = new Got<>();
        new CustomerAccessTokenCreator(executor, client).createAccessToken(new s.cu(EMAIL, "nope"), wrong);
        assertEquals("Unidentified customer", await(wrong).error.getMessage());
    }

    @Test
    public void registerOnceThenEmailTaken() throws Exception {
        Got<s.cs> got = new Got<>();
        // The first registration succeeds. Registering the same email again fails, and the
        // server's user-error text becomes the error message.
        new CustomerCreator(executor, client).createCustomer(new s.do_("grace@example.com", "navy1906").a("Grace").b("Hopper"), got);
        assertEquals("Grace", await(got).<s.cs>get(0).d());
        Got<s.cs> again = new Got<>();
        new CustomerCreator(executor, client).createCustomer(new s.do_("grace@example.com", "navy1906"), again);
        assertEquals("Email has already been taken", await(again).error.getMessage());
    }

    @Test
    public void customerWithTheNewToken() throws Exception {
        s.ct token = login();
        Got<Customer> got = new Got<>();
        // The query built from a new login is expected to return the whole customer: id 4001, the
        // same token, a default address, one saved address and a first order with two line items.
        new CustomerByCreatedTokenQuery(context, executor, client).fetchCustomer(token, got);
        Customer customer = await(got).get(0);
        assertEquals("4001", customer.id);
        assertEquals(token.a(), customer.accessToken.accessToken);
        assertNotNull(customer.defaultAddress);
        assertEquals(1, customer.addressBook.addresses.size());
        assertEquals(2, customer.orders.get(0).lineItems.size());
    }

    @Test
    public void customerWithAHeldTokenAndWithAMissingOne() throws Exception {
        Got<Customer> got = new Got<>();
        // The token is built from a plain string. An unknown string ends in onError with an empty
        // message.
        new CustomerLookupQuery(context, executor, client).fetchCustomer(new Customer.CustomerAccessToken(login().a(), new Date()), got);
        assertEquals("Byron", await(got).<Customer>get(0).lastName);
        Got<Customer> missing = new Got<>();
        new CustomerLookupQuery(context, executor, client).fetchCustomer(new Customer.CustomerAccessToken("none", new Date()), missing);
        assertEquals("", await(missing).error.getMessage());
    }

    @Test
    public void twoFetchesOnOneInstanceKeepTheirOwnTokens() throws Exception {
        s.ct first = login(), second = login();
        CustomerLookupQuery lookup = new CustomerLookupQuery(context, executor, client);
        Got<Customer> a = new Got<>(), b = new Got<>();
        // Both fetches start before either one answers, so the result is checked against the token
        // it was started with, here for the first of each pair.
        lookup.fetchCustomer(new Customer.CustomerAccessToken(first.a(), new Date()), a);
        lookup.fetchCustomer(new Customer.CustomerAccessToken(second.a(), new Date()), b);
        assertEquals(first.a(), await(a).<Customer>get(0).accessToken.accessToken);
        CustomerByCreatedTokenQuery byId = new CustomerByCreatedTokenQuery(context, executor, client);
        Got<Customer> c = new Got<>(), d = new Got<>();
        byId.fetchCustomer(first, c);
        byId.fetchCustomer(second, d);
        assertEquals(first.a(), await(c).<Customer>get(0).accessToken.accessToken);
    }

    @Test
    public void orders() throws Exception {
        Got<List<Customer.CustomerOrder>> got = new Got<>();
        new CustomerOrdersQuery(executor, client).fetchOrders(new Customer.CustomerAccessToken(login().a(), new Date()), got);
        Customer.CustomerOrder order = await(got).<List<Customer.CustomerOrder>>get(0).get(0);
        // totalPrice is compared through toPlainString so that its two decimals count in the
        // check.
        assertEquals("#1001", order.name);
        assertEquals("105.00", order.totalPrice.toPlainString());
    }

    @Test
    public void tokenRenewed() throws Exception {
        String old = login().a();
        Got<Customer.CustomerAccessToken> got = new Got<>();
        // Given the token string from login, renewAccessToken delivers a different token that
        // expires after the current time.
        new CustomerService(executor, client).renewAccessToken(old, got);
        Customer.CustomerAccessToken renewed = await(got).get(0);
        assertNotEquals(old, renewed.accessToken);
        assertTrue(renewed.expiresAt.after(new Date()));
    }

    @Test
    public void addressCreatedUpdatedDeleted() throws Exception {
        String token = login().a();
        Got<s.fe> created = new Got<>();
        // An empty id string makes saveAddress create a new address. The delivered s.fe's h()
        // supplies the id passed to the update and delete calls.
        new CustomerAddressSaver(executor, client).saveAddress(token, "", new s.fl().a("2 Pier Road").c("Lunenburg").e("Canada"), created);
        String id = await(created).<s.fe>get(0).h().toString();
        Got<s.fe> updated = new Got<>();
        // The update's s.fl sets only c, and the check on a() shows the value from creation was
        // kept.
        new CustomerAddressSaver(executor, client).saveAddress(token, id, new s.fl().c("Truro"), updated);
        assertEquals("Truro", await(updated).<s.fe>get(0).c());
        assertEquals("2 Pier Road", updated.<s.fe>get(0).a());
        Got<String> deleted = new Got<>();
        new CustomerAddressDeleter(executor, client).deleteAddress(token, id, deleted);
        assertEquals(id, await(deleted).get(0));
        Got<String> again = new Got<>();
        // Deleting delivers the id back, and a second delete of the same id fails with the
        // server's user error.
        new CustomerAddressDeleter(executor, client).deleteAddress(token, id, again);
        assertEquals("Address does not exist", await(again).error.getMessage());
    }

    @Test
    public void recoverKnownAndUnknownEmail() throws Exception {
        Got<String> got = new Got<>();
        new CustomerRecoveryRequest(executor, client).recoverCustomer(EMAIL, got);
        // A known email succeeds with an empty string as its result, while an unknown one reaches
        // onError.
        assertEquals("", await(got).get(0));
        Got<String> unknown = new Got<>();
        new CustomerRecoveryRequest(executor, client).recoverCustomer("nobody@example.com", unknown);
        assertEquals("Could not find customer", await(unknown).error.getMessage());
    }

    @Test
    public void shop() throws Exception {
        Got<Shop> got = new Got<>();
        // fetchShop returns an Rx stream instead of taking a callback, so Got's methods are
        // subscribed as method references and await still waits on done.
        new ShopFetcher(client).fetchShop().subscribe(got::onResponse, got::onError);
        Shop shop = await(got).get(0);
        assertEquals("Harbour Goods", shop.name);
        assertEquals("CA", shop.countryCode);
        assertEquals(2, shop.acceptedCardBrands.size());
    }

    @Test
    public void aMissingStorefrontTokenFailsWithTheHttpMessage() throws Exception {
        // A client built directly with an empty storefront token. The request fails, and the error
        // message is the app's graph_ql_http_fail string, not the server's text.
        i noToken = GraphClient.Companion.build(context, "localhost:8089", "", b -> Unit.INSTANCE);
        Got<ProductModel> got = new Got<>();
        new ProductByHandleRequest(executor, noToken, context).fetchProduct("canvas-tote", got);
        assertNull(await(got).values);
        assertEquals(context.getString(R.string.graph_ql_http_fail), got.error.getMessage());
    }
}
