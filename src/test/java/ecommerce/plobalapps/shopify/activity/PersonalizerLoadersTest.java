package ecommerce.plobalapps.shopify.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.AppResources;
import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.utils.AppConfig;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PersonalizerLoadersTest {

    private Context context;

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.startOnce();
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppConfig.LimeSpotConfig.baseUrl = "http://localhost:8089/personalizer/";
        AppConfig.LimeSpotConfig.integrationPartyGuid = "partner-guid-0001";
        AppConfig.LimeSpotConfig.contextId = "stale-context";
        AppConfig.clientBasicInfo.setMyshopify_domain("demo-shop.myshopify.example");
    }

    /** Subscribes off the main thread and idles the main looper, where re-authentication answers. */
    private static TestObserver<Bundle> await(Observable<Bundle> loader) throws InterruptedException {
        TestObserver<Bundle> observer = loader.subscribeOn(Schedulers.io()).test();
        for (int i = 0; i < 200 && observer.valueCount() + observer.errorCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return observer;
    }

    @Test
    public void aStaleContextIsReauthenticatedAndTheRequestRetriedOnce() throws Exception {
        Bundle result = await(new RecommendationLoader(context, new Bundle(), "Popular").load()).values().get(0);

        assertEquals("1001,1006,1002,1003,1005,1004", result.getString(context.getString(AppResources.StringIds.id_list)));
        assertNotEquals("stale-context", AppConfig.LimeSpotConfig.contextId);
        assertEquals(AppConfig.LimeSpotConfig.contextId, context.getSharedPreferences(context.getPackageName(), 0).getString("LIMESPOTAUTHENTICATION", ""));
    }

    @Test
    public void aFailedReauthenticationEndsInAnError() throws Exception {
        AppConfig.LimeSpotConfig.integrationPartyGuid = "not-the-partner";

        await(new RecommendationLoader(context, new Bundle(), "Popular").load()).assertNoValues().assertError(Throwable.class);
    }

    @Test
    public void productsWithoutATitleAreDroppedAndTheExcludedItemIsLeftOut() throws Exception {
        Bundle params = new Bundle();
        params.putString("ID", "1001");

        Bundle result = await(new ProductLoader(context, params, "RecentViews").load()).values().get(0);

        ArrayList<ProductModel> products = result.getParcelableArrayList(context.getString(AppResources.StringIds.list));
        assertEquals(3, products.size());
        assertEquals("1003", products.get(0).getProduct_id());
        assertEquals("1004", products.get(1).getProduct_id());
        assertTrue(products.get(1).isOutOfStock());
    }
}
