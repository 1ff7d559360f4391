/*
 * Checks that ProductSearchLoader sends a query containing an ampersand as one value. The
 * StandInServer must return exactly the single product "Linen & Wool Blanket". An unencoded "&" in
 * a query string would begin a new parameter and cut the search text after "linen ".
 */
package ecommerce.plobalapps.shopify.remote;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ecommerce.plobalapps.shopify.AppResources;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ProductSearchLoaderTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.startOnce();
    }

    @Test
    public void aQueryWithAnAmpersandReachesTheSearchWhole() {
        Context context = RuntimeEnvironment.getApplication();
        IntegrationsModel integration = new IntegrationsModel();
        // Here the details object is a plain url string that already carries the api key in its
        // query string.
        integration.setDetailsObject("http://localhost:8089/search?api_key=demo-search-key");

        Bundle result = new ProductSearchLoader(context, integration, new Bundle(), "linen & wool", null, null).loadProducts().blockingFirst();

        ArrayList<ProductModel> products = result.getParcelableArrayList(context.getString(AppResources.StringIds.product_list));
        assertEquals(1, products.size());
        // The title checks that the product matched the whole phrase, ampersand included.
        assertEquals("Linen & Wool Blanket", products.get(0).getTitle());
    }
}
