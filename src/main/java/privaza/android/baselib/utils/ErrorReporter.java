/*
 * An AsyncTask that turns one throwable into a JSON report holding the app id, the source, the
 * message and the stack trace. It posts the report, with Api-Key and App-Id headers, through
 * ApiRequester to the URL in the error_report_url string. The work runs only once execute is
 * called; building the task sends nothing.
 */
package privaza.android.baselib.utils;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONObject;

import privaza.android.baselib.R;
import privaza.android.baselib.network.ApiRequester;

/**
 * Sends a caught error, with the app it happened in, to the error report URL.
 */
public class ErrorReporter extends AsyncTask<Void, Void, Void> {

    private Context context;
    private Throwable error;
    private String appId;
    private String apiKey;
    private String source;

    public ErrorReporter(Context context, Throwable error, String appId, String apiKey, String source) {
        this.context = context;
        this.error = error;
        this.appId = appId;
        this.apiKey = apiKey;
        this.source = source;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Without a context neither the URL string nor ApiRequester can be reached, so nothing is
        // sent.
        if (context == null) {
            return null;
        }
        try {
            JSONObject report = new JSONObject();
            report.put("app_id", appId);
            report.put("source", source);
            // String.valueOf gives the class name and message, or "null" when no error was passed.
            report.put("error", String.valueOf(error));
            report.put("trace", Log.getStackTraceString(error));

            ContentValues headers = new ContentValues();
            // A null key or app id becomes an empty header value, so both headers are always
            // present.
            headers.put("Api-Key", apiKey == null ? "" : apiKey);
            headers.put("App-Id", appId == null ? "" : appId);
            ApiRequester.getInstance(context).sendRequest(context.getString(R.string.error_report_url),
                    "application/json", "POST", null, report.toString(), headers);
        } catch (Exception e) {
            // Any failure, whether in building the JSON or in sending, is only printed. The report
            // is not retried.
            e.printStackTrace();
        }
        return null;
    }
}
