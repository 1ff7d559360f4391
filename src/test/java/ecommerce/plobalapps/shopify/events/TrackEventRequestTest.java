/*
 * Checks that TrackEventRequest.send() emits no value and ends in an error when the tracking
 * endpoint on the StandInServer answers with something other than one for the token it is given.
 */
package ecommerce.plobalapps.shopify.events;

import android.content.Context;
import android.os.Bundle;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import privaza.android.baselib.utils.AppConfig;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TrackEventRequestTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.startOnce();
    }

    @Test
    public void anAnswerOtherThanOneEndsInAnError() {
        Context context = RuntimeEnvironment.getApplication();
        AppConfig.Tracking.baseUrl = "http://localhost:8089/tracking/";
        // Both are static fields on AppConfig.Tracking, so they stay set for any later test in the
        // same JVM.
        AppConfig.Tracking.token = "revoked-token";
        Bundle args = new Bundle();
        args.putString("ACTIVTY_LOG", "User Login");

        new TrackEventRequest(context, args).send().test().assertNoValues().assertError(Throwable.class);
    }
}
