/*
 * Gives an AsyncHttpResponseHandler whose success and failure hooks do nothing. A plain instance
 * can be passed when the reply is ignored, and subclasses override only the hooks they need.
 */
package privaza.android.baselib.network;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * The answer to a request made through RequestSender. Subclasses override what they need.
 */
public class ResponseCallback extends AsyncHttpResponseHandler {

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
    }
}
