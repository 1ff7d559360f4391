/*
 * Sends HTTP requests to a backend and hands back the raw response body. post and put use Apache's
 * DefaultHttpClient, send form-encoded parameters with a fixed set of identifying headers, pass
 * through Firebase Performance instrumentation and return the body as a String. sendRequest uses
 * HttpURLConnection with a caller-chosen method, content type, authorization and extra headers,
 * and returns a ResponseModel carrying the status code and body. All three read the body through
 * readResponse, and failures are handed to ErrorReporter along with the Context captured by the
 * first getInstance call.
 */
package privaza.android.baselib.network;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;

import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.ErrorReporter;
import privaza.android.baselib.utils.Logger;
import privaza.android.baselib.model.ResponseModel;

public class ApiRequester {

    private String logTag = "HttpConnectRequest";
    /**
     * Shared instance and Context, both set only on the first getInstance call; the Context of
     * later calls is ignored.
     */
    private static ApiRequester instance = null;
    //Request Headers Key
    private String codeVersionHeader = "Code-Version";
    private static Context context;
    /**
     * Instantiates a new Connection request. HttpPost request will handle
     * through this class
     */
    public ApiRequester() {
    }

    /**
     * Lazily creates the single instance; a Context passed after the first call is never stored.
     */
    public static ApiRequester getInstance(Context context) {
        if (instance == null) {
            ApiRequester.context = context;
            instance = new ApiRequester();
        }
        return instance;
    }

