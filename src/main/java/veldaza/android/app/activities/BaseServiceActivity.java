/*
 * Base activity that loads the app's private SharedPreferences and the shared API and connectivity
 * helpers in onCreate, then starts ShopifyService and binds to it. Subclasses send requests to the
 * service with sendServiceMessage, which only reaches the service after the asynchronous bind has
 * connected. They can override onServiceBound and onServiceUnbound to react to connection changes.
 * The binding is released in onDestroy.
 */
package veldaza.android.app.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import veldaza.android.app.services.ShopifyService;

import privaza.android.baselib.network.ConnectionChecker;
import privaza.android.baselib.utils.ErrorReporter;
import privaza.android.baselib.utils.LocaleUtils;
import privaza.android.baselib.utils.PlobalFunctions;

public class BaseServiceActivity extends AppCompatActivity {

    protected PlobalFunctions apiClient;
    protected SharedPreferences preferences;
    protected ConnectionChecker connectionChecker;

    /**
     * Set only in onServiceConnected and cleared on disconnect, so it stays null until the bind
     * completes.
     */
    private Messenger serviceMessenger = null;
    /**
     * Non-null once binding has been attempted; this is what stops the service from being bound
     * twice.
     */
    private ServiceConnection serviceConnection = null;

    public BaseServiceActivity() {
        LocaleUtils.applyLocale(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        apiClient = PlobalFunctions.getInstance(getApplicationContext());
        connectionChecker = ConnectionChecker.getInstance(getApplicationContext());
        //for background service
        bindShopifyService();
    }

    @Override
    protected void onStart(){
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // unbindService throws if this connection is no longer registered, for example after
            // onServiceDisconnected has already unbound it. That exception is ignored here.
            unbindService(serviceConnection);
        }catch (Exception x){}
    }

    public void sendServiceMessage(int what, Bundle data, Messenger msgr) {
        // This checks only that binding was attempted. If the service has not connected yet,
        // serviceMessenger is null, so the send throws and the error goes to ErrorReporter.
        if (serviceConnection!=null) {
            try {
                Message m = new Message();
                m.what = what;
                m.setData(data);
                m.replyTo = msgr;
                serviceMessenger.send(m);
            } catch (Exception x) {
                new ErrorReporter(this, x, "YOUR_APP_ID", "YOUR_API_KEY", getClass().getSimpleName());
            }
        }
    }

    private void bindShopifyService() {
        try {
            if (serviceConnection == null) {
                // Starting the service first is what brings it up, because bindService below
                // passes flags 0 and so does not create the service itself.
                startService(new Intent(BaseServiceActivity.this, ShopifyService.class));
                serviceConnection = new ServiceConnection() {
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        serviceMessenger = new Messenger(service);
                        onServiceBound(name, service);
                    }

                    public void onServiceDisconnected(ComponentName name) {
                        serviceMessenger = null;
                        // Drops the dead binding; the later unbind in onDestroy then throws and is
                        // ignored.
                        unbindService(serviceConnection);
                        onServiceUnbound(name);
                    }
                };
                bindService(new Intent(BaseServiceActivity.this, ShopifyService.class), serviceConnection, 0);
            }
        } catch (Exception x) {
            new ErrorReporter(this, x, "YOUR_APP_ID", "YOUR_API_KEY", getClass().getSimpleName());
        }
    }

    //called when the service connects; subclasses may override
    protected void onServiceBound(ComponentName name, IBinder service) {}

    //called when the service disconnects; subclasses may override
    protected void onServiceUnbound(ComponentName name) {}

    public void saveBoolean(String key,boolean value){
        if(!TextUtils.isEmpty(key)){
            SharedPreferences.Editor editor= preferences.edit();
            editor.putBoolean(key,value);
            // apply() updates memory at once and writes to disk in the background. A null or empty
            // key is skipped without any error.
            editor.apply();
        }
    }

}
