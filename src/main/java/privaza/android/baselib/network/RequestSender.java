package privaza.android.baselib.network;

import android.content.Context;
import android.util.Base64;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.MySSLSocketFactory;

import java.security.KeyStore;

import org.apache.http.entity.StringEntity;

import privaza.android.baselib.utils.Logger;

/**
 * The type Request sender.
 * Make a request through this class methods.
 */
public class RequestSender {
    private final String tag = "NetworkRequestSender";

    AsyncHttpClient httpClient = null;
    ResponseCallback callback = null;

    /**
     * Instantiates a new Request sender.
     *
     * @param callback the callback
     */
    public RequestSender(ResponseCallback callback) {

        httpClient = new AsyncHttpClient();
        httpClient.setTimeout(120 * 1000);
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null input creates an empty key store of the platform default type.
            trustStore.load(null, null);

            MySSLSocketFactory sf = new MySSLSocketFactory(trustStore);
            sf.setHostnameVerifier(MySSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            httpClient.setSSLSocketFactory(sf);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(tag, "Could not set SSL socket factory");
        }
        this.callback = callback;
    }

    /**
     * Make a get request.
     *
     * @param url the request URL
     */
    public void get(String url) {
        Logger.log("appdebug", "GET " + url);
        httpClient.get(url, callback);
    }

    /**
     * Make a post request.
     *
     * @param context context to handle context dependent classes those are attached to the Sender
     * @param url     the request URL
     * @param params  post parameters
     */
    public void post(Context context, String url, String params) {
        try {

            Logger.log("appdebug", "POST " + url);
            StringEntity entity = new StringEntity(params, "UTF-8");
            // params is sent as the UTF-8 body with the content type fixed to application/json.
            // Failures here are only printed.
            httpClient.post(context, url, entity, "application/json", callback);
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Add header.
     *
     * @param name  Header name
     * @param value Header value
     */
    public void addHeader(String name, String value) {
        httpClient.addHeader(name, value);
    }

    public void setBasicAuth(String key, String secret) {
        // NO_WRAP keeps the value on one line, because a line break would end the header. Example:
        // key "k" and secret "s" give "Basic azpz".
        addHeader("Authorization", "Basic " + Base64.encodeToString((key + ":" + secret).getBytes(), Base64.NO_WRAP));
    }
}
