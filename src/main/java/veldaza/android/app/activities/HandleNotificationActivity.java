/*
 * Turns a tapped notification's JSON payload into a screen to open, then finishes itself. onCreate
 * copies the feature id, trigger id, title, message and campaign id into fields and makes sure
 * user info, app info and settings are loaded through appHelper. A preview build opens
 * PreviewHomeActivity. Otherwise, when the first app feature is "loginscreen" and either an update
 * is needed or no user is logged in, it opens SplashActivity with the target URL and message. If
 * neither applies, it opens the home activity that menuTypeClasses maps to the menu type, adding
 * the feature's menu JSON when there is one.
 */
package veldaza.android.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import ecommerce.plobalapps.shopify.common.Utility;

import java.util.HashMap;
import java.util.Map;

import veldaza.android.app.MainMenuTypeThree;
import veldaza.android.app.util.AppConfigManager;

import org.json.JSONObject;

import privaza.android.baselib.BaseActivity;
import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.ErrorReporter;
import privaza.android.baselib.model.UserBasicInfo;

public class HandleNotificationActivity extends BaseActivity {

    /**
     * These start as empty strings, so the TextUtils.isEmpty checks below treat a key missing from
     * the payload as blank without any null handling.
     */
    String appFeatureId = "", title = "", message = "", triggerId = "", featureId = "";
    private Map<String, String> menuTypeClasses = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A malformed payload throws inside the try below. The error is reported, and the fields
        // keep whatever values were read before the failure.
        String json = getIntent().getStringExtra("json");
        String targetUrl="";
        // The target URL comes from its own extra, not from the JSON payload, and stays "" when
        // that extra is absent.
        if (getIntent().hasExtra("target_url")) {
            targetUrl = getIntent().getStringExtra("target_url");
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("app_feature_id")) {
                appFeatureId = jsonObject.getString("app_feature_id");
            }
            if (jsonObject.has("message")) {
                message = jsonObject.getString("message");
            }
            if (jsonObject.has("trigger_id")) {
                triggerId = jsonObject.getString("trigger_id");
            }
            if (jsonObject.has("title")) {
                title = jsonObject.getString("title");
            }
            if (jsonObject.has("feature_id")) {
                featureId = jsonObject.getString("feature_id");
            }
            // The key contains a space. Its value goes into the static AppConfig.campaignId, which
            // is shared across the app rather than kept on this activity.
            if(jsonObject.has("Campaign id"))
            {
                AppConfig.campaignId = jsonObject.getString("Campaign id");
            }

        } catch (Exception e) {
            new ErrorReporter(getApplicationContext(), e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName());
        }
        // For example, title "Sale" and message "50% off" become "Sale\n50% off"; an empty title
        // leaves the message unchanged. This combined text is the "message" extra that
        // SplashActivity receives.
        if (!TextUtils.isEmpty(title)) {
            message = title + "\n" + message;
        }
        // These two calls run outside the try below, so anything they throw is not reported or
        // handled by this activity's catch blocks.
        AppConfigManager.getInstance().loadEcommConfig(getApplicationContext());
        // The map must be filled before the menu type lookup that picks launchClass further down.
        initMenuTypeMap();
        try {

            // User info is reloaded only when the user id or the access token is empty.
            if (TextUtils.isEmpty(UserBasicInfo.getPlobalUserId())
                    || TextUtils.isEmpty(UserBasicInfo.getPlobalAccessToken())) {
                appHelper.loadUserInfo();
            }
            // App info is reloaded when the menu type, app id or name is empty; the menu type is
            // needed later to choose launchClass. Settings are loaded every time.
            if (TextUtils.isEmpty(AppConfig.clientBasicInfo.getMenu_type())
                    || TextUtils.isEmpty(AppConfig.clientBasicInfo.getApp_id())
                    || TextUtils.isEmpty(AppConfig.clientBasicInfo.getName())) {
                appHelper.loadAppInfo();
            }
            appHelper.loadAppSettings();
            //App is running in preview mode.

            if (getPackageManager().getLaunchIntentForPackage(getPackageName()).getComponent().getClassName().contains("PreviewMainActivity")) {
                Intent intent = new Intent(HandleNotificationActivity.this, PreviewHomeActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target in the task
                // and removes the activities above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // In preview, the feature JSON and target URL are attached only when appFeatureId
                // is set and its menu JSON is found. Otherwise the preview home opens with no
                // extras.
                if (!TextUtils.isEmpty(appFeatureId)) {

                    String featureJson = appHelper.getFeatureMenuJson(appFeatureId);
                    if (!TextUtils.isEmpty(featureJson)) {
                        JSONObject jsonFeatureObject = new JSONObject(featureJson);
                        if (!TextUtils.isEmpty(triggerId)) {
                            jsonFeatureObject.put("trigger_id", triggerId);
                        }
                        if (!TextUtils.isEmpty(targetUrl)) {
                            intent.putExtra("target_url", targetUrl);
                        }
                        intent.putExtra("feature_json", jsonFeatureObject.toString());
                    }

                }
                startActivity(intent);
                finish();
                // Passing zero for both animations hides the transition, so the hand-off from this
                // activity is not visible.
                overridePendingTransition(0, 0);

            } else {
                boolean readyToStart=true;


                // Login gating applies only when the first configured feature has the id
                // "loginscreen". Clearing readyToStart skips the normal launch below.
                if(AppConfig.appFeatures.size()>0 && AppConfig.appFeatures.get(0).getId().equals("loginscreen")) {

                    // The update check comes before the login check, so an app that needs an
                    // update goes to the splash screen even when a user is logged in.
                    if(appHelper.isUpdateRequired(HandleNotificationActivity.this)){
                        Intent i = new Intent(HandleNotificationActivity.this, SplashActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        i.putExtra("target_url", targetUrl);
                        i.putExtra("message", message);
                        startActivity(i);
                        finish();
                        overridePendingTransition(0, 0);
                        readyToStart=false;
                    }
                    else if(!Utility.getInstance(HandleNotificationActivity.this).IsUserLoggedIn())
                    {
                        Intent intent = new Intent(HandleNotificationActivity.this,
                                SplashActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        intent.putExtra("target_url", targetUrl);
                        intent.putExtra("message", message);

                        // finishAffinity finishes this activity and the ones below it in the task
                        // that share its affinity, so the splash screen starts on a cleared stack.
                        finishAffinity();
                        startActivityForResult(intent, 201);
                        readyToStart=false;
                    }
                }

                if(readyToStart) {
                    // A menu type with no entry in menuTypeClasses, such as "8", passes null to
                    // Class.forName, which throws. The outer catch then reports it and finishes
                    // this activity, as nothing is started.
                    Class launchClass = Class.forName(menuTypeClasses.get(AppConfig.clientBasicInfo.getMenu_type()));

                    // When no menu JSON comes back, the else branch opens the home screen without
                    // feature JSON.
                    String featureJson = appHelper.getFeatureMenuJson(appFeatureId);
                    if (!TextUtils.isEmpty(featureJson)) {
                        Intent intent = new Intent(HandleNotificationActivity.this, launchClass);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        JSONObject jsonFeatureObject = new JSONObject(featureJson);
                        if (!TextUtils.isEmpty(triggerId)) {
                            // The trigger id is put into the feature JSON rather than into its own
                            // extra, so the target screen reads it from "feature_json".
                            jsonFeatureObject.put("trigger_id", triggerId);
                        }
                        if (!TextUtils.isEmpty(targetUrl)) {
                            intent.putExtra("target_url", targetUrl);
                        }

                        intent.putExtra("feature_json", jsonFeatureObject.toString());

                        startActivity(intent);
                        finish();
                        overridePendingTransition(0, 0);

                    } else {
                        try {
                            // This path repeats the update check because the earlier check ran
                            // only when the first feature was "loginscreen".
                            if (!appHelper.isUpdateRequired(HandleNotificationActivity.this)){
                                Intent intent = new Intent(HandleNotificationActivity.this, launchClass);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                if (!TextUtils.isEmpty(targetUrl)) {
                                    intent.putExtra("target_url", targetUrl);
                                }

                                startActivity(intent);
                                finish();
                                overridePendingTransition(0, 0);
                            }
                            else {
                                Intent i = new Intent(HandleNotificationActivity.this, SplashActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                i.putExtra("target_url", targetUrl);
                                i.putExtra("message", message);
                                startActivity(i);
                                finish();
                                overridePendingTransition(0, 0);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                          new ErrorReporter(getApplicationContext(), e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName());
                        }


                    }
                }
            }

        } catch (Exception exception) {
            exception.printStackTrace();
           new ErrorReporter(getApplicationContext(), exception, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName());
            finish();
        }
    }

    // Maps the configured menu type to the class name of its home activity.
    public void initMenuTypeMap() {

        menuTypeClasses.put("1", "veldaza.android.app.MainMenuTypeOne");
        menuTypeClasses.put("2", "veldaza.android.app.MainMenuTypeTwo");
        menuTypeClasses.put("3", "veldaza.android.app.MainMenuTypeThree");
        menuTypeClasses.put("4", "veldaza.android.app.MainMenuTypeFour");
        menuTypeClasses.put("5", "veldaza.android.app.MainMenuTypeFive");
        menuTypeClasses.put("6", "veldaza.android.app.MainMenuTypeSix");
        menuTypeClasses.put("7", "veldaza.android.app.MainMenuTypeSeven");
        // Menu type "9" opens the same class as type "3".
        menuTypeClasses.put("9", "veldaza.android.app.MainMenuTypeThree");

    }

    @Override
    public void onBackPressed() {
        // The flag is static, so it is cleared for the whole process, not just for this instance,
        // before the default back handling runs.
        MainMenuTypeThree.isLaunchedFromNotification = false;
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        // Adds nothing to the superclass; all routing happens once, in onCreate.
        super.onResume();
    }
}
