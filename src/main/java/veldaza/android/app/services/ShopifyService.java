/*
 * Forwards every Message sent to this bound service, together with the application context, to the
 * single AppConfigManager instance, and does no work of its own.
 */
package veldaza.android.app.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import veldaza.android.app.util.AppConfigManager;

/**
 * The app's background service: the screens bind it and send their requests to its Messenger;
 * each request goes to AppConfigManager.handleMessage, which replies on the request's replyTo.
 */
public class ShopifyService extends Service {

    /**
     * Created once per service instance, and every onBind returns this same Messenger's binder, so
     * all bound clients share one handler.
     */
    private final Messenger messenger = new Messenger(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            AppConfigManager.getInstance().handleMessage(getApplicationContext(), msg);
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }
}
