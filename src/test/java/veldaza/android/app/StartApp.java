/*
 * Starts the app from SplashActivity with StandInServer running and the real ShopifyService bound.
 * It then follows each activity the current screen starts, for about five seconds of looper
 * passes. Whatever screen it ends on is measured, drawn to target/start.png and its visible texts
 * are printed. Nothing is asserted, so the run only fails if something throws.
 */
package veldaza.android.app;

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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import veldaza.android.app.activities.SplashActivity;
import veldaza.android.app.services.ShopifyService;

/**
 * Runs the app from its launcher on the host, as the device would: the stand-in server, the real
 * ShopifyService bound, SplashActivity started, the main looper run; the screen it ends on is
 * written to target/start.png and its texts printed.
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server is started before any activity, so the first requests of the launch have
        // something to answer them.
        standin.StandInServer.startOnce();
        Application app = RuntimeEnvironment.getApplication();
        ShopifyService service = Robolectric.setupService(ShopifyService.class);
        // Same binding as Screens.start, but without Replies.behindTheGate, so the launch goes
        // through the app's own start path.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ShopifyService.class), service.onBind(new Intent()));

        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // All 200 passes always run, even after a screen change, so a screen opened late still
        // gets time to load.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            // Only the current screen's started intents are read. When one appears, the class it
            // names is built with that intent and becomes the screen watched next.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
        }
        System.out.println("screen: " + screen.getClass().getSimpleName());
        View root = screen.getWindow().getDecorView();
        // Same fixed 1080 by 1920 layout and full-quality PNG as Screens.look, written under the
        // fixed name start.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        printTexts(root);
    }

    private static void printTexts(View view) {
        // Prints each shown, non-empty TextView, depth first in view order.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
