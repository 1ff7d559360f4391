/*
 * Checks the blocking calls of ApiRequester against the StandInServer's /errors endpoint. It
 * covers post and put sending a form with the app headers, sendRequest returning both code and
 * body for success and for error, a body sent as UTF-8, and code 408 with an empty body when a
 * server accepts the connection but never answers.
 */
package privaza.android.baselib.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import privaza.android.baselib.model.ResponseModel;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ApiRequesterTest {

    /**
     * The same endpoint records reports on POST and lists them on GET, so posts from one test show
     * up in another test's listing.
     */
    private static final String REPORTS = "http://localhost:8089/errors";

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.startOnce();
    }

    private static ApiRequester requester() {
        // The singleton is reused by every test here.
        return ApiRequester.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void postAndPutSendTheFormWithTheAppHeaders() throws Exception {
        List<NameValuePair> form = List.of(new BasicNameValuePair("source", "ApiRequesterTest"));

        JSONObject posted = new JSONObject(requester().post(REPORTS, form, "api-key", "app-id"));
        JSONObject put = new JSONObject(requester().put(REPORTS, form, "api-key", "app-id"));

        assertEquals(0, posted.getInt("error"));
        // The server's received count must grow by exactly one from the post to the put, so both
        // calls reached it one after the other.
        assertEquals(posted.getInt("received") + 1, put.getInt("received"));
    }

    @Test
    public void sendRequestReturnsTheCodeAndBodyAlsoForAnError() throws Exception {
        ContentValues headers = new ContentValues();
        headers.put("App-Id", "app-id");
        // With an App-Id header and an "error" field the server answers 200, and the body says
        // error 0.
        ResponseModel ok = requester().sendRequest(REPORTS, "application/json", "POST", null, "{\"error\":\"e\"}", headers);
        assertEquals(200, ok.getResponse_code());
        assertEquals(0, new JSONObject(ok.getResponse()).getInt("error"));

        // Without the header and with an empty object, the server answers 400. sendRequest must
        // still return the code and body rather than throwing.
        ResponseModel refused = requester().sendRequest(REPORTS, "application/json", "POST", null, "{}", new ContentValues());
        assertEquals(400, refused.getResponse_code());
        assertEquals(1, new JSONObject(refused.getResponse()).getInt("error"));
    }

    @Test
    public void sendRequestSendsTheBodyAsUtf8() throws Exception {
        ContentValues headers = new ContentValues();
        headers.put("App-Id", "app-id");
        // A non-ASCII name that must survive the trip to the server intact.
        requester().sendRequest(REPORTS, "application/json", "POST", null, "{\"name\":\"Αλέξης Ψαράς\"}", headers);

        ResponseModel listed = requester().sendRequest(REPORTS, null, "GET", null, null, new ContentValues());
        // The listing is the assertion's message, so a failure shows what the server actually
        // stored.
        assertTrue(listed.getResponse(), listed.getResponse().contains("Αλέξης Ψαράς"));
    }

    @Test
    public void aServerThatNeverAnswersGivesCode408() throws Exception {
        // Port 0 takes any free port. The socket accepts connections into its backlog but never
        // reads or answers, so the request runs until its timeout. try-with-resources closes the
        // socket afterwards.
        try (ServerSocket silent = new ServerSocket(0)) {
            ResponseModel response = requester().sendRequest("http://localhost:" + silent.getLocalPort() + "/", null, "GET", null, null, new ContentValues());
            assertEquals(408, response.getResponse_code());
            assertTrue(response.getResponse().isEmpty());
        }
    }
}
