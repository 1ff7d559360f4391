/*
 * Checks DeliverySlotsLoader for a selected date that has no time slots on the StandInServer.
 * loadTimeSlots should emit one bundle with REQUEST_STATUS false, the delivery_time_slots string
 * as its message and no list. The integration carries a CartLocalDeliveryModel as its details
 * object, holding the slots url and the date, while the shop domain comes from the static
 * AppConfig.clientBasicInfo.
 */
package ecommerce.plobalapps.shopify.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Bundle;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ecommerce.plobalapps.shopify.AppResources;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.integrations.CartLocalDeliveryModel;
import privaza.android.baselib.utils.AppConfig;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DeliverySlotsLoaderTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.startOnce();
    }

    @Test
    public void aDayWithoutSlotsAnswersFalseWithTheMessage() {
        Context context = RuntimeEnvironment.getApplication();
        // Static shared state, so this domain stays set for every later test in the JVM.
        AppConfig.clientBasicInfo.setMyshopify_domain("demo-shop.myshopify.example");
        CartLocalDeliveryModel delivery = new CartLocalDeliveryModel();
        delivery.setUrl("http://localhost:8089/delivery-slots");
        delivery.setSelected_date("2025-12-25");
        IntegrationsModel integration = new IntegrationsModel();
        integration.setDetailsObject(delivery);

        // blockingFirst waits until the loader emits, so the assertions run only after the request
        // has returned.
        Bundle result = new DeliverySlotsLoader(context, integration, new Bundle()).loadTimeSlots().blockingFirst();

        assertFalse(result.getBoolean("REQUEST_STATUS"));
        // Bundle keys and the expected message are resource strings looked up through
        // AppResources.StringIds, so the test follows any change to those strings.
        assertEquals(context.getString(AppResources.StringIds.delivery_time_slots), result.getString(context.getString(AppResources.StringIds.message)));
        // An empty day must leave the list out entirely, not send an empty one.
        assertNull(result.getStringArrayList(context.getString(AppResources.StringIds.list)));
    }
}
