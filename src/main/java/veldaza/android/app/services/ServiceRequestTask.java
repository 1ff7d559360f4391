/*
 * Echoes a request straight back on the calling thread: the reply copies every key of the incoming
 * bundle, adds REQUEST_STATUS true, and keeps the same what code.
 */
package veldaza.android.app.services;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.ErrorReporter;

/**
 * Service request (what 54): relays the request's data back to its sender as the reply, with
 * REQUEST_STATUS true.
 */
public class ServiceRequestTask {

    private int what;
    private Messenger replyTo;
    private Context context;
    private Bundle bundle;

    public ServiceRequestTask(int what, Messenger replyTo, Context context, Bundle bundle) {
        this.what = what;
        this.replyTo = replyTo;
        this.context = context;
        this.bundle = bundle;
    }

    public void execute() {
        try {
            Message message = Message.obtain(null, what);
            // Copying leaves the request's bundle unchanged; any REQUEST_STATUS already in it is
            // overwritten with true.
            Bundle reply = new Bundle(bundle);
            reply.putBoolean("REQUEST_STATUS", true);
            message.setData(reply);
            replyTo.send(message);
        } catch (Exception e) {
            // A failure to send, such as a RemoteException from a receiver that is gone, is
            // reported with the client's app id and an empty key.
            new ErrorReporter(context, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }
}