    /**
     * Returns the full body for any status code that yields an entity, or "" on failure;
     * UnknownHostException and HttpHostConnectException return "" without reporting, and all other
     * exceptions are reported first.
     */
    public String post(String url, List<NameValuePair> params, String apiKey, String appKey) {
        String response = "";
        try {
            // Logging is skipped for null params, but the request is still built below.
            if (params != null) {
                Logger.log("appdebug", "POST");
                Logger.log("appdebug", "Url " + url);
                for (NameValuePair obj : params) {
                    Logger.log("appdebug", obj.getName() + " " + obj.getValue());
                }
            }

            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);

            httpPost.setHeader("Api-Key", apiKey);
            httpPost.setHeader("App-Id", appKey);
            httpPost.setHeader("Platform", "ANDROID");
            // The version header always carries this fixed literal, whatever the caller passes.
            httpPost.setHeader(codeVersionHeader, "22");

            // Parameters are form-encoded as UTF-8, for example ("a","1") and ("b","x y") become
            // a=1&b=x+y.
            httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

            HttpResponse httpResponse = FirebasePerfHttpClient.execute(httpClient, httpPost);
            // The body is read without checking the status, so error pages come back as an
            // ordinary response.
            InputStream is = httpResponse.getEntity().getContent();
            response = readResponse(is);

        } catch (UnknownHostException e) {
        } catch (HttpHostConnectException e) {
        } catch (Exception e) {
            new ErrorReporter(context, e, appKey, apiKey, "").execute();
            response = "";
        }
        return response;
    }

    /**
     * Same flow as post but with PUT; returns "" on any failure.
     */
    public String put(String url, List<NameValuePair> params, String apiKey, String appKey) {
        String response = "";
        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPut httpPut = new HttpPut(url);

            httpPut.setHeader("Api-Key", apiKey);
            httpPut.setHeader("App-Id", appKey);
            httpPut.setHeader("Platform", "ANDROID");
            httpPut.setHeader(codeVersionHeader, "22");

            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
            Logger.log("", "Requested URL : " + url);
            // params.toString() throws on null params; the generic catch below reports that and
            // returns "".
            Logger.log("", "Requested Parameters : " + params.toString());

            httpPut.setEntity(formEntity);

            HttpResponse httpResponse = FirebasePerfHttpClient.execute(httpClient, httpPut);
            InputStream is = httpResponse.getEntity().getContent();
            response = readResponse(is);
        } catch (UnknownHostException e) {
        } catch (HttpHostConnectException e) {
        } catch (Exception e) {
            new ErrorReporter(context, e, appKey, apiKey, "").execute();
            response = "";
        }
        return response;
    }

    /**
     * Reads provided InputStream and returns a String Object
     *
     * @param inputStream Input Stream
     * @return String returned data from the input stream
     */
    public String readResponse(InputStream inputStream) {
        // Lines are joined with no separators, so a body of "a\nb" comes back as "ab"; bytes are
        // decoded with the platform default charset.
        StringBuffer result = new StringBuffer("");
        BufferedReader in = null;
        try {
            in = new BufferedReader(
                    new InputStreamReader(inputStream));
            String line = "";
            while ((line = in.readLine()) != null) {
                result.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result.toString();
    }

    /**
     * Returns a ResponseModel with status and body, one with status 408 and an empty body on a
     * socket timeout, or null for any other failure, so callers must check for null.
     */
    public ResponseModel sendRequest(String url, String contentType, String requestType, String authorization, String data, ContentValues settings) {
        ResponseModel returnObject = null;

        Logger.log("appdebug", "request_type " + requestType);
        Logger.log("appdebug", "URL " + url);

        if (!TextUtils.isEmpty(data)) {
            Logger.log("appdebug", "Data " + data);
        }

        HttpURLConnection urlConnection = null;
        try {
            returnObject = new ResponseModel();

            URL connectionURL = new URL(url);
            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(connectionURL.openConnection());
            // Connecting and reading each get 7000 ms before a SocketTimeoutException.
            urlConnection.setConnectTimeout(7000);
            urlConnection.setReadTimeout(7000);

            urlConnection.setDoOutput(true);

            if (!TextUtils.isEmpty(contentType))
                urlConnection.setRequestProperty("Content-Type", contentType);

            if (!TextUtils.isEmpty(authorization))
                urlConnection.setRequestProperty("Authorization", authorization);

            // An unknown method name makes this throw ProtocolException, which ends in the null
            // result.
            urlConnection.setRequestMethod(requestType);

            // settings must not be null and none of its values may be null, or the generic catch
            // returns null; addRequestProperty appends, so a key such as Content-Type set above
            // gets a second value instead of being replaced.
            for (String key : settings.keySet()) {
                urlConnection.addRequestProperty(key, settings.get(key).toString());
            }

            DataOutputStream out = null;

            // No output stream is opened when data is empty, so only requests with data send a
            // body.
            if (!TextUtils.isEmpty(data)) {
                out = new DataOutputStream(urlConnection.getOutputStream());
                // The body goes out as UTF-8. Two CRLF pairs follow it.
                out.write((data + "\r\n" + "\r\n").getBytes(StandardCharsets.UTF_8));
            }

            // This call sends the request and blocks until the status line arrives or the read
            // timeout fires.
            int responseCode = urlConnection.getResponseCode();

            Logger.log("appdebug", "response_code " + responseCode);

            returnObject.setResponse_code(responseCode);

            InputStream is;

            // Codes of 400 and up are read from the error stream, e.g. a 404 page comes from
            // getErrorStream; a null error stream makes readResponse throw, which leads to the
            // null result.
            if (responseCode >= 400) {
                //if response is as Error
                is = urlConnection.getErrorStream();
            } else {
                //if response is as Success response
                is = urlConnection.getInputStream();
            }

            String response = readResponse(is);

            returnObject.setResponse(response);


            if (out != null) {
                out.flush();
                out.close();
            }

        } catch (java.net.SocketTimeoutException e) {
            // A timeout replaces any partly filled model with HTTP_CLIENT_TIMEOUT (408) and an
            // empty body, so callers can tell it apart from the null of other failures.
            Logger.log("appdebug", "SocketTimeout");
            urlConnection.disconnect();
            returnObject = new ResponseModel();
            returnObject.setResponse_code(HttpURLConnection.HTTP_CLIENT_TIMEOUT);
            returnObject.setResponse("");
        } catch (Exception e) {
            new ErrorReporter(context, e, AppConfig.clientBasicInfo.getApp_id(), "", this.getClass().getSimpleName());
            if (urlConnection != null)
                urlConnection.disconnect();
            returnObject = null;
        }
        return returnObject;
    }
}
