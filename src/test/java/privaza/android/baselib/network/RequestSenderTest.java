/*
 * Checks the asynchronous RequestSender, whose callbacks arrive on the main looper. Answer records
 * the status and body, and its await idles the looper until a status arrives. One test posts JSON
 * with a custom header and basic auth, then sends a GET to the /errors listing to find the posted
 * text. Another test expects a missing CDN file to reach onFailure with 404.
 */
package privaza.android.baselib.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.apache.http.Header;
import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RequestSenderTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.startOnce();
    }

    /** Records the answer that reaches the callback on the main looper. */
    private static class Answer extends ResponseCallback {
        /**
         * 0 means no answer has arrived yet; await relies on every real status code being nonzero.
         */
        int status;
        String body;

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            status = statusCode;
            body = new String(responseBody);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            status = statusCode;
            // A failure can arrive without a body, which is recorded as an empty string.
            body = responseBody == null ? "" : new String(responseBody);
        }

        Answer await() throws InterruptedException {
            // Up to 200 rounds of 50 ms, about ten seconds. It returns even without an answer, so
            // the caller's assertion then reports status 0.
            for (int i = 0; i < 200 && status == 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            return this;
        }
    }

    @Test
    public void postSendsJsonWithTheHeadersAndGetReadsItBack() throws Exception {
        Answer posted = new Answer();
        RequestSender sender = new RequestSender(posted);
        sender.addHeader("App-Id", "app-id");
        sender.setBasicAuth("key", "secret");
        // Cyrillic text that must come back unchanged in the listing.
        sender.post(RuntimeEnvironment.getApplication(), "http://localhost:8089/errors", "{\"source\":\"RequestSenderTest Фёдор\"}");
        assertEquals(200, posted.await().status);

        Answer listed = new Answer();
        // A second sender with its own callback. The GET starts only after the POST has answered,
        // so the listing already holds that report.
        new RequestSender(listed).get("http://localhost:8089/errors");
        JSONArray reports = new JSONArray(listed.await().body);
        assertTrue(reports.toString(), reports.toString().contains("RequestSenderTest Фёдор"));
    }

    @Test
    public void aMissingPageReachesOnFailure() throws Exception {
        Answer answer = new Answer();
        new RequestSender(answer).get("http://localhost:8089/cdn/none.json");
        assertEquals(404, answer.await().status);
    }
}
