/*
 * Pages through a collection's products with ProductListLoader against the StandInServer. The
 * first call, with page tag "1", must return three products and products_end false. The second
 * call passes the TAG from the first reply and must return the last product with products_end
 * true. The two calls must run in this order, because the second page is chosen only by the first
 * reply's TAG.
 */
package ecommerce.plobalapps.shopify.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ecommerce.plobalapps.shopify.AppResources;
import privaza.android.baselib.utils.AppConfig;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ProductListLoaderTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.startOnce();
    }

    @Test
    public void productsEndOnlyOnTheLastPage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The app key is static on AppConfig.clientBasicInfo and stays set for later tests.
        AppConfig.clientBasicInfo.setApp_key("demo-key");
        JSONObject app = new JSONObject().put("api_key", "k").put("app_id", "a");
        // Passed through as is and shared by both pages, so both calls ask for the same collection
        // and sort.
        String query = "(collection ==42)";

        Bundle first = new ProductListLoader(context, app, "42", "1", "price-ascending", query).fetchProducts().blockingFirst();
        // The next page comes from the first reply's TAG rather than a page number the test
        // computes.
        Bundle last = new ProductListLoader(context, app, "42", first.getString("TAG"), "price-ascending", query).fetchProducts().blockingFirst();

        assertFalse(first.getBoolean("products_end"));
        assertEquals(3, first.getParcelableArrayList(context.getString(AppResources.StringIds.product_list)).size());
        assertTrue(last.getBoolean("products_end"));
        assertEquals(1, last.getParcelableArrayList(context.getString(AppResources.StringIds.product_list)).size());
    }
}
