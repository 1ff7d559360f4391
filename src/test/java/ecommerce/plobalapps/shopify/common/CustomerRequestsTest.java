/*
 * Exercises the customer's requests (login, registration, guest forms, account details, orders,
 * token renewal, logout, addresses, password reset and countries) by sending codes and reading the
 * reply Bundles. setUp clears the stored customer and the local login state and forces the network
 * online. tearDown restores connectivity because online(false) changes shadows shared by every
 * later test. The static helpers bundle, ask and login are also imported by other test classes.
 * Every ask uses its own Replies, so replies from earlier requests never reach later assertions.
 */
package ecommerce.plobalapps.shopify.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;

import ecommerce.plobalapps.shopify.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.FormModel;
import privaza.android.baselib.utils.CartManager;
import standin.Replies;

/** The customer's requests (login, register, account, addresses, session) through RequestHandler. */
@RunWith(RobolectricTestRunner.class)
public class CustomerRequestsTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Replies.behindTheGate(context);
        // Clearing the SDK customer and logging out locally makes every test start logged out,
        // which the is_user_loged_in false check and the Access denied renewal rely on.
        SDKUtility.getInstance(context).clearCustomer();
        Utility.getInstance(context).logoutLocally();
        online(true);
    }

    @After
    public void tearDown() {
        // Restores connectivity after a test that turned it off, even when that test failed.
        online(true);
    }

    /**
     * Sets both Wi-Fi and mobile info, so the code sees the same state whichever network type it
     * checks; connected chooses both the flag and CONNECTED or DISCONNECTED.
     */
    static void online(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, connected, state));
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
                ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_MOBILE, 0, connected, state));
    }

    /**
     * Reads the arguments as alternating String keys and values; an odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    static Bundle bundle(Object... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            // The order of the checks matters: Boolean first, then Parcelable, then Serializable
            // other than String, and everything else goes to putString. A null value is therefore
            // stored as a null String, and an ArrayList of FormModel goes to putSerializable. Any
            // other type fails its cast to String.
            if (value instanceof Boolean) bundle.putBoolean((String) keysAndValues[i], (Boolean) value);
            else if (value instanceof android.os.Parcelable) bundle.putParcelable((String) keysAndValues[i], (android.os.Parcelable) value);
            else if (value instanceof java.io.Serializable && !(value instanceof String)) bundle.putSerializable((String) keysAndValues[i], (java.io.Serializable) value);
            else bundle.putString((String) keysAndValues[i], (String) value);
        }
        return bundle;
    }

    /** Sends one request and returns the replies once count of them have arrived. */
    static List<Message> ask(int count, int what, Bundle data) throws InterruptedException {
        // A fresh collector per call keeps replies from earlier requests out of this result.
        Replies replies = new Replies();
        replies.send(RuntimeEnvironment.getApplication(), what, data);
        return replies.await(count);
    }

    static Bundle ask(int what, Bundle data) throws InterruptedException {
        // Uses only the first reply and requires its code to match the request code.
        Message reply = ask(1, what, data).get(0);
        assertEquals(what, reply.what);
        return reply.getData();
    }

    static void login() throws InterruptedException {
        // Code 8 without a TAG logs in with EMAIL and PASSWORD, and any test calling this fails at
        // once if REQUEST_STATUS is false.
        assertTrue(ask(8, bundle("EMAIL", "ada@example.com", "PASSWORD", "harbour42")).getBoolean("REQUEST_STATUS"));
    }

    @Test
    public void loginStatusConfigAndEmailLogin() throws Exception {
        // Code 8 also answers the TAG values is_user_loged_in and config without logging in; the
        // status turns true only after a successful login.
        Bundle status = ask(8, bundle("TAG", "is_user_loged_in"));
        assertFalse(status.getBoolean("is_user_loged_in"));
        JSONObject config = new JSONObject(ask(8, bundle("TAG", "config")).getString("config"));
        assertTrue(config.getBoolean("guest_login"));
        assertTrue(config.getString("share_app").contains("Harbour Shop"));
        // A wrong password answers with REQUEST_STATUS false.
        assertFalse(ask(8, bundle("EMAIL", "ada@example.com", "PASSWORD", "wrong")).getBoolean("REQUEST_STATUS"));
        login();
        assertTrue(ask(8, bundle("TAG", "is_user_loged_in")).getBoolean("is_user_loged_in"));
    }

    @Test
    public void registerFormThenSubmit() throws Exception {
        Bundle form = ask(20, bundle("TAG", "init"));
        assertTrue(new JSONObject(form.getString("list")).getJSONArray("form").length() > 0);
        ArrayList<FormModel> values = new ArrayList<>();
        // Adding nanoTime gives each run a new address, so a repeated run does not register an
        // email that is already in use.
        String email = "reg" + System.nanoTime() + "@example.com";
        String[][] fields = {{"name", "Grace"}, {"lastName", "Hopper"}, {"email", email}, {"password", "cobol1959"}};
        for (String[] field : fields) {
            FormModel model = new FormModel();
            model.setId(field[0]);
            model.setValue(field[1]);
            values.add(model);
        }
        Bundle registered = ask(20, bundle("TAG", "register", "list", values));
        // The reply's message is used as the assertion text, so a failed registration shows the
        // reason; a successful registration also leaves the user logged in.
        assertTrue(registered.getString("message"), registered.getBoolean("REQUEST_STATUS"));
        assertTrue(Utility.getInstance(context).IsUserLoggedIn());
    }

    @Test
    public void guestLoginFormAndOffline() throws Exception {
        assertTrue(new JSONObject(ask(37, bundle("TAG", "init")).getString("list")).has("form"));
        // Offline, guest login and email login both answer with the check_internet text, while
        // register only echoes its TAG back.
        online(false);
        Bundle offline = ask(37, bundle("TAG", "guest_login"));
        assertFalse(offline.getBoolean("REQUEST_STATUS"));
        assertEquals(context.getString(R.string.check_internet), offline.getString("message"));
        assertEquals(context.getString(R.string.check_internet), ask(8, bundle("EMAIL", "a@b.c", "PASSWORD", "x")).getString("message"));
        assertEquals("register", ask(20, bundle("TAG", "register")).getString("TAG"));
    }

    @Test
    public void accountDetailsOrdersRenewAndLogout() throws Exception {
        // Before login, code 49 answers with code 50, so the two-argument ask, which demands
        // matching codes, cannot be used here.
        assertEquals(50, ask(1, 49, new Bundle()).get(0).what);
        // Renewal, code 53, without a logged-in customer answers Access denied.
        assertEquals("Access denied", ask(53, new Bundle()).getString("message"));
        login();
        assertEquals("Ada", new JSONObject(ask(49, new Bundle()).getString("customer_details")).getString("firstName"));
        Bundle orders = ask(48, new Bundle());
        assertEquals(1, ((List<?>) orders.getSerializable("order_history")).size());
        // The token is kept before renewal so the test can show that code 53 replaced it.
        String old = SDKUtility.getCustomerAccessToken().accessToken;
        assertTrue(ask(53, new Bundle()).getBoolean("REQUEST_STATUS"));
        assertFalse(old.equals(SDKUtility.getCustomerAccessToken().accessToken));
        // Code 23 logs out, and Utility then reports that no user is logged in.
        assertTrue(ask(23, new Bundle()).getBoolean("REQUEST_STATUS"));
        assertFalse(Utility.getInstance(context).IsUserLoggedIn());
    }

    @Test
    public void previewLogoutClearsEverything() throws Exception {
        login();
        CartManager.getInstance(context).updateCartItem(CartRequestsTest.item("1001", "2001", 1));
        // With isFromPreviewMain, code 24 answers false yet empties the cart and every entry in
        // the package-named preferences.
        assertFalse(ask(24, bundle("isFromPreviewMain", true)).getBoolean("REQUEST_STATUS"));
        assertTrue(CartManager.getInstance(context).getCartItems().isEmpty());
        assertTrue(context.getSharedPreferences(context.getPackageName(), 0).getAll().isEmpty());
    }

    @Test
    public void addressesListAddUpdateDeleteAndConfig() throws Exception {
        login();
        Bundle list = ask(22, bundle("TAG", "list"));
        assertTrue(list.getBoolean("REQUEST_STATUS"));
        // Listing addresses stores them in CartManager, whose default address is in Halifax.
        AddressModel address = CartManager.getInstance(context).getDefaultAddress();
        assertEquals("Halifax", address.getCity());
        // Logged in, the address sent is the one the manager holds (the screens put it there).
        moveTo(address, "Dartmouth");
        ask(22, bundle("TAG", "list"));
        assertEquals("Dartmouth", CartManager.getInstance(context).getDefaultAddress().getCity());
        // Moves the address back so the rest of the test sees the original city.
        moveTo(address, "Halifax");
        JSONObject config = new JSONObject(ask(22, bundle("TAG", "config")).getString("config"));
        assertTrue(config.getBoolean("my_address_edit_avail") && config.getBoolean("my_address_remove_avail"));
        for (String tag : new String[] {"countries", "states", "cities"}) {
            // Each of countries, states and cities answers with an empty list under a key named
            // after its TAG.
            assertEquals(0, ((List<?>) ask(22, bundle("TAG", tag)).getSerializable(tag)).size());
        }
    }

    /**
     * Rebuilds the address with the new city, makes it CartManager's only address and sends
     * tag_update; a later list then reloads the default address from the reply.
     */
    private void moveTo(AddressModel a, String city) throws InterruptedException {
        AddressModel moved = new AddressModel(a.getId(), a.getAddress1(), null, a.getPhone(), null, a.getFirstName(), a.getLastName(),
                a.getZip(), a.getCountry(), city, a.getProvince(), "CA");
        CartManager.getInstance(context).setAddresses(java.util.Collections.singletonList(moved));
        assertTrue(ask(22, bundle("TAG", "tag_update")).getBoolean("REQUEST_STATUS"));
    }

    @Test
    public void guestAddressAddAndDelete() throws Exception {
        // A guest address carries no id, and the guest_email key ties add, list and delete to the
        // same guest.
        AddressModel address = new AddressModel(null, "9 Guest Lane", null, null, null, "Gus", "Tam", "B0V", "Canada", "Digby", "Nova Scotia", "CA");
        String email = "guest" + System.nanoTime() + "@example.com";
        address.setEmail(email);
        assertTrue(ask(22, bundle("TAG", "add", "guest_email", email, "address_model", address)).getBoolean("REQUEST_STATUS"));
        ask(22, bundle("TAG", "list", "guest_email", email));
        AddressModel saved = CartManager.getInstance(context).getDefaultAddress();
        assertEquals("Digby", saved.getCity());
        // The listed copy is given the guest email again before delete, in the same way the
        // address was set up for add.
        saved.setEmail(email);
        assertTrue(ask(22, bundle("TAG", "delete", "guest_email", email, "address_model", saved)).getBoolean("REQUEST_STATUS"));
    }

    @Test
    public void forgotPasswordAndCountryList() throws Exception {
        assertTrue(ask(52, bundle("email", "ada@example.com")).getBoolean("REQUEST_STATUS"));
        // An unknown email answers with a message naming the failure rather than with success.
        assertEquals("Could not find customer", ask(52, bundle("email", "nobody@example.com")).getString("message"));
        Bundle countries = ask(51, new Bundle());
        assertTrue(((List<?>) countries.getSerializable("countries")).contains("Canada"));
        online(false);
        // Offline, code 51 reports through TAG using tag_no_internet, not through message.
        assertEquals(context.getString(R.string.tag_no_internet), ask(51, new Bundle()).getString("TAG"));
    }

    @Test
    public void accountAndTrackOrderUrlsAndInitLibData() throws Exception {
        Bundle account = ask(15, new Bundle());
        // Code 15 puts the account URL under TAG with the tag_my_account_show flag, and code 17
        // with ID get_view_type returns the same URL under get_url.
        assertEquals("https://localhost:8089/account/", account.getString("TAG"));
        assertTrue(account.getBoolean("tag_my_account_show"));
        Bundle track = ask(17, bundle("ID", "get_view_type"));
        assertEquals("https://localhost:8089/account/", track.getString("get_url"));
        assertTrue(ask(14, new Bundle()).getBoolean("REQUEST_STATUS"));
    }

    @Test
    public void featureSwitchedOffAnswersFalse() throws Exception {
        // Turning the flags off in preferences makes favourites (code 10) and account (code 15)
        // answer false, and account then leaves out TAG entirely.
        context.getSharedPreferences(context.getPackageName(), 0).edit()
                .putBoolean("tag_favourites", false).putBoolean("tag_my_account_show", false).commit();
        assertFalse(ask(10, bundle("TAG", "list")).getBoolean("REQUEST_STATUS"));
        Bundle account = ask(15, new Bundle());
        assertFalse(account.getBoolean("REQUEST_STATUS"));
        assertFalse(account.containsKey("TAG"));
    }
}
