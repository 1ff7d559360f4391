/*
 * Exercises the main menus, deep links, the feature container, notification routing and the logout
 * broadcast. Every test runs on a real ShopifyService that Robolectric binds in-process. setUp
 * places the app behind the gate through Replies, starts from a logged-out state and registers the
 * service's binder for bindService calls. resetSingletons replaces the shared singletons after
 * each test. Tests change the stored client details with configure before opening a screen,
 * because the menus build themselves from those details. Navigation is checked through
 * AppConfig.fragmentStack and through the activities each screen starts. Each started activity is
 * opened by follow the way the system would.
 */
package veldaza.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.service.EmailLoginTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.PlobalFunctions;
import privaza.android.ui.AccountFragment;
import standin.Replies;
import veldaza.android.app.activities.HandleNotificationActivity;
import veldaza.android.app.activities.LoginActivity;
import veldaza.android.app.activities.MainActivityContainer;
import veldaza.android.app.activities.ProductActivity;
import veldaza.android.app.activities.PreviewHomeActivity;
import veldaza.android.app.activities.ProductDetailsActivity;
import veldaza.android.app.activities.SplashActivity;
import veldaza.android.app.adapters.FeatureFragmentAdapter;
import veldaza.android.app.category.CartFragment;
import veldaza.android.app.category.CategoryFragment;
import veldaza.android.app.category.HomeFragment;
import veldaza.android.app.category.OrdersFragment;
import veldaza.android.app.category.ProductListFragment;
import veldaza.android.app.category.ProfileFragment;
import veldaza.android.app.category.TopMoreTabsFragment;
import veldaza.android.app.services.ShopifyService;

/**
 * Behind the free-trial gate: the main menus, their deep links, the feature
 * container, notification routing and the logout broadcast, on the real service.
 */
@RunWith(RobolectricTestRunner.class)
public class MenusTest {

    /**
     * The Robolectric application itself, not one from Screens.start.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Replies.behindTheGate(app);
        // Both the local login and the SDK customer are cleared, so every test starts as a guest.
        Utility.getInstance(app).logoutLocally();
        SDKUtility.getInstance(app).clearCustomer();
        ShopifyService service = Robolectric.setupService(ShopifyService.class);
        // Registers the service's binder for that component, so any bindService call for
        // ShopifyService connects to this in-process instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ShopifyService.class), service.onBind(new Intent()));
    }

    @After
    public void resetSingletons() throws Exception {
        // Runs after every test so singleton state such as the cart or the fragment stack does not
        // carry into the next one.
        Replies.freshSingletons();
    }

    /** Changes the stored client details as a test's own config, and loads them as init does. */
    private void configure(String key, Object value) throws Exception {
        // Edits one key under "app" in the stored details, commits synchronously and reloads them
        // through loadAppInfo. Call it before opening the screen that reads the key.
        String name = app.getString(R.string.review_client_details);
        JSONObject details = new JSONObject(app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getString(name, ""));
        details.getJSONObject("app").put(key, value);
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putString(name, details.toString()).commit();
        PlobalFunctions.getInstance(app).loadAppInfo();
    }

