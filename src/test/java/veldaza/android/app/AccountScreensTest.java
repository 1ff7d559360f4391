/*
 * Drives the account screens under Robolectric from a freshly started app. Each test gets its
 * Application from Screens.start. Some tests first log a customer in by sending a request through
 * Replies and checking the first reply. A test then builds an activity with Robolectric, waits
 * with Screens.until for data that arrives asynchronously, and checks the views and the intents
 * the screen starts. Several singletons and static fields carry state between steps, among them
 * Utility, CartManager, PlobalFunctions and AppConfig. The analytics test switches
 * AppConfig.DebugFlags on for one call and always switches it back off.
 */
package veldaza.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.OrderDetailsItemModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.PlobalFunctions;
import standin.Replies;
import veldaza.android.app.activities.EditAddressActivity;
import veldaza.android.app.activities.MainActivityContainer;
import veldaza.android.app.activities.MyAddressesActivity;
import veldaza.android.app.activities.MyOrdersActivity;
import veldaza.android.app.activities.MyOrdersDetailsActivity;
import veldaza.android.app.activities.OrderConfirmationActivity;
import veldaza.android.app.activities.PaymentOptionsActivity;
import veldaza.android.app.activities.TrackOrderActivity;
import veldaza.android.app.util.AnalyticsTracker;

