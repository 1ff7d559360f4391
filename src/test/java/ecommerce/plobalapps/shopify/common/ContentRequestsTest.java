/*
 * Drives content and screen-configuration requests through Replies by request code and checks the
 * Bundle each one answers with. A test sends a code, sometimes with a TAG or extra keys, takes the
 * first reply, and reads a parcelled list, a JSON string or a flag from it. setUp gets the
 * application context and calls Replies.behindTheGate before any request is sent. The single
 * replies collector keeps every Message received, so a test that asks twice clears received in
 * between to make index 0 the newest answer.
 */
package ecommerce.plobalapps.shopify.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;
import standin.Replies;

/** The content and screen-config requests. */
@RunWith(RobolectricTestRunner.class)
public class ContentRequestsTest {

    private Context context;
    /**
     * JUnit 4 builds a new test instance for each test method, so received starts empty in every
     * test.
     */
    private final Replies replies = new Replies();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Replies.behindTheGate(context);
    }

    /**
     * Puts TAG into the Bundle even when tag is null, sends the code, and asserts that the first
     * received message carries the same code; a second call without clearing received would check
     * the earlier reply at index 0.
     */
    private Bundle ask(int what, String tag) throws InterruptedException {
        Bundle data = new Bundle();
        data.putString("TAG", tag);
        replies.send(context, what, data);
        Bundle reply = replies.first();
        assertEquals(what, replies.received.get(0).what);
        return reply;
    }

    @Test
    public void bannersAnswerAndAlsoGoToThePromoCode() throws Exception {
        // Code 2 with no data yields more than one reply: awaiting two, the second has code 3, and
        // its list holds BannerModel entries whose first is named Summer.
        replies.send(context, 2, null);
        assertEquals(3, replies.await(2).get(1).what);
        assertEquals("Summer", ((BannerModel) replies.received.get(1).getData().getParcelableArrayList("list").get(0)).getBanner_name());
    }

    @Test
    public void pagesAndPoliciesComeAsJson() throws Exception {
        // Code 11 returns pages as a JSON array string under TAG rather than as a parcelled list;
        // received is cleared before code 38 so that ask checks the new reply.
        assertEquals("About us", new org.json.JSONArray(ask(11, null).getString("TAG")).getJSONObject(0).getString("title"));
        replies.received.clear();
        Bundle policies = ask(38, null);
        // bundle_page_container names which page set the reply holds, here the policies.
        assertEquals("policies", policies.getString("bundle_page_container"));
        assertEquals("refund-policy", new org.json.JSONArray(policies.getString("TAG")).getJSONObject(0).getString("handle"));
    }

    @Test
    public void contactUsFromTheKeptShop() throws Exception {
        // The shop is read from the package-named preferences under SHOP_RESPONSE; commit writes
        // synchronously, so the value is stored before code 21 is sent, and org.json accepts the
        // unquoted keys and single quotes.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString("SHOP_RESPONSE",
                "{shop: {phone: '555-0100', address1: '1 Quay Street', city: 'Halifax', zip: 'B3H', country_name: 'Canada'}}").commit();
        JSONObject contact = new JSONObject(ask(21, null).getString("TAG"));
        assertEquals("555-0100", contact.getString("contact_number"));
        // The address joins address1, then city and zip separated by a space, then country, using
        // <br>, giving "1 Quay Street" + "<br>" + "Halifax B3H" + "<br>" + "Canada".
        assertEquals("1 Quay Street<br>Halifax B3H<br>Canada", contact.getString("contact_address"));
    }

    @Test
    public void shopIsFetchedAndKept() throws Exception {
        // Success shows twice: REQUEST_STATUS is true and SDKUtility afterwards holds a shop.
        assertTrue(ask(61, null).getBoolean("REQUEST_STATUS"));
        assertNotNull(SDKUtility.getInstance(context).getShop());
    }

    @Test
    public void productTitleIsTheFeaturedOrTheAllProductsLabel() throws Exception {
        Bundle data = new Bundle();
        // With get_featured_title true, code 29 answers with the Featured label; the same code
        // without the flag answers with All products.
        data.putBoolean("get_featured_title", true);
        replies.send(context, 29, data);
        assertEquals("Featured", new JSONObject(replies.first().getString("config")).getString("message"));
        replies.received.clear();
        assertEquals("All products", new JSONObject(ask(29, null).getString("config")).getString("message"));
    }

    @Test
    public void shippingChargeConfigFollowsThePdpSettings() throws Exception {
        JSONObject config = new JSONObject(ask(32, null).getString("config"));
        // The JSON under config has shipping_charge false and is_more_section true in this setup.
        assertFalse(config.getBoolean("shipping_charge"));
        assertTrue(config.getBoolean("is_more_section"));
    }

    @Test
    public void productDescriptionIsWrappedInTheDefaultCss() throws Exception {
        ProductModel product = new ProductModel();
        product.setDescription("<p>Light.</p>");
        Bundle data = new Bundle();
        data.putParcelable("product", product);
        replies.send(context, 50, data);
        Bundle reply = replies.first();
        // The description comes back prefixed by a style block, "<style>p{margin:0}</style>" +
        // "<p>Light.</p>", and is_desc_with_css reports that the wrapping was applied.
        assertEquals("<style>p{margin:0}</style><p>Light.</p>", reply.getString("bundle_pdp_desc"));
        assertTrue(reply.getBoolean("is_desc_with_css"));
    }

    @Test
    public void homeTabListsTheFeaturesLayouts() throws Exception {
        Bundle data = new Bundle();
        data.putString("TAG", "home_tab");
        // send_list asks code 34 for a layout list, and app_feature_id selects which feature's
        // layouts are built.
        data.putBoolean("send_list", true);
        data.putString("app_feature_id", "101");
        replies.send(context, 34, data);
        ArrayList<LayoutModel> layouts = replies.first().getParcelableArrayList("list");
        // Exactly two layouts come back: the search bar placeholder first, then a layout linked to
        // category 3001.
        assertEquals("HOME_DUMMY_SEARCH_BAR", layouts.get(0).getType());
        assertEquals("3001", layouts.get(1).getCategoryModel().getCategory_id());
        assertEquals(2, layouts.size());
    }

    @Test
    public void categoryTabListsTheCategoryElements() throws Exception {
        Bundle data = new Bundle();
        data.putString("TAG", "category_tab");
        data.putBoolean("send_list", true);
        data.putString("app_feature_id", "102");
        replies.send(context, 34, data);
        Bundle reply = replies.first();
        assertEquals(2, reply.getParcelableArrayList("list").size());
        // A category tab answers with tag_details beside its list of two elements.
        assertNotNull(reply.getParcelable("tag_details"));
    }

    @Test
    public void morePageCartAndProductConfig() throws Exception {
        // Code 34 serves several screens selected by TAG; clearing received before each ask keeps
        // index 0 on that screen's reply.
        assertTrue(ask(34, "more_page").getBoolean("is_contact_us"));
        replies.received.clear();
        assertFalse(ask(34, "cart").getBoolean("coupon"));
        replies.received.clear();
        assertTrue(ask(34, "product").getBoolean("filter"));
    }

    @Test
    public void searchConfigCarriesTheSearchIntegration() throws Exception {
        IntegrationsModel search = (IntegrationsModel) ask(34, "search").getSerializable("integrations");
        // The search configuration arrives as a Serializable IntegrationsModel whose details
        // object is the search URL including its key.
        assertEquals("http://localhost:8089/search?api_key=demo-search-key", search.getDetailsObject());
    }

    @Test
    public void analyticsTagsAnswerWithTheirConfig() throws Exception {
        assertFalse(new JSONObject(ask(34, "tag_analytics_pdp").getString("config")).getBoolean("shipping_charge"));
        replies.received.clear();
        // The product-page analytics tag carries the same shipping_charge flag as code 32, while
        // the checkout tag answers with an empty JSON object.
        assertEquals("{}", ask(34, "tag_analytics_checkout").getString("config"));
    }

    @Test
    public void codesAnsweredAsCoded() throws Exception {
        // send returns a boolean, true for code 3 and false for 36, and once code 19's reply has
        // been read, received holds only that message, so the first two added none.
        assertTrue(replies.send(context, 3, null));
        assertFalse(replies.send(context, 36, null));
        assertFalse(ask(19, null).getBoolean("REQUEST_STATUS"));
        assertEquals(1, replies.received.size());
    }
}
