/*
 * Submits a review through ReviewSubmitter to the StandInServer and reads it back with
 * ReviewListLoader. The review endpoint comes from the app's preferences under the key
 * AppConfig.ReviewConfig.baseUrl, and the shop domain comes from the static
 * AppConfig.clientBasicInfo. The test expects submitReview to emit true, an access_token to be
 * stored in preferences, and the new review at the head of the first page.
 */
package ecommerce.privaza.shopify.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import privaza.android.baselib.model.integrations.DataPassingModel;
import privaza.android.baselib.model.integrations.ReviewWriteModel;
import privaza.android.baselib.utils.AppConfig;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ReviewSubmitterTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.startOnce();
    }

    @Test
    public void aSubmittedReviewIsStoredWithItsTokenAndListedFirst() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // commit() writes synchronously, so the submitter reads this url.
        preferences.edit().putString(AppConfig.ReviewConfig.baseUrl, "http://localhost:8089/reviews").commit();
        AppConfig.clientBasicInfo.setMyshopify_domain("demo-shop.myshopify.example");
        ReviewWriteModel review = new ReviewWriteModel("1002", "Canvas Tote", "A tote", "https://shop.example/products/canvas-tote",
                "https://img.example/p/canvas-tote.jpg", "eve@example.com", "Eve", "Holds a laptop too.", "Roomy", 4);

        // blockingFirst holds the test until the submission finishes, so the listing below can
        // already see the review.
        assertTrue(new ReviewSubmitter(review, context, "reviews").submitReview().blockingFirst());

        // The default is "", so a missing token fails as well.
        assertFalse(preferences.getString("access_token", "").isEmpty());
        // Asks for page 1 with 10 reviews per page.
        DataPassingModel page = new ReviewListLoader("1002", 1, 10, context, "reviews").loadReviews().blockingFirst();
        assertEquals("Roomy", page.getReviewlistModels().get(0).getTitle());
        assertEquals("Eve", page.getReviewlistModels().get(0).getDisplay_name());
        // After reading page 1, the page number in the result must be 2, the next page to ask for.
        assertEquals(2, page.getPagebumber());
    }
}