/**
 * The profile, the order confirmation, my orders and the analytics events, each
 * from its start behind the gate through the bound ShopifyService and the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountScreensTest {

    /**
     * Set anew before every test, so no screen built in one test sees another test's Application.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Screens.start();
    }

    /**
     * Sends the email and password under request code 8 and fails the test unless the first reply
     * reports REQUEST_STATUS true. Callers run it before building the profile, so the screen
     * starts with a logged-in customer.
     */
    private void login() throws Exception {
        Bundle data = new Bundle();
        data.putString("EMAIL", "ada@example.com");
        data.putString("PASSWORD", "harbour42");
        Replies replies = new Replies();
        replies.send(app, 8, data);
        assertTrue(replies.first().getBoolean("REQUEST_STATUS"));
    }

    private MainActivityContainer profile() throws Exception {
        // Container id "5" is the one MenusTest maps to ProfileFragment. The extra is a JSON
        // string, not a Bundle.
        Intent intent = new Intent(app, MainActivityContainer.class).putExtra("feature_details",
                new JSONObject().put("container_id", "5").put("feature_name", "Profile").toString());
        // setup() takes the activity through create, start and resume, so its views exist and its
        // first requests have begun when this returns.
        return Robolectric.buildActivity(MainActivityContainer.class, intent).setup().get();
    }

    /**
     * Casts without checking, so the id must belong to a TextView or the cast throws.
     */
    private static String text(MainActivityContainer screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** OK on the dialog shown last, then the main looper until the logout is through. */
    private void confirmLogout(MainActivityContainer screen) throws Exception {
        // Needs a dialog shown before the call: getLatestAlertDialog gives null otherwise, and the
        // click fails.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The logout finishes asynchronously, so the test waits until the login button shows the
        // login string again rather than checking right after the click.
        Screens.until("logged out", () -> text(screen, R.id.profile_35_login_button).equals(app.getString(R.string.login)));
        assertFalse(Utility.getInstance(app).IsUserLoggedIn());
        // After logout the address row is drawn at alpha 0.3, allowing 0.01 for float error.
        assertEquals(0.3f, screen.findViewById(R.id.profile_35_address_relativeLayout).getAlpha(), 0.01);
    }

    @Test
    public void theProfileShowsTheCustomerItsRowsOpenAndLogoutLogsOut() throws Exception {
        login();
        MainActivityContainer screen = profile();
        // The name comes from the customer details reply, so the test polls for it instead of
        // reading it once.
        Screens.until("customer details", () -> text(screen, R.id.profile_35_user_name).equals("Ada Byron"));
        assertTrue(Screens.look(screen, "profile").contains("ada@example.com"));
        // rows and opens are parallel arrays: clicking rows[i] must start an activity of class
        // opens[i]. The favourites row starts another MainActivityContainer.
        int[] rows = {R.id.profile_35_address_relativeLayout, R.id.profile_35_my_order_relativeLayout, R.id.profile_35_fav_relativeLayout};
        Class<?>[] opens = {MyAddressesActivity.class, TrackOrderActivity.class, MainActivityContainer.class};
        for (int i = 0; i < rows.length; i++) {
            screen.findViewById(rows[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each click is checked
            // against its own start only.
            assertEquals(opens[i].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
        CheckBox notifications = (CheckBox) screen.findViewById(R.id.checkbox_notification);
        notifications.performClick();
        // After one toggle, the setting read back with notificationSetting(false, false) must
        // match the checkbox's new state.
        assertEquals(notifications.isChecked(), PlobalFunctions.getInstance(app).notificationSetting(false, false));

        screen.findViewById(R.id.profile_35_login_button).performClick();
        confirmLogout(screen);
    }

    @Test
    public void anExpiredSessionOnTheCustomerDetailsLogsOut() throws Exception {
        login();
        // Swaps in a token whose value is "expired" after a successful login, so the profile's
        // customer details request meets a session the server rejects.
        SDKUtility.setCustomerAccessToken(new Customer.CustomerAccessToken("expired", null));
        MainActivityContainer screen = profile();
        // Waits for any dialog at all; the next line then checks that it carries the
        // session_expire message.
        Screens.until("session-expired dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(app.getString(R.string.session_expire),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirmLogout(screen);
    }

    /**
     * Builds a cart line of product 1001 with a single variant 2001 priced 40 against an original
     * 50. The quantity is the only part a caller chooses.
     */
    private static ShoppingCartItem shirts(int quantity) {
        Variant variant = new Variant();
        variant.setVariants_Id("2001");
        variant.setPrice(40);
        variant.setOriginal_price(50);
        ProductModel product = new ProductModel();
        product.setProduct_id("1001");
        product.setTitle("Linen Shirt");
        product.setJsonObject("{}");
        product.setVariantList(new ArrayList<>(Collections.singletonList(variant)));
        ShoppingCartItem item = new ShoppingCartItem();
        item.setProduct(product);
        item.setVariant_id("2001");
        item.setQuantity(quantity);
        return item;
    }

    @Test
    public void theOrderConfirmationTotalsTheCartLessItsDiscountAndContinuesToPayment() throws Exception {
        // The cart must hold two shirts before the screen is built, because the summary is
        // computed when the screen starts.
        CartManager.getInstance(app).updateCartItem(shirts(2));
        AddressModel address = new AddressModel("1", "1 Quay Street", "", "", "", "Ada", "Byron", "B3H 1A1", "Canada", "Halifax", "Nova Scotia", "CA");
        // The buy-now flag and the address go in under the string-resource keys. The payment
        // intent is expected to forward both unchanged.
        Intent intent = new Intent(app, OrderConfirmationActivity.class).putExtra(app.getString(R.string.tag_is_from_buy_now), true)
                .putExtra(app.getString(R.string.add), address);
        OrderConfirmationActivity screen = Robolectric.buildActivity(OrderConfirmationActivity.class, intent).setup().get();
        TextView total = (TextView) screen.findViewById(R.id.txt_order_final_total_value);
        // The total is filled in asynchronously; an empty text means the summary is not ready yet.
        Screens.until("order summary", () -> total.getText().length() > 0);
        List<String> shown = Screens.look(screen, "order_confirmation");
        // Subtotal at compare-at prices (2 x 50) less the discount (2 x 10).
        assertTrue(shown.toString(), shown.contains("100.00") && shown.contains("20.00"));
        // Worked figures: 2 × 50 = 100, less 2 × (50 − 40) = 20, gives 80.00.
        assertEquals("80.00", total.getText().toString());

        screen.findViewById(R.id.btn_continue_to_payment).performClick();
        Intent payment = shadowOf(screen).getNextStartedActivity();
        assertEquals(PaymentOptionsActivity.class.getName(), payment.getComponent().getClassName());
        assertTrue(payment.getBooleanExtra(app.getString(R.string.tag_is_from_buy_now), false));
        assertEquals("Halifax", payment.<AddressModel>getParcelableExtra(app.getString(R.string.add)).getCity());
        // The payment intent carries a list of two order items built from the cart.
        assertEquals(2, payment.<OrderDetailsItemModel>getParcelableArrayListExtra(app.getString(R.string.list)).size());
        screen.findViewById(R.id.txtView_add_address).performClick();
        assertEquals(EditAddressActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.txtView_edit_change_address).performClick();
        assertEquals(MyAddressesActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Checked after both address clicks: by then the confirmation screen has been asked to
        // finish.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void myOrdersSwitchTabsAndAnOrderOpensItsDetails() throws Exception {
        // Built with no intent, so the screen runs on its own defaults.
        MyOrdersActivity screen = Robolectric.buildActivity(MyOrdersActivity.class).setup().get();
        // Called only for its side effect; the returned texts are not checked here.
        Screens.look(screen, "my_orders");
        View orders = screen.findViewById(R.id.layout_orders), returns = screen.findViewById(R.id.layout_returns);
        // The two tab labels switch which of the two layouts is shown. isShown also needs every
        // parent to be visible.
        screen.findViewById(R.id.txtView_my_returns).performClick();
        assertTrue(returns.isShown() && !orders.isShown());
        screen.findViewById(R.id.txtView_my_orders).performClick();
        assertTrue(orders.isShown() && !returns.isShown());
        // findViewById returns the first matching image in the orders layout, which is the first
        // order's image.
        orders.findViewById(R.id.imgView_order_image).performClick();
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(MyOrdersDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details screen is built from the very intent the list started, as the system would
        // build it.
        MyOrdersDetailsActivity detailsScreen = Robolectric.buildActivity(MyOrdersDetailsActivity.class, details).setup().get();
        TextView title = (TextView) detailsScreen.findViewById(R.id.textview_title);
        Screens.until("title", () -> title.getText().toString().equals(app.getString(R.string.order_details)));
        Screens.look(detailsScreen, "my_order_details");
    }

    /** The activity logs the personalisation stand-in has taken, as it lists them. */
    private static String activityLogs() {
        try {
            java.net.HttpURLConnection get = (java.net.HttpURLConnection) new java.net.URL(AppConfig.LimeSpotConfig.baseUrl + "ActivityLogs").openConnection();
            get.setRequestProperty("X-Personalizer-Context-ID", AppConfig.LimeSpotConfig.contextId);
            // readAllBytes decodes with the platform default charset.
            return new String(get.getInputStream().readAllBytes());
        } catch (java.io.IOException e) {
            return e.toString();
        }
    }

    @Test
    public void aProductShareReachesThePersonalisationServiceAndABannerClickIsTracked() throws Exception {
        // Cleared first, so the wait below only passes once the authentication reply has stored a
        // fresh context id.
        AppConfig.LimeSpotConfig.contextId = "";
        Bundle authentication = new Bundle();
        authentication.putString("TAG", "LIMESPOT");
        authentication.putString("type", "AUTHENTICATION");
        new Replies().send(app, 59, authentication);
        Screens.until("context id", () -> !AppConfig.LimeSpotConfig.contextId.isEmpty());
        // Switched on only around the share call, and reset in finally so later tests see it off
        // even if the call throws.
        AppConfig.DebugFlags.enabled = true;
        try {
            AnalyticsTracker.getInstance(app).trackProductShare(app, shirts(1).getProduct(), app.getString(R.string.tag_analytics_pdp));
        } finally {
            AppConfig.DebugFlags.enabled = false;
        }
        // The share is sent asynchronously, so the log is polled until an ItemShare entry appears.
        Screens.until("shared item logged", () -> activityLogs().contains("\"ItemShare\""));
        org.json.JSONArray logs = new org.json.JSONArray(activityLogs());
        // Takes the newest entry as the share just made, which assumes nothing else was logged
        // after it.
        JSONObject shared = logs.getJSONObject(logs.length() - 1);
        assertEquals("1001", shared.getString("ReferenceIdentifier"));
        assertEquals("Product", shared.getString("SourcePage"));

        BannerModel banner = new BannerModel();
        banner.setType_of_banner(app.getString(R.string.product));
        AnalyticsTracker.getInstance(app).trackBannerClick(app, app.getString(R.string.tag_type_banner), banner, 0);
        // Both events reach the engagement SDK's client: the action as the name, the macros as its properties.
        List<Map.Entry<String, Map<String, Object>>> events = CartManager.getCleverTap(app).events;
        // Events are recorded in order, so the share is second to last and the banner click is
        // last.
        assertEquals(app.getString(R.string.action_product_share), events.get(events.size() - 2).getKey());
        assertEquals("1001", events.get(events.size() - 2).getValue().get(app.getString(R.string.tag_analytics_macro_product_id)));
        assertEquals(app.getString(R.string.action_banner_clicked), events.get(events.size() - 1).getKey());
        assertEquals("Product", events.get(events.size() - 1).getValue().get(app.getString(R.string.tag_analytics_macro_link_type)));
    }
}
