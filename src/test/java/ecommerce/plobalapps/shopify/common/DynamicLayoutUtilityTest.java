/*
 * Builds category-screen layouts from a JSON config through DynamicLayoutUtility and checks the
 * client settings Utility reads back after storing them. setUp stores the shop data with
 * storeEcomm. This includes the shop_url, which relative image paths and the admin URL are built
 * on, and a home setting that hides out-of-stock products. Both tests depend on that data being
 * stored first.
 */
package ecommerce.plobalapps.shopify.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.buy3.model.Customer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.LayoutModel;

/** The screen layouts built from the stored config, and Utility's stored client settings. */
@RunWith(RobolectricTestRunner.class)
public class DynamicLayoutUtilityTest {

    private Context context;
    private Utility utility;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        utility = Utility.getInstance(context);
        // org.json accepts the unquoted keys and single quotes in this config.
        utility.storeEcomm(new JSONObject("{app_api_key: 'k', app_token: 't', sdk_api_key: 's', shop_name: 'Harbour',"
                + " shop_url: 'localhost:8089', settings: {home: {show_out_of_stock_products: false}}}"));
    }

    @Test
    public void categoryElementsKeepVisibleItemsAndLinkBannersToCollections() throws Exception {
        ArrayList<LayoutModel> layouts = DynamicLayoutUtility.getInstance().getCategoryElementsList(context, new JSONArray("["
                + "{type: 'promo', show: true, limit: 5, data: ["
                + "  {title: 'Summer', image_url: '/img/s.jpg', link_type: 'category', url: '/collections/summer/summer-sale', show: true},"
                + "  {title: 'Old', image_url: 'http://x/o.jpg', end_time: '1000', show: true},"
                + "  {title: 'Hidden', image_url: 'http://x/h.jpg', show: false}]},"
                + "{type: 'category', show: true, link_type: 'group', id: 'c1', title: 'Clothes', tags: 'Sale,New',"
                + "  items: [{type: 'category', show: true, link_type: 'url', id: 'http://x/size', title: 'Sizes'}]},"
                + "{type: 'category', show: false, id: 'c3'}]"), "0");

        // Three top-level entries go in and two come out; the category with show false is dropped.
        assertEquals(2, layouts.size());
        // Only Summer survives among the promo items, Old having an end_time and Hidden having
        // show false, and the limit comes out as 1, not the configured 5.
        assertEquals(1, layouts.get(0).getLimit());
        BannerModel banner = layouts.get(0).getList().get(0);
        assertEquals("http://localhost:8089/img/s.jpg", banner.getBanner_url());
        // The category link /collections/summer/summer-sale gives the handle summer and makes its
        // last segment, summer-sale, the only tag.
        assertEquals("summer", banner.getCategoryModel().getHandle());
        assertEquals(Arrays.asList("summer-sale"), banner.getCategoryModel().getTagsForCategory());
        CategoryModel group = layouts.get(1).getCategoryModel();
        // Group tags are split on commas and lower-cased, so "Sale,New" becomes sale and new.
        assertEquals(Arrays.asList("sale", "new"), group.getTagsForCategory());
        // Top-level elements take the parent id passed as the last argument, "0"; the url-linked
        // child gets the webview type, keeps its id as tags, and has parent -1.
        assertEquals("0", group.getParent_id());
        CategoryModel child = group.getSubCategorieLayoutModels().get(0).getCategoryModel();
        assertEquals(context.getString(R.string.webview), child.getCategoryType());
        assertEquals("http://x/size", child.getTags());
        assertEquals("-1", child.getParent_id());
    }

    @Test
    public void storedClientSettings() {
        assertTrue(utility.isEcomDataAvial());
        // getURL(9) is the admin shop endpoint built on the stored shop_url.
        assertEquals("http://localhost:8089/admin/shop.json", utility.getURL(9));
        // The home setting stored in setUp is false, while the product-list key has no stored
        // value and reads true.
        assertFalse(utility.showOutOfStockProducts(context.getString(R.string.show_out_of_stock_products_home)));
        assertTrue(utility.showOutOfStockProducts(context.getString(R.string.show_out_of_stock_products_plp)));
        // 10 × 86,400,000 ms is ten days, and the extra 60,000 ms is one minute; a token expiring
        // that far ahead stores renew days as "5".
        utility.storeRenewDays(new Customer.CustomerAccessToken("t", new Date(System.currentTimeMillis() + 10 * 86_400_000L + 60_000)));
        assertEquals("5", utility.getUserDetailsByKey(Utility.RENEW_DAYS));
    }
}
