/*
 * Covers the launch through SplashActivity, ShopifyService and AppInitTask, and AppConfigManager's
 * message handling, against StandInServer. setUp resets singletons and the AppConfig client
 * fields. Each test then binds either the real service or a hand-made Messenger and follows which
 * activity the screen starts. Replies from the code under test arrive on replyTo, a main-looper
 * handler that copies each message into replies, so a test must idle the main looper before
 * reading that list. All waits are bounded loops of 25 ms looper passes, and a test fails by
 * assertion when the expected start or reply count is not reached.
 */
package veldaza.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.support.v7.widget.Toolbar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import privaza.android.baselib.model.ThemeModel;
import privaza.android.baselib.utils.AppConfig;
import veldaza.android.app.activities.FreeTrialExpiredActivity;
import veldaza.android.app.activities.HandleNotificationActivity;
import veldaza.android.app.activities.ProductActivity;
import veldaza.android.app.activities.SplashActivity;
import veldaza.android.app.services.AppInitTask;
import veldaza.android.app.services.ShopifyService;
import veldaza.android.app.util.AppConfigManager;

/**
 * The launch through ShopifyService and AppInitTask against the platform stand-in, the
 * free-trial gate, the service request relay and the ecommerce config init stores.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Application app;
    /**
     * Filled only on the main looper by replyTo's handler; read by awaitReplies and the asserts.
     */
    private final List<Message> replies = new ArrayList<>();
    private final Messenger replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The Message delivered to handleMessage is recycled by the Looper once the call
            // returns, which clears its data, so a copy is kept instead.
            Message copy = new Message();
            copy.copyFrom(msg);
            replies.add(copy);
        }
    });

    @Before
    public void setUp() throws Exception {
        // freshSingletons runs before the server and the application are touched; startOnce is
        // called in every setUp.
        standin.Replies.freshSingletons();
        standin.StandInServer.startOnce();
        app = RuntimeEnvironment.getApplication();
        // Platform, app id and the free-trial flag are reset, so each test sees only what its own
        // init stores.
        AppConfig.clientBasicInfo.setPlatform("");
        AppConfig.clientBasicInfo.setApp_id("");
        AppConfig.clientBasicInfo.setIs_free_trial_expired(false);
    }

    private void idle(int loops) throws InterruptedException {
        for (int i = 0; i < loops; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /** Runs the main looper until the screen has started another one (five seconds at most). */
    private Intent nextStarted(Activity screen) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            idle(1);
            next = shadowOf(screen).getNextStartedActivity();
        }
        return next;
    }

    private void awaitReplies(int count) throws InterruptedException {
        // Stops waiting once count replies are in, then asserts the exact count. A reply that
        // arrives later is not seen here.
        for (int i = 0; i < 200 && replies.size() < count; i++) idle(1);
        assertEquals(count, replies.size());
    }

    @Test
    public void launchLoadsTheClientDetailsAndEndsOnTheFreeTrialGate() throws Exception {
        ShopifyService service = Robolectric.setupService(ShopifyService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ShopifyService.class), service.onBind(new Intent()));
        // An empty ThemeModel is installed before the screen is built, so the header has no
        // colours of its own yet.
        AppConfig.clientBasicInfo.setHeaderThemeModel(new ThemeModel());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Before init has loaded the theme the bar takes the app's default colours.
        Toolbar bar = splash.findViewById(R.id.toolbar);
        // The toolbar background must be a ColorDrawable, or the cast throws.
        assertEquals(app.getResources().getColor(R.color.colorPrimary), ((ColorDrawable) bar.getBackground()).getColor());

        // The first activity SplashActivity starts must be the gate itself, with no other screen
        // in between.
        Intent next = nextStarted(splash);
        assertEquals(FreeTrialExpiredActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("The free trial of this app has ended.", next.getStringExtra(app.getString(R.string.message)));
        // The message and the code reach the gate as extras whose keys are string resources.
        assertEquals("402", next.getStringExtra(app.getString(R.string.error_code)));
        assertTrue(splash.isFinishing());
        // What init stored is the ecommerce config the service requests run on.
        assertEquals("7", AppConfig.clientBasicInfo.getMenu_type());
        assertEquals("shopify", AppConfig.clientBasicInfo.getPlatform());
        assertTrue(AppConfigManager.getInstance().isEcommAvailable(app));
        // The shop response that init saved under SHOP_RESPONSE must contain text from the
        // server's shop data.
        assertTrue(app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getString("SHOP_RESPONSE", "").contains("Quay Street"));
        // Five more passes check that SplashActivity starts nothing else after sending the user to
        // the gate.
        idle(5);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void aRelaunchAfterTheGateFollowsItsOwnInit() throws Exception {
        ShopifyService service = Robolectric.setupService(ShopifyService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ShopifyService.class), service.onBind(new Intent()));
        // The first launch ends on the gate as in the test above, and leaves behind whatever its
        // init stored.
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(FreeTrialExpiredActivity.class.getName(), nextStarted(first).getComponent().getClassName());

        // The app is opened again in the same process; this time init answers that the trial is active.
        Messenger activeInit = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                try {
                    standin.Replies.behindTheGate(app);
                    Message reply = Message.obtain(null, 1);
                    reply.getData().putBoolean("REQUEST_STATUS", true);
                    msg.replyTo.send(reply);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
        // Registering a binder again for the same component replaces the first one, so the second
        // SplashActivity binds to activeInit.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ShopifyService.class), activeInit.getBinder());
        SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = nextStarted(second);
        // The second launch must reach MainMenuTypeSeven, not the gate, so the expired flag from
        // the first init does not carry over.
        assertEquals(MainMenuTypeSeven.class.getName(), next.getComponent().getClassName());
        assertTrue(second.isFinishing());
    }

    @Test
    public void aNotificationTapWithTheTrialExpiredEndsOnTheGate() throws Exception {
        ShopifyService service = Robolectric.setupService(ShopifyService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ShopifyService.class), service.onBind(new Intent()));
        // A fresh start with only the client details that init stored.
        JSONObject details = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/platform.json")))).put("error", 0);
        // The trial flag under app is forced true, so the stored details alone decide that the
        // trial has ended.
        details.getJSONObject("app").put("is_free_trial_expired", true);
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString(app.getString(R.string.review_client_details), details.toString()).commit();
        // org.json reads this JSON with single quotes and an unquoted key.
        Intent tap = new Intent(app, HandleNotificationActivity.class).putExtra("json", "{app_feature_id: '102'}");
        HandleNotificationActivity router = Robolectric.buildActivity(HandleNotificationActivity.class, tap).setup().get();
        // The menu screen is built directly from the one intent the router started.
        MainMenuTypeSeven menu = Robolectric.buildActivity(MainMenuTypeSeven.class, shadowOf(router).getNextStartedActivity()).setup().get();

        // It is the menu screen, not the router, that has to send the user to the gate and finish.
        Intent next = nextStarted(menu);
        assertEquals(FreeTrialExpiredActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("The free trial of this app has ended.", next.getStringExtra(app.getString(R.string.message)));
        assertTrue(menu.isFinishing());
    }

    @Test
    public void initWithoutThePlatformLeavesEcommerceOff() throws Exception {
        // Clearing preferences removes any stored client details, so init has only the JSON given
        // here.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().clear().commit();
        // The JSON has no platform field. The task is run directly, with replyTo as its reply
        // target.
        new AppInitTask(replyTo, app, new JSONObject("{app_id: 'YOUR_APP_ID', api_key: 'wrong-key', app_name: 'Shop'}")).execute();
        awaitReplies(1);
        // The single reply from this init carries REQUEST_STATUS false.
        assertFalse(replies.get(0).getData().getBoolean("REQUEST_STATUS"));
        // The ecommerce config is loaded again from what is stored, and ecommerce must still be
        // off.
        AppConfigManager.getInstance().loadEcommConfig(app);
        assertFalse(AppConfigManager.getInstance().isEcommAvailable(app));
    }

    @Test
    public void serviceRequestIsRelayedAndInitWithoutAppDetailsStartsNothing() throws Exception {
        // A request with what 54 and a TAG. The asserts below expect the reply to carry the same
        // what and TAG, with REQUEST_STATUS true.
        Message request = Message.obtain(null, 54);
        Bundle data = new Bundle();
        data.putString("TAG", "ping");
        request.setData(data);
        request.replyTo = replyTo;
        AppConfigManager.getInstance().handleMessage(app, request);

        // An init message with an empty bundle has no app details; handleMessage must still return
        // true for it.
        Message init = Message.obtain(null, 1);
        init.setData(new Bundle());
        init.replyTo = replyTo;
        assertTrue(AppConfigManager.getInstance().handleMessage(app, init));

        awaitReplies(1);
        // Twenty extra passes give any late reply time to arrive, so a count of one shows that the
        // empty init sent nothing.
        idle(20);
        assertEquals(1, replies.size());
        assertEquals(54, replies.get(0).what);
        assertEquals("ping", replies.get(0).getData().getString("TAG"));
        assertTrue(replies.get(0).getData().getBoolean("REQUEST_STATUS"));
    }

    @Test
    public void aScreenWithoutAnAppIdGoesBackToTheLauncher() {
        // Only create runs. With no app id set, which setUp ensured, the screen must start
        // SplashActivity and finish during onCreate.
        ProductActivity screen = Robolectric.buildActivity(ProductActivity.class).create().get();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
