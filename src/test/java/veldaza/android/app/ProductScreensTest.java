/*
 * Drives the product reviews screen and the full-screen image gallery under Robolectric with
 * native graphics, after Screens.start has bound ShopifyService. The reviews tests store a base
 * URL in the app's shared preferences before the activity is built. They then wait on the main
 * looper through Screens.until for the list, the end text or the error view. The gallery tests
 * pass a start position and three image URLs in the intent, click the arrows and the close button,
 * and check the pager's current item and arrow visibility. Each test builds its own activity, so
 * the only state shared between steps lives in shared preferences and AppConfig.
 */
package veldaza.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import privaza.android.baselib.utils.AppConfig;
import veldaza.android.app.activities.ProductFullScreenActivity;
import veldaza.android.app.activities.ProductReviewActivity;

/**
 * A product's reviews page by page and its full-screen gallery, each from its start
 * behind the gate against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProductScreensTest {

    /**
     * Set again in setUp before each test; used for preferences, intents and string resources.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Runs before any activity is built, so the ShopifyService binding is registered before a
        // screen can ask to bind.
        app = Screens.start();
    }

    /**
     * The base URL goes into shared preferences and the product id and type go into intent extras.
     * setup() then runs the activity through create, start and resume before returning it.
     */
    private ProductReviewActivity reviews(String baseUrl) {
        // commit() writes synchronously, so the URL is stored before the activity below is
        // created.
        app.getSharedPreferences(app.getPackageName(), 0).edit().putString(AppConfig.ReviewConfig.baseUrl, baseUrl).commit();
        // The reviews service knows the shop by its domain (nothing in the client details sets it).
        AppConfig.clientBasicInfo.setMyshopify_domain("harbour.example");
        Intent intent = new Intent(app, ProductReviewActivity.class).putExtra("Product_id", "1001").putExtra("type", "reviews");
        return Robolectric.buildActivity(ProductReviewActivity.class, intent).setup().get();
    }

    @Test
    public void reviewsArePagedUntilTheEndOfTheList() throws Exception {
        ProductReviewActivity screen = reviews("http://localhost:8089/reviews");
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.vertical_scroll_review_recyclerView);
        // The test takes an attached adapter as the sign that the first page has loaded; until()
        // fails with this label after its time limit.
        Screens.until("first page", () -> list.getAdapter() != null);
        assertTrue(Screens.look(screen, "reviews").contains("Great fit"));
        // Each pass scrolls ten pixels to pull in the next page and checks for the end text.
        // until() idles the looper between passes so that fetched pages get bound.
        Screens.until("end of the list", () -> {
            list.scrollBy(0, 10);
            TextView end = (TextView) screen.findViewById(R.id.home_screen_collections_popular_product_ends_textview);
            return end != null && app.getString(R.string.no_more_review).equals(end.getText().toString());
        });
        // One row is taken off the adapter count as the row that holds the end text, so three
        // reviews means an item count of 4.
        assertEquals(3, list.getAdapter().getItemCount() - 1);
    }

    @Test
    public void anUnreachableServiceShowsTheErrorViewAndRetryLoads() throws Exception {
        // Port 1 is expected to refuse the connection, so the first load fails and the error view
        // has to become visible.
        ProductReviewActivity screen = reviews("http://localhost:1/reviews");
        View error = screen.findViewById(R.id.error_screen_view);
        Screens.until("error view", () -> error.getVisibility() == View.VISIBLE);
        // The working URL is stored only now, before the click, so the test relies on retry
        // reading the preference again.
        app.getSharedPreferences(app.getPackageName(), 0).edit().putString(AppConfig.ReviewConfig.baseUrl, "http://localhost:8089/reviews").commit();
        screen.findViewById(R.id.error_screen_retry_btn).performClick();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.vertical_scroll_review_recyclerView);
        Screens.until("reviews after retry", () -> list.getAdapter() != null);
        // After a good retry the error view must be GONE, not just INVISIBLE.
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void offlineTheReviewsScreenSaysSo() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(app.CONNECTIVITY_SERVICE);
        // With no active network, the check-internet text is expected right after setup, so there
        // is no wait before the asserts.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ProductReviewActivity screen = reviews("http://localhost:8089/reviews");
        assertEquals(app.getString(R.string.check_internet), ((TextView) screen.findViewById(R.id.error_screen_description)).getText().toString());
        assertTrue(screen.findViewById(R.id.error_screen_view).isShown());
    }

    /**
     * The three URLs give pager pages 0 to 2. position is passed unchanged, so a value outside
     * that range tests the screen's own handling.
     */
    private ProductFullScreenActivity gallery(int position) {
        Intent intent = new Intent(app, ProductFullScreenActivity.class).putExtra("position", position)
                .putStringArrayListExtra("imageUrls", new ArrayList<>(Arrays.asList("http://localhost:8089/cdn/img/linen-shirt.jpg",
                        "http://localhost:8089/cdn/img/canvas-tote.jpg", "http://localhost:8089/cdn/img/clay-mug.jpg")));
        return Robolectric.buildActivity(ProductFullScreenActivity.class, intent).setup().get();
    }

    @Test
    public void theGalleryOpensAtItsPositionArrowsPageAndCloseEnds() throws Exception {
        ProductFullScreenActivity screen = gallery(1);
        ViewPager pager = (ViewPager) screen.findViewById(R.id.product_fullscreen_pager);
        // The pager is already at the intent's position before any image has loaded.
        assertEquals(1, pager.getCurrentItem());
        // The pictures load from the stand-in's image files through the app's image code.
        Screens.until("pictures", () -> pager.getChildCount() == 3 && ((ImageView) pager.getChildAt(0)).getDrawable() != null
                && ((ImageView) pager.getChildAt(1)).getDrawable() != null && ((ImageView) pager.getChildAt(2)).getDrawable() != null);
        // The result is ignored; the call only writes target/gallery.png and prints the texts.
        Screens.look(screen, "gallery");
        screen.findViewById(R.id.product_fullscreen_pager_right_arrow).performClick();
        assertEquals(2, pager.getCurrentItem());
        // On the last page (2) the right arrow is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.product_fullscreen_pager_right_arrow).getVisibility());
        screen.findViewById(R.id.product_fullscreen_pager_left_arrow).performClick();
        assertEquals(1, pager.getCurrentItem());
        screen.findViewById(R.id.product_fullscreen_pager_close).performClick();
        // Close finishes the activity rather than paging back.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aPositionPastTheListOpensTheLastImage() throws Exception {
        // 7 is past the last index 2; the screen is expected to open at 2 with the right arrow
        // hidden, as at the normal end.
        ProductFullScreenActivity screen = gallery(7);
        assertEquals(2, ((ViewPager) screen.findViewById(R.id.product_fullscreen_pager)).getCurrentItem());
        assertEquals(View.GONE, screen.findViewById(R.id.product_fullscreen_pager_right_arrow).getVisibility());
    }
}
