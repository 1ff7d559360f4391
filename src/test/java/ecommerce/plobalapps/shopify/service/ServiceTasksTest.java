/*
 * Runs the service tasks (banner loading, home product pages, QR-code lookup and failure replies)
 * against the StandInServer. Their replies are collected on a Messenger whose Handler runs on the
 * main looper. setUp stores shop details that point at the server before each test, and
 * shop("localhost:1") later points them at a port with nothing listening, so a task must fall back
 * on what an earlier call kept. Tests clear replies between steps because await counts the whole
 * list.
 */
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

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.utils.CartManager;
import standin.StandInServer;

/** The rules the catalogue and content requests rest on, run against the stand-in shop. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTasksTest {

    private Context context;
    /**
     * Filled only on the main looper, shared by all steps of a test and cleared by hand between
     * them.
     */
    private final List<Message> replies = new ArrayList<>();
    private final Messenger replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The reply is copied because the looper recycles the original Message after
            // handleMessage returns.
            Message copy = Message.obtain(msg);
            copy.setData(new Bundle(msg.getData()));
            replies.add(copy);
        }
    });

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.startOnce();
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        shop("localhost:8089");
    }

    private void shop(String url) throws Exception {
        // The url is spliced straight into the JSON text, so it must not contain a quote.
        Utility.getInstance(context).storeEcomm(new JSONObject("{app_api_key: 'admin-key', app_token: 'admin-token',"
                + " sdk_api_key: 'sf-demo-token', shop_name: 'Harbour', shop_url: '" + url + "', proxy_url: '/admin/app_proxy', settings: {home: {show_out_of_stock_products: true}}}"));
    }

    private List<Message> await(int count) throws InterruptedException {
        // Runs up to 200 rounds of 25 ms, about five seconds, idling the main looper so queued
        // replies are delivered. It then demands exactly count replies, so an extra reply also
        // fails.
        for (int i = 0; i < 200 && replies.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(count, replies.size());
        return replies;
    }

    @Test
    public void bannersAreServedFromTheKeptAnswerWhenTheShopIsUnreachable() throws Exception {
        new BannerLoader(2, replyTo, context).load();
        // The banner loader answers twice: first a list, then a reply under what 3.
        await(2);
        // The expired banner and the hidden promo are left out.
        assertEquals(1, replies.get(0).getData().getParcelableArrayList(context.getString(R.string.list)).size());
        assertEquals(3, replies.get(1).what);
        // The loader also keeps the filtered banners in CartManager, so only one is stored.
        assertEquals(1, CartManager.getInstance(context).getHomeBanners().size());

        replies.clear();
        // With the shop unreachable, the second run can succeed only from the answer kept by the
        // first run.
        shop("localhost:1");
        new BannerLoader(2, replyTo, context).load();
        Bundle banners = await(2).get(1).getData();
        assertTrue(banners.getBoolean("REQUEST_STATUS"));
        assertEquals("Summer", ((privaza.android.baselib.model.BannerModel) banners.getParcelableArrayList(
                context.getString(R.string.list)).get(0)).getBanner_name());
    }

    @Test
    public void homeProductsPageByCursorAndTheFirstPageIsKept() throws Exception {
        // First page: an empty cursor and tag "1". It must bring three products, echo TAG "1" and
        // set products_end.
        new HomeProductTask(18, replyTo, context, "3001", "", "1", new Bundle(), "").start();
        Bundle page = await(1).get(0).getData();
        ArrayList<ProductModel> products = page.getParcelableArrayList(context.getString(R.string.product_list));
        assertEquals(3, products.size());
        assertEquals("1", page.getString("TAG"));
        assertTrue(page.getBoolean("products_end"));

        replies.clear();
        // Passing the second product's cursor as the starting point leaves one product after it.
        new HomeProductTask(18, replyTo, context, "3001", products.get(1).getCursor(), "2", new Bundle(), "").start();
        assertEquals(1, await(1).get(0).getData().getParcelableArrayList(context.getString(R.string.product_list)).size());

        replies.clear();
        shop("localhost:1");
        // Offline from the shop, the first page must still come back with its three products, so
        // the first page was kept.
        new HomeProductTask(18, replyTo, context, "3001", "", "1", new Bundle(), "").start();
        assertEquals(3, await(1).get(0).getData().getParcelableArrayList(context.getString(R.string.product_list)).size());
    }

    @Test
    public void anEmptyCatalogueAnswersFalseWithItsMessage() throws Exception {
        // A code with no products must answer REQUEST_STATUS false with the no_prod_for_category
        // message.
        new QRCodeTask(57, replyTo, context, "no-such-code-123", new Bundle()).start();
        Bundle answer = await(1).get(0).getData();
        assertFalse(answer.getBoolean("REQUEST_STATUS"));
        assertEquals(context.getString(R.string.no_prod_for_category), answer.getString(context.getString(R.string.message)));
    }

    @Test
    public void aFailureWithoutAMessageStillReplies() throws Exception {
        // A null message must still produce a reply; the first reply's message is expected to be
        // the unexpected_error string.
        new FormSubmitter(20, replyTo, context, new ArrayList<>(), null).sendFailure(null);
        // MyOrderTask.sendFailure is not public, so it is reached through reflection.
        java.lang.reflect.Method orders = MyOrderTask.class.getDeclaredMethod("sendFailure", String.class);
        orders.setAccessible(true);
        orders.invoke(new MyOrderTask(48, replyTo, context), (String) null);
        // Relies on both replies reaching the main looper in the order they were sent,
        // FormSubmitter's first.
        assertEquals(context.getString(R.string.unexpected_error), await(2).get(0).getData().getString(context.getString(R.string.message)));
        assertFalse(replies.get(1).getData().getBoolean("REQUEST_STATUS"));
        assertEquals(48, replies.get(1).what);
    }
}