    /**
     * Each loop drains the main looper and then sleeps 25 ms, so results posted from background
     * threads get to run. For example, 20 loops is about half a second.
     */
    private static void idle(int loops) throws InterruptedException {
        for (int i = 0; i < loops; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) throws InterruptedException {
        // Clears the queued started activities first, so later checks see only what this screen
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle(20);
        return activity;
    }

    /** The screen the activity started, opened from that intent as the system would. */
    private static Activity follow(Activity from, Class<?> expected) throws Exception {
        // Takes the next started intent, which removes it from the queue. It checks the intent's
        // class and builds that activity from the intent. asSubclass throws if the expected class
        // is not an Activity.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return open(expected.asSubclass(Activity.class), next);
    }

    private Intent menu(Class<?> screen) {
        return new Intent(app, screen);
    }

    /**
     * The fragment on top of the shared navigation stack.
     */
    private static Fragment top() {
        return AppConfig.fragmentStack.lastElement();
    }

    private static void tap(RecyclerView list, int position) throws InterruptedException {
        // A fixed 1000 × 2000 layout makes the list create holders.
        // findViewHolderForAdapterPosition gives null for positions that have not been laid out.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(5);
    }

    /**
     * Runs the login task directly with request code 8, sending replies to Replies' handler, and
     * needs a successful first reply.
     */
    private void login() throws InterruptedException {
        Replies replies = new Replies();
        new EmailLoginTask(8, replies.replyTo, app, "ada@example.com", "harbour42", null).start();
        assertTrue(replies.first().getBoolean("REQUEST_STATUS"));
    }

    @Test
    public void drawerMenuOpensFeaturesOnceEachAndBackWalksTheStack() throws Exception {
        MainMenuTypeSeven screen = open(MainMenuTypeSeven.class, menu(MainMenuTypeSeven.class));
        RecyclerView drawer = screen.findViewById(R.id.menu_layout_7_ListView);
        // The default menu's drawer has five items.
        assertEquals(5, drawer.getAdapter().getItemCount());
        assertTrue(top() instanceof HomeFragment);
        // The cart fragment is present under its tag from the start, along with the home fragment
        // on the stack.
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag(app.getString(R.string.config_shop_cart)) instanceof CartFragment);

        tap(drawer, 1);
        assertTrue(top() instanceof CategoryFragment);
        tap(drawer, 0);
        // Home was on the stack already: it is dropped there and pushed again, once.
        assertEquals(2, AppConfig.fragmentStack.size());
        assertTrue(top() instanceof HomeFragment);
        // Back pops Home, leaving Category alone on the stack and visible.
        screen.onBackPressed();
        idle(2);
        assertEquals(1, AppConfig.fragmentStack.size());
        assertTrue(top() instanceof CategoryFragment && top().isVisible());

        // The feature on screen opened again (a notification's feature_json) stays one entry.
        screen.onNewIntent(menu(MainMenuTypeSeven.class).putExtra("feature_json", PlobalFunctions.getInstance(app).getFeatureMenuJson("102")));
        idle(2);
        // The feature already on screen is not pushed a second time; the stack stays at one entry
        // and its fragment remains added.
        assertEquals(1, AppConfig.fragmentStack.size());
        assertTrue(top().isAdded());
    }

    @Test
    public void cartCountAndUserNameFollowTheirBroadcastsAndTheLoginItemLogsOut() throws Exception {
        JSONArray features = new JSONObject(app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE)
                .getString(app.getString(R.string.review_client_details), "")).getJSONObject("app").getJSONArray("features");
        // JSONArray.put appends to and returns the same array, so the stored features gain a login
        // feature 106.
        configure("features", features.put(new JSONObject("{app_feature_id: '106', feature_id: 'config_login', feature_name: 'Login', layout_id: ''}")));
        // With the menu ordered 101, 106, 104, drawer position 1 is the login item.
        configure("menu", new JSONArray("['101', '106', '104']"));
        MainMenuTypeSeven screen = open(MainMenuTypeSeven.class, menu(MainMenuTypeSeven.class));
        TextView userName = screen.findViewById(R.id.drawer_7_header_title_textView);
        assertEquals("Guest", userName.getText().toString());

