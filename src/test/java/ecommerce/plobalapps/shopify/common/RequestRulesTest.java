/*
 * Drives RequestHandler through the Replies harness, using the client state that init stores
 * behind the free-trial gate. It checks how requests answer when a feature switch is off, when no
 * network is reported, when the shop cannot be reached, and when a kept answer comes before a
 * fresh one. Each test first builds its state with the private helpers: preferences, stored shop
 * details and the connectivity shadow. It then sends a request code and reads the reply Message.
 * Every reply goes through a new Replies, so received messages never carry over from one call to
 * the next.
 */
package ecommerce.plobalapps.shopify.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Message;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import privaza.android.baselib.model.LayoutModel;
import standin.Replies;

/** The rules the catalogue and content requests rest on: switches, offline, reply codes, caches. */
@RunWith(RobolectricTestRunner.class)
public class RequestRulesTest {

    private Context context;
    /**
     * Replaced on every reply() call; keptPagesAnswerFirstThenFreshOnes also replaces it and reads
     * its received list directly.
     */
    private Replies replies = new Replies();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Runs before every test because Robolectric gives each test a new application, whose
        // preferences and singletons must be filled again.
        Replies.behindTheGate(context);
    }

    /**
     * Waits for one message and returns only the first, so a request that answers twice shows just
     * its first answer here.
     */
    private Message reply(int what, Bundle data) throws InterruptedException {
        replies = new Replies();
        replies.send(context, what, data);
        return replies.await(1).get(0);
    }

    private void shopUnreachable() throws Exception {
        // Port 1 on localhost has nothing listening, so any call to the shop fails and a request
        // can succeed only from what it kept earlier.
        Utility.getInstance(context).storeEcomm(new JSONObject("{app_api_key: 'admin-key', app_token: 'admin-token',"
                + " sdk_api_key: 'sf-demo-token', shop_name: 'Harbour', shop_url: 'localhost:1'}"));
        // Comes after storeEcomm so the client is built again once the new shop url is stored.
        SDKUtility.getInstance(context).initializeBuyClient();
    }

    private void offline() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no mobile and no wifi network info, the shadowed ConnectivityManager reports no
        // connection.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
    }

    private static Bundle layout(LayoutModel layout) {
        Bundle data = new Bundle();
        // The reply carries the layout back under this same key, which the tests read.
        data.putParcelable("layout_model", layout);
        return data;
    }

    @Test
    public void switchedOffFeaturesAnswerFalseUnderTheirCode() throws Exception {
        // commit() writes synchronously, so all five switches are off before the first request
        // reads them.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("tag_is_category", false)
                .putBoolean("tag_info", false).putBoolean("tag_more", false).putBoolean("tag_showContactUs", false)
                .putBoolean("tag_featured_products", false).commit();
        // Each code must come back under its own what. The default of true means a reply without
        // REQUEST_STATUS also fails.
        for (int what : new int[] {4, 11, 21, 38}) {
            Message answer = reply(what, null);
            assertEquals(what, answer.what);
            assertFalse(answer.getData().getBoolean("REQUEST_STATUS", true));
        }
        // Code 18 answers in its own way: it sends status "no_api_call" and products_end true
        // instead of a REQUEST_STATUS flag.
        Bundle featured = reply(18, null).getData();
        assertEquals("no_api_call", featured.getString("status"));
        assertTrue(featured.getBoolean("products_end"));
    }

    @Test
    public void offlineShopRequestAnswersFalse() throws Exception {
        offline();
        assertFalse(reply(61, null).getData().getBoolean("REQUEST_STATUS", true));
    }

    @Test
    public void productsLayoutAnswersUnder55AndFallsBackOnItsCache() throws Exception {
        LayoutModel collection = new LayoutModel();
        collection.setId("1004,1002");
        collection.setLimit(5);
        // A request under 56 is expected to answer under 55, with limit 2 for the ids "1004,1002"
        // rather than the 5 set above.
        Message fresh = reply(56, layout(collection));
        assertEquals(55, fresh.what);
        assertEquals(2, ((LayoutModel) fresh.getData().getParcelable("layout_model")).getLimit());

        shopUnreachable();
        // Confirms the new shop url is in place, so the success below cannot come from a live
        // call.
        assertEquals("localhost:1", Utility.getInstance(context).getShop_url());
        Bundle kept = reply(56, layout(collection)).getData();
        assertTrue(kept.getBoolean("REQUEST_STATUS"));
        // "Clay Mug" can only come from the answer kept by the first call, since the shop is now
        // unreachable.
        assertEquals("Clay Mug", ((LayoutModel) kept.getParcelable("layout_model")).getProductModel().get(0).getTitle());
    }

    @Test
    public void categoryLayoutServesItsCacheOnlyOffline() throws Exception {
        LayoutModel category = new LayoutModel();
        category.setId("L2");
        category.setOriginalLimit(5);
        category.setLimit(5);
        category.setCategoryModel(CatalogueRequestsTest.category("3002", null));
        // Made while the shop is reachable, so this answer fills the category's cache.
        reply(55, layout(category));

        shopUnreachable();
        // Both unreachable and offline, the case in which the test expects the cache to be served.
        offline();
        Bundle kept = reply(55, layout(category)).getData();
        assertTrue(kept.getBoolean("REQUEST_STATUS"));
        assertEquals(2, ((LayoutModel) kept.getParcelable("layout_model")).getLimit());
    }

    @Test
    public void keptPagesAnswerFirstThenFreshOnes() throws Exception {
        // Fills the cache; its reply is dropped when replies is replaced on the next line.
        reply(11, null);
        replies = new Replies();
        replies.send(context, 11, null);
        // The second request must answer twice, kept page first and then the fresh one, and both
        // must carry the same TAG.
        assertEquals(2, replies.await(2).size());
        assertEquals(replies.received.get(0).getData().getString("TAG"), replies.received.get(1).getData().getString("TAG"));
    }
}
