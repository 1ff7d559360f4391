/*
 * Shared helpers for the screen tests. start prepares the application and binds the real
 * ShopifyService, until polls the main looper against a condition, and look renders a screen to a
 * PNG and collects its visible texts. start must run before any activity is built, because it
 * registers the binder that the app's bindService calls receive.
 */
package veldaza.android.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.Replies;
import veldaza.android.app.services.ShopifyService;

/**
 * Test harness for the screens: behind the gate with the real ShopifyService bound, the main
 * looper run until a screen shows what it waits for, and a look at the screen (target/NAME.png).
 */
class Screens {

    /**
     * Calls Replies.behindTheGate first. The service is then created through Robolectric, and its
     * onBind binder is registered for any bindService call that names ShopifyService.
     */
    static Application start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Replies.behindTheGate(app);
        ShopifyService service = Robolectric.setupService(ShopifyService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ShopifyService.class), service.onBind(new Intent()));
        return app;
    }

    /** Runs the main looper until the condition holds (ten seconds at most). */
    static void until(String what, BooleanSupplier condition) throws InterruptedException {
        // 400 passes of 25 ms make the ten seconds. Each pass runs the queued main-looper work,
        // then sleeps so that background threads can post their results.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Checking once more after the loop lets a condition met on the last pass succeed;
        // otherwise the test fails with the given label.
        assertTrue(what, condition.getAsBoolean());
    }

    /** Lays the screen out, writes it to target/NAME.png and gives back its shown texts. */
    static List<String> look(Activity screen, String name) throws Exception {
        View root = screen.getWindow().getDecorView();
        // A fixed 1080 by 1920 measure and layout gives the view tree the same size as the bitmap
        // it is drawn into.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        texts(root, texts);
        System.out.println(name + ": " + texts);
        return texts;
    }

    private static void texts(View view, List<String> texts) {
        // Only shown, non-empty TextViews count. isShown also skips a view hidden through any
        // ancestor, and children are collected depth first in view order.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
