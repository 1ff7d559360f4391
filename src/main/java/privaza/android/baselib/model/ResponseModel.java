/*
 * Holds one request's outcome as an int status and a body string. response_code is 0 and response
 * is null until set, so a code of 0 means no status was stored.
 */
package privaza.android.baselib.model;

/**
 * Status code and body of one HTTP request made by ApiRequester.
 */
public class ResponseModel {

    private int response_code;
    private String response;

    public ResponseModel() {
    }

    public int getResponse_code() {
        return response_code;
    }

    public void setResponse_code(int response_code) {
        this.response_code = response_code;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
