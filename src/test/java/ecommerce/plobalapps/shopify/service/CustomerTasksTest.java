package ecommerce.plobalapps.shopify.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.utils.CartManager;
import standin.StandInServer;

/** The customer tasks, started as RequestHandler starts them, against the stand-in storefront. */
@RunWith(RobolectricTestRunner.class)
public class CustomerTasksTest {

    private Context context;
    private final List<Message> replies = new ArrayList<>();
    private final Messenger replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            replies.add(Message.obtain(msg));
        }
    });

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.startOnce();
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Utility.getInstance(context).storeEcomm(new JSONObject("{app_api_key: 'k', app_token: 't', sdk_api_key: 'sf-demo-token',"
                + " shop_name: 'Harbour', shop_url: 'localhost:8089', proxy_url: '/admin/app_proxy', settings: {}}"));
        SDKUtility.getInstance(context).clearCustomer();
    }

    private Bundle reply() throws InterruptedException {
        for (int i = 0; i < 200 && replies.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return replies.remove(0).getData();
    }

    private String message(Bundle b) {
        return b.getString(context.getString(R.string.message));
    }

    private void login() throws InterruptedException {
        new EmailLoginTask(8, replyTo, context, "ada@example.com", "harbour42", null).start();
        assertTrue(reply().getBoolean("REQUEST_STATUS"));
    }

    @Test
    public void renewNeedsATokenThenStoresTheNewOneWithHalfItsDays() throws Exception {
        new RenewSessionTask(53, replyTo, context).start();
        assertEquals("Access denied", message(reply()));
        login();
        String old = SDKUtility.getCustomerAccessToken().accessToken;
        new RenewSessionTask(53, replyTo, context).start();
        assertTrue(reply().getBoolean("REQUEST_STATUS"));
        assertNotEquals(old, SDKUtility.getCustomerAccessToken().accessToken);
        // The stand-in's tokens live 30 days: 29 whole days are left, half of them is 14.
        assertEquals("14", Utility.getInstance(context).getUserDetailsByKey(Utility.RENEW_DAYS));
    }

    @Test
    public void storeUserErrorsArePassedOn() throws Exception {
        new ResetPasswordPublisher(52, replyTo, context, "nobody@example.com").start();
        assertEquals("Could not find customer", message(reply()));
        login();
        AddressModel gone = new AddressModel("Z2lkOi8vc2hvcGlmeS9NYWlsaW5nQWRkcmVzcy85OTk=", null, null, null, null, null,
                null, null, null, null, null, null);
        new DefaultAddressRequest(22, replyTo, context, gone, "delete").send();
        Bundle b = reply();
        assertFalse(b.getBoolean("REQUEST_STATUS"));
        assertEquals("delete", b.getString("TAG"));
        assertEquals("Address does not exist", message(b));
    }

    @Test
    public void guestAddressesAreKeptUnderTheGuestEmail() throws Exception {
        AddressModel address = new AddressModel(null, "9 Guest Lane", null, null, null, "Gus", "Tam", "B0V", "Canada", "Digby", "Nova Scotia", "CA");
        address.setEmail("gus@example.com");
        new AddressRequest(22, replyTo, context, address, "add").send();
        reply();
        AddressModel moved = new AddressModel(address.getId(), "9 Guest Lane", null, null, null, "Gus", "Tam", "B0V", "Canada", "Truro", "Nova Scotia", "CA");
        moved.setEmail("gus@example.com");
        new AddressRequest(22, replyTo, context, moved, "tag_update").send();
        reply();
        AddressModel other = new AddressModel();
        other.setEmail("other@example.com");
        new AddressRequest(22, replyTo, context, other, "list").send();
        assertEquals("list", reply().getString("TAG"));
        assertNull(CartManager.getInstance(context).getDefaultAddress());
        new AddressRequest(22, replyTo, context, moved, "list").send();
        reply();
        assertEquals("Truro", CartManager.getInstance(context).getDefaultAddress().getCity());
        new AddressRequest(22, replyTo, context, moved, "delete").send();
        reply();
        assertNull(CartManager.getInstance(context).getDefaultAddress());
    }
}
