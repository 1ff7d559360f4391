/*
 * Supplies a harness for RequestHandler tests. behindTheGate resets the app's singletons, starts
 * the StandInServer, stores client details read from stubs/data/platform.json with the trial
 * marked active, and then runs the loaders that init runs. send builds a request Message the way
 * AppConfigManager.handleMessage passes it on, with replyTo set to this object's main-looper
 * Messenger, and await idles the looper until enough replies are collected. An instance keeps
 * collecting for its whole life, so a caller who wants only new replies makes a new Replies.
 */
package standin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import ecommerce.plobalapps.shopify.common.RequestHandler;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import privaza.android.baselib.network.ConnectionChecker;
import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.PlobalFunctions;
import veldaza.android.app.R;
import veldaza.android.app.util.AppConfigManager;

/**
 * Test harness: puts in place what init stores behind the free-trial gate, sends request messages
 * the way AppConfigManager hands them on, and collects the replies that arrive on replyTo.
 */
public class Replies {

    /**
     * Grows with every reply and is never cleared.
     */
    public final List<Message> received = new ArrayList<>();
    public final Messenger replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Message copy = new Message();
            // The message is copied because the looper recycles the original after handleMessage
            // returns.
            copy.copyFrom(msg);
            received.add(copy);
        }
    });

    /**
     * Stores the platform stand-in's client details as init stores them while a trial is active,
     * and loads them as init does. Tests behind the gate start here.
     */
    public static void behindTheGate(Context context) throws Exception {
        freshSingletons();
        StandInServer.startOnce();
        JSONObject details = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/platform.json"))));
        // Drops the credentials and free_trial entries, sets error to 0 and marks the trial as not
        // expired, so the loaded details put the app behind the gate.
        details.remove("credentials");
        details.remove("free_trial");
        details.put("error", 0);
        details.getJSONObject("app").put("is_free_trial_expired", false);
        // commit() writes synchronously, so loadAppInfo below reads these details.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString(context.getString(R.string.review_client_details), details.toString()).commit();
        PlobalFunctions functions = PlobalFunctions.getInstance(context);
        // App info, then settings, then the ecomm config, in the order init loads them here.
        functions.loadAppInfo();
        functions.loadAppSettings();
        AppConfigManager.getInstance().loadEcommConfig(context);
        // Fails at once if the trial flag did not load as active, rather than letting later
        // requests fail in less obvious ways.
        assertTrue(!AppConfig.clientBasicInfo.is_free_trial_expired());
    }

    /**
     * Robolectric gives each test a new application: the app's singletons that keep the last one's
     * context (and its preferences) are dropped, so a test that starts the app or puts init's state
     * in place works on its own application.
     */
    public static void freshSingletons() throws Exception {
        // For each listed class, every static field of the class's own type, its held instance, is
        // set to null. The next getInstance then builds one with the current context. Static
        // fields of any other type are left alone.
        for (Class<?> type : new Class<?>[] {Utility.class, SDKUtility.class, PlobalFunctions.class, CartManager.class, ConnectionChecker.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // The static fragment stack would otherwise carry entries over from an earlier test.
        AppConfig.fragmentStack.clear();
    }

    /** Sends a request through RequestHandler.sendRequest, as AppConfigManager.handleMessage does. */
    public boolean send(Context context, int what, Bundle data) {
        Message message = Message.obtain(null, what);
        // A null data bundle is replaced with an empty one, so the handler always receives a
        // Bundle.
        message.setData(data == null ? new Bundle() : data);
        message.replyTo = replyTo;
        // Returns the result of sendRequest; the tests shown here do not read it.
        return new RequestHandler(context).sendRequest(message);
    }

    /** Runs the main looper until count replies have arrived or ten seconds have passed. */
    public List<Message> await(int count) throws InterruptedException {
        // Up to 400 rounds of 25 ms, about ten seconds. Unlike ServiceTasksTest.await it accepts
        // more replies than count, and it returns the whole list.
        for (int i = 0; i < 400 && received.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("replies: " + received.size() + " of " + count, received.size() >= count);
        return received;
    }

    /** The data of the first reply, after waiting for it. */
    public Bundle first() throws InterruptedException {
        // Throws through await's assertion if no reply arrives within its wait.
        return await(1).get(0).getData();
    }
}