        ShoppingCartItem item = new ShoppingCartItem();
        CartManager.getInstance(app).setCartItems(new ArrayList<>(java.util.Arrays.asList(item)));
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("cart_update_broadcast"));
        idle(2);
        // The cart badge shows the item count after the cart_update_broadcast: one item gives "1".
        assertEquals("1", ((TextView) screen.findViewById(R.id.cart_custom_menu_textView)).getText().toString());
        // Emptied again so the cart holds nothing during the login and logout steps that follow.
        CartManager.getInstance(app).setCartItems(new ArrayList<ShoppingCartItem>());

        // Logged out: the login item opens LoginActivity, the header the profile feature.
        RecyclerView drawer = screen.findViewById(R.id.menu_layout_7_ListView);
        tap(drawer, 1);
        follow(screen, LoginActivity.class);
        // With a guest, clicking the header leaves an OrdersFragment on top of the stack.
        screen.findViewById(R.id.drawer_7_header_title_LinearLayout).performClick();
        idle(2);
        assertTrue(top() instanceof OrdersFragment);

        login();
        idle(2);
        // The header name follows the login without reopening the screen.
        assertEquals("Ada Byron", userName.getText().toString());
        // Logged in: the login item asks to log out and logs out; then it opens LoginActivity again.
        tap(drawer, 1);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(2);
        // Confirming the dialog logs out, and the header shows Guest again. A further tap on the
        // same item then opens LoginActivity again.
        assertFalse(Utility.getInstance(app).IsUserLoggedIn());
        assertEquals("Guest", userName.getText().toString());
        tap(drawer, 1);
        follow(screen, LoginActivity.class);
    }

    @Test
    public void withoutACurrencyTheMenuAsksForTheLibraryData() throws Exception {
        // With the currency cleared, opening the menu fills it from the SHOP_RESPONSE stored in
        // preferences, here EUR.
        configure("currency", "");
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("SHOP_RESPONSE", "{shop: {currency: 'EUR', money_format: '€{{amount}}'}}").commit();
        open(MainMenuTypeSeven.class, menu(MainMenuTypeSeven.class));
        assertEquals("EUR", AppConfig.clientBasicInfo.getCurrency());
    }

    @Test
    public void deepLinksOpenProductCollectionOrACustomTabOffTheHost() throws Exception {
        MainMenuTypeSeven screen = open(MainMenuTypeSeven.class, menu(MainMenuTypeSeven.class).putExtra("target_url", "https://example.com/products/p1"));
        // A /products/ path opens product details, with the id taken from the path: p1.
        ProductModel product = (ProductModel) follow(screen, ProductDetailsActivity.class).getIntent().getParcelableExtra("TAG");
        assertEquals("p1", product.getProduct_id());

        screen = open(MainMenuTypeSeven.class, menu(MainMenuTypeSeven.class).putExtra("target_url", "https://example.com/collections/c1?title=Shoes"));
        // A /collections/ path opens the product list with the category id c1 and the title from
        // the title query parameter.
        Intent collection = follow(screen, ProductActivity.class).getIntent();
        assertEquals("c1", ((CategoryModel) collection.getParcelableExtra(app.getString(R.string.categorymodel))).getCategory_id());
        assertEquals("Shoes", collection.getStringExtra(app.getString(R.string.title)));

        // A deep link given as intent data instead of a target_url extra gives the collection's
        // handle, summer.
        screen = open(MainMenuTypeSeven.class, menu(MainMenuTypeSeven.class).setData(Uri.parse("https://shop.example.com/collections/summer")));
        assertEquals("summer", ((CategoryModel) follow(screen, ProductActivity.class).getIntent()
                .getParcelableExtra(app.getString(R.string.categorymodel))).getHandle());

        screen = open(MainMenuTypeSeven.class, menu(MainMenuTypeSeven.class).putExtra("target_url", "https://elsewhere.org/sale"));
        // Any other host opens an ACTION_VIEW intent with the URL unchanged.
        Intent tab = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://elsewhere.org/sale", tab.getDataString());
    }

    @Test
    public void containerHostsTheFragmentOfItsContainerId() throws Exception {
        // Each container id with the fragment class it must host; "7" must host no fragment at
        // all.
        Object[][] cases = {{"1", ProductListFragment.class}, {"2", CartFragment.class}, {"3", HomeFragment.class},
                {"4", AccountFragment.class}, {"5", ProfileFragment.class}, {"6", OrdersFragment.class},
                {"CONTAINER_CATEGORY", CategoryFragment.class}, {"7", null}};
        for (Object[] c : cases) {
            Intent intent = menu(MainActivityContainer.class).putExtra("feature_details", "{container_id: '" + c[0] + "', feature_name: 'Feature'}");
            FragmentActivity screen = open(MainActivityContainer.class, intent);
            Fragment hosted = screen.getSupportFragmentManager().findFragmentById(R.id.main_frame_container);
            // The container id is the assertion message, so a failure names the case.
            assertEquals(c[0].toString(), c[1], hosted == null ? null : hosted.getClass());
        }
        // The category container lists the categories feature's categories (Summer, Home).
        FragmentActivity categories = open(MainActivityContainer.class, menu(MainActivityContainer.class)
                .putExtra("feature_details", "{container_id: 'CONTAINER_CATEGORY', feature_name: 'Categories'}"));
        // The category container loads its list asynchronously, so the test polls until both
        // categories are listed.
        Screens.until("categories", () -> {
            RecyclerView list = categories.findViewById(R.id.recyclerview_itemCategories);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 2;
        });
    }

    @Test
    public void tabbedMenuPagesFourFeaturesAndListsTheRestUnderMore() throws Exception {
        configure("menu", new JSONArray("['101', '102', '103', '105', '104']"));
        MainMenuTypeThree screen = open(MainMenuTypeThree.class, menu(MainMenuTypeThree.class));
        ViewPager pager = screen.findViewById(R.id.main_menu_3_pager);
        assertTrue(pager.getAdapter() instanceof FeatureFragmentAdapter);
        // The pager holds four of the five configured features; the fifth tab opens More instead
        // of a page.
        assertEquals(4, pager.getAdapter().getCount());
        ViewGroup tabs = screen.findViewById(R.id.main_menu_3_tabs);
        tabs.getChildAt(2).performClick();
        // Tab index 2 selects page index 2.
        assertEquals(2, pager.getCurrentItem());

        tabs.getChildAt(4).performClick();
        idle(5);
        Fragment more = screen.getSupportFragmentManager().findFragmentById(R.id.main_menu_3_more_container);
        assertTrue(more instanceof TopMoreTabsFragment);
        RecyclerView list = more.getView().findViewById(R.id.tabs_top_more_layout_list_listview);
        // More lists only the one feature the pager has no room for. Tapping it opens a container
        // that hosts ProfileFragment.
        assertEquals(1, list.getAdapter().getItemCount());
        tap(list, 0);
        Activity profile = follow(screen, MainActivityContainer.class);
        assertTrue(((FragmentActivity) profile).getSupportFragmentManager().findFragmentById(R.id.main_frame_container) instanceof ProfileFragment);
    }

    @Test
    public void notificationOpensTheMenuOfTheConfiguredTypeOrTheSplash() throws Exception {
        // A notification payload for feature 102 with trigger t9, plus a collection URL; the same
        // intent is reused for every routing case.
        Intent tap = menu(HandleNotificationActivity.class).putExtra("json", "{app_feature_id: '102', trigger_id: 't9'}")
                .putExtra("target_url", "https://example.com/collections/c1");
        HandleNotificationActivity router = open(HandleNotificationActivity.class, tap);
        // The default menu type routes to MainMenuTypeSeven. The feature JSON it receives carries
        // the trigger id, and target_url is forwarded as it is.
        MainMenuTypeSeven seven = (MainMenuTypeSeven) follow(router, MainMenuTypeSeven.class);
        JSONObject feature = new JSONObject(seven.getIntent().getStringExtra("feature_json"));
        assertEquals("t9", feature.getString("trigger_id"));
        assertEquals("https://example.com/collections/c1", seven.getIntent().getStringExtra("target_url"));
        assertTrue(top() instanceof CategoryFragment);
        // The router finishes itself once it has started the menu.
        assertTrue(router.isFinishing());

        configure("menu_type", "9");
        // Menu type "9" routes to MainMenuTypeThree.
        follow(open(HandleNotificationActivity.class, tap), MainMenuTypeThree.class);
        // A menu type with no home screen (8) still closes the router.
        configure("menu_type", "8");
        assertTrue(open(HandleNotificationActivity.class, tap).isFinishing());

        JSONArray features = new JSONArray("[{app_feature_id: '100', feature_id: 'loginscreen', feature_name: 'Login', layout_id: ''}]");
        // With only the login feature configured, the router starts SplashActivity and forwards
        // target_url.
        configure("features", features);
        Intent splash = shadowOf(open(HandleNotificationActivity.class, tap)).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals("https://example.com/collections/c1", splash.getStringExtra("target_url"));

        // A preview build (its launcher is a PreviewMainActivity) opens PreviewHomeActivity.
        ComponentName preview = new ComponentName(app, "veldaza.android.app.PreviewMainActivity");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Removing SplashActivity and adding a launcher-filtered PreviewMainActivity makes the
        // router start PreviewHomeActivity. The login-only features are still configured at this
        // point.
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName(app, SplashActivity.class));
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(preview);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(preview, launcher);
        follow(open(HandleNotificationActivity.class, tap), PreviewHomeActivity.class);
    }

    @Test
    public void logoutBroadcastLogsTheUserOut() throws Exception {
        // Logged in before the screen opens, so the broadcast has a customer to log out.
        login();
        MainMenuTypeSeven screen = open(MainMenuTypeSeven.class, menu(MainMenuTypeSeven.class));
        // Sent as a global broadcast, not through LocalBroadcastManager.
        app.sendBroadcast(new Intent("logout_broadcast"));
        idle(20);
        assertFalse(Utility.getInstance(app).IsUserLoggedIn());
        assertNull(SDKUtility.getCustomer());
        // The logout clears both login states and shows the success toast.
        assertEquals("Log Out successful", ShadowToast.getTextOfLatestToast());
    }
}
