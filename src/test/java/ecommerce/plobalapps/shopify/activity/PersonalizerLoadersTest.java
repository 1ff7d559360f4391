/*
 * Runs the five personalizer loaders against StandInServer, with AppConfig's static personalizer
 * settings reset before every test, including a stale context id. The tests check that the retry
 * after re-authentication runs off the main thread, and that an error reply, a dropped connection
 * or a failed re-authentication each end the stream in an error. They also check that a new
 * context id is saved to shared preferences, and that product lists drop untitled items and leave
 * out the excluded id.
 */
package ecommerce.plobalapps.shopify.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
        // These are static fields shared by every test, so they are reset here. contextId starts
        // as stale-context, which the re-authentication test expects to see replaced.
        AppConfig.LimeSpotConfig.baseUrl = "http://localhost:8089/personalizer/";
        AppConfig.LimeSpotConfig.integrationPartyGuid = "partner-guid-0001";
        AppConfig.LimeSpotConfig.contextId = "stale-context";
        AppConfig.clientBasicInfo.setMyshopify_domain("demo-shop.myshopify.example");
    }

    /** Subscribes off the main thread and idles the main looper, where re-authentication answers. */
    private static TestObserver<Bundle> await(Observable<Bundle> loader) throws InterruptedException {
        // subscribeOn moves the work to an io thread, which keeps the main looper free for the
        // loop below to idle.
        TestObserver<Bundle> observer = loader.subscribeOn(Schedulers.io()).test();
        // Stops at the first value or error, or after 200 rounds of 20 ms. The observer is
        // returned either way, for the caller's assertions.
        for (int i = 0; i < 200 && observer.valueCount() + observer.errorCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return observer;
    }

    /** The five loaders of one list type, each built with the stale context id. */
    private List<Observable<Bundle>> loaders(String type) {
        // Reset before building, so every loader starts from the stale id no matter what ran
        // earlier.
        AppConfig.LimeSpotConfig.contextId = "stale-context";
        return Arrays.asList(new IdentifierProductLoader(context, new Bundle(), type).load(),
                new ProductListLoader(context, new Bundle(), type).fetchProducts(), new ProductLoader(context, new Bundle(), type).load(),
                new RecommendationLoader(context, new Bundle(), type).load(), new ProductListFetcher(context, new Bundle(), type).fetch());
    }

    @Test
    public void theRetryAfterReauthenticationRunsOffTheMainThread() throws Exception {
        for (Observable<Bundle> loader : loaders("RecentViews")) {
            // lastThread is the thread that delivered the value, and for none of the five loaders
            // may it be the main looper's thread.
            assertNotEquals(Looper.getMainLooper().getThread(), await(loader).assertValueCount(1).lastThread());
        }
    }

    @Test
    public void aRetryAnsweredWithAnErrorEndsInAnError() throws Exception {
        // The list type NoSuchList makes the retried request answer with an error, so every loader
        // emits no value and only an error.
        for (Observable<Bundle> loader : loaders("NoSuchList")) {
            await(loader).assertNoValues().assertError(Throwable.class);
        }
    }

    @Test
    public void aRetryWhoseConnectionDropsEndsInAnError() throws Exception {
        // Answers the stale id with 401 and drops the connection of the retry.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            if (!"stale-context".equals(exchange.getRequestHeaders().getFirst("X-Personalizer-Context-ID"))) throw new IOException();
            // A length of -1 sends the 401 with no body.
            exchange.sendResponseHeaders(401, -1);
            exchange.close();
        });
        server.start();
        // The server was bound to port 0, so the system picked a free port, which is read back
        // here to build the base URL.
        AppConfig.LimeSpotConfig.baseUrl = "http://localhost:" + server.getAddress().getPort() + "/";
        // The loaders are built while baseUrl still points at this server. The setUp call that
        // follows restores StandInServer's URL and the stale id before any loader is subscribed.
        List<Observable<Bundle>> loaders = loaders("RecentViews");
        setUp(); // authentication goes to the stand-in
        try {
            for (Observable<Bundle> loader : loaders) {
                await(loader).assertNoValues().assertError(IOException.class);
            }
        } finally {
            // Stopped with no delay inside finally, so the port is released even when an assertion
            // fails.
            server.stop(0);
        }
    }

    @Test
    public void aStaleContextIsReauthenticatedAndTheRequestRetriedOnce() throws Exception {
        Bundle result = await(new RecommendationLoader(context, new Bundle(), "Popular").load()).values().get(0);

        // The recommendation ids are expected as one comma-joined string under the id_list key, in
        // exactly this order.
        assertEquals("1001,1006,1002,1003,1005,1004", result.getString(context.getString(AppResources.StringIds.id_list)));
        // Re-authentication replaces the static contextId, and the next line checks that the same
        // value was saved to the package-named shared preferences.
        assertNotEquals("stale-context", AppConfig.LimeSpotConfig.contextId);
        assertEquals(AppConfig.LimeSpotConfig.contextId, context.getSharedPreferences(context.getPackageName(), 0).getString("LIMESPOTAUTHENTICATION", ""));
    }

    @Test
    public void aFailedReauthenticationEndsInAnError() throws Exception {
        // With a partner guid the server does not accept, re-authentication fails, so the loader
        // emits no value and only an error.
        AppConfig.LimeSpotConfig.integrationPartyGuid = "not-the-partner";

        await(new RecommendationLoader(context, new Bundle(), "Popular").load()).assertNoValues().assertError(Throwable.class);
    }

    @Test
    public void productsWithoutATitleAreDroppedAndTheExcludedItemIsLeftOut() throws Exception {
        Bundle params = new Bundle();
        // ID names the product to leave out of the result.
        params.putString("ID", "1001");

        Bundle result = await(new ProductLoader(context, params, "RecentViews").load()).values().get(0);

        ArrayList<ProductModel> products = result.getParcelableArrayList(context.getString(AppResources.StringIds.list));
        // Three products remain after the untitled ones and 1001 are removed. Their order, and the
        // out-of-stock flag on 1004, come from the server's data.
        assertEquals(3, products.size());
        assertEquals("1003", products.get(0).getProduct_id());
        assertEquals("1004", products.get(1).getProduct_id());
        assertTrue(products.get(1).isOutOfStock());
    }
}
