/*
 * Routes from launch to the main menu: binding triggers the init request, and its success reply
 * calls openMainMenu. That method picks the menu activity from the client's menu_type through a
 * fixed table of class names. The incoming intent's target_url extra and data URI are copied onto
 * the next intent, so that screen gets what launched this one.
 */
package veldaza.android.app.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import java.util.HashMap;

import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.ErrorReporter;
import veldaza.android.app.R;
import veldaza.android.app.util.AppConfigManager;

/**
 * The launcher: once ShopifyService is bound it sends the init request (what 1) with the app's
 * details; when init has stored the client details and the trial is active it opens the main menu
 * of the configured menu type. An expired trial is handled by the FreeTrial broadcast.
 */
public class SplashActivity extends ShopifyBaseActivity {

    /**
     * Menu types 3 and 9 both map to MainMenuTypeThree. Any other type gets null from the map, so
     * Class.forName throws and the error is reported instead of navigating.
     */
    private static final HashMap<String, String> menuTypeClasses = new HashMap<>();

    static {
        menuTypeClasses.put("3", "veldaza.android.app.MainMenuTypeThree");
        menuTypeClasses.put("7", "veldaza.android.app.MainMenuTypeSeven");
        menuTypeClasses.put("9", "veldaza.android.app.MainMenuTypeThree");
    }

    private final Messenger initMessenger = new Messenger(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A failed init (status false) does nothing, so the splash stays on screen.
            if (msg.what == 1 && msg.getData().getBoolean("REQUEST_STATUS")) {
                openMainMenu();
            }
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen);
    }

    @Override
    protected void onServiceBound(ComponentName className, IBinder service) {
        Bundle bundle = new Bundle();
        bundle.putString("app_details", AppConfigManager.getInstance().buildAppInfo(this).toString());
        sendMessageToService(1, bundle, initMessenger);
    }

    private void openMainMenu() {
        // Navigation stops if the trial has expired or this screen is already closing.
        if (AppConfig.clientBasicInfo.is_free_trial_expired() || isFinishing()) {
            return;
        }
        try {
            Intent intent = new Intent(this, Class.forName(menuTypeClasses.get(AppConfig.clientBasicInfo.getMenu_type())));
            intent.putExtra("target_url", getIntent().getStringExtra("target_url"));
            intent.setData(getIntent().getData());
            startActivity(intent);
            // Finishing removes the splash, so Back does not return to it.
            finish();
        } catch (Exception e) {
            new ErrorReporter(this, e, "YOUR_APP_ID", "YOUR_API_KEY", getClass().getSimpleName()).execute();
        }
    }
}
