/*
 * Runs the app's main screen as a drawer activity: the left drawer lists menu features read as a
 * JSON array, the right drawer holds a cart fragment, and the centre frame shows one feature
 * fragment at a time. After the service binds, loadMenu opens the starting feature and builds the
 * menu adapter. Menu taps, header taps, new intents and openFeatureById all route through
 * openFeature, which sets currentFeatureId and hands a created fragment to openFeatureFragment.
 * That method maintains the static AppConfig.fragmentStack that onBackPressed pops and onDestroy
 * clears. Local broadcasts keep the header's user name and the toolbar cart badge current, and
 * handleIntent sends incoming links to a custom tab, product or collection screen.
 */
package veldaza.android.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.ViewDragHelper;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import veldaza.android.app.adapters.MenuAdapter;
import veldaza.android.app.activities.LoginActivity;
import veldaza.android.app.activities.ProductActivity;
import veldaza.android.app.activities.ProductDetailsActivity;
import veldaza.android.app.activities.ShopifyBaseActivity;
import veldaza.android.app.category.CartFragment;
import veldaza.android.app.category.CartLayoutTwoFragment;
import veldaza.android.app.category.CategoryFragment;
import veldaza.android.app.category.ContentFragment;
import veldaza.android.app.category.HomeFragment;
import veldaza.android.app.category.ListingFragment;
import veldaza.android.app.category.OrdersFragment;
import veldaza.android.app.category.SectionFragment;
import veldaza.android.app.util.AppConfigManager;
import veldaza.android.app.util.ResultListener;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.listeners.MenuItemClickListener;
import privaza.android.baselib.listeners.UpdateListener;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.ThemeModel;
import privaza.android.baselib.model.UserBasicInfo;
import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.ErrorReporter;
import privaza.android.baselib.utils.Logger;
import privaza.android.baselib.utils.LogoutTask;

/**
 * Activity whose state is split between its own fields and shared singletons (AppConfigManager,
 * CartManager, AppConfig.fragmentStack); most entry points catch exceptions and report them
 * through ErrorReporter instead of letting them escape.
 */
public class MainMenuTypeSeven extends ShopifyBaseActivity implements View.OnClickListener, ResultListener, UpdateListener {
    /**
     * Assigned only inside openFeatureFragment, so it stays null until the first feature fragment
     * is shown; onResume checks for null before using it.
     */
    protected FragmentManager fragmentManager;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private RelativeLayout leftDrawer;
    private RelativeLayout rightDrawer;
    private MenuAdapter menuAdapter;
    private RecyclerView menuRecyclerView;
    /**
     * Menu entries, each holding at least feature_id, app_feature_id and feature_name; adapter
     * positions index directly into this array, and menu_position is written back into entries
     * when they are opened.
     */
    private JSONArray menuItems;
    private AppConfigManager appConfigManager;
    private ArrayList<View> fragmentViews;
    /**
     * app_feature_id of the feature most recently passed to openFeature or restored by back
     * navigation; compared before reopening so tapping the current entry only closes the drawer.
     * Empty until the first feature opens, which onResume uses to skip refreshing.
     */
    private String currentFeatureId = "";
    private int[] screenLocation = new int[2];
    private String appId = "";
    private String appKey = "";
    /**
     * Initial selected row handed to the MenuAdapter constructor; taken from the launch intent's
     * menu_position, otherwise 0.
     */
    private int menuPosition = 0;
    /**
     * True when the selection came from an intent extra; every tap that opens a feature sets it
     * back to false.
     */
    private boolean menuPositionSet = false;
    private CartManager cartManager;
    /**
     * Right-drawer cart created by addDrawerCart; kept so drawer state changes can be forwarded to
     * it.
     */
    private Fragment cartFragment;
    private TextView userNameView;
    /**
     * Registered for "user_update_broadcast" in onCreate and unregistered in onDestroy; refreshes
     * the header name on each broadcast.
     */
    private BroadcastReceiver userUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUserName();
        }
    };

    /**
     * Registered for "cart_update_broadcast"; keeps the toolbar cart badge in step with
     * CartManager.
     */
    private BroadcastReceiver cartUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateCartCount();
        }
    };
    /**
     * Assigned by updateUserName, which setupDrawer calls before the header click listener can
     * fire, so the listener can use it.
     */
    private Utility userUtility;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the enter animation before the layout is inflated, so it applies to this activity's
        // arrival.
        overridePendingTransition(R.anim.top_bottom_in, R.anim.top_bottom_out);
        setContentView(R.layout.main_menu_type_7);

        // Builds the drawers but not the menu; menu items are loaded in onServiceBound once the
        // service connection exists.
        try {
            this.appConfigManager = AppConfigManager.getInstance();
            this.appId = appConfigManager.getAppId();
            this.appKey = appConfigManager.getApiKey();
            this.cartManager = CartManager.getInstance(this);
            setupDrawer();
            // Must follow setupDrawer because the toggle is attached to drawerLayout, which
            // setupDrawer looks up.
            setupDrawerToggle();

            LocalBroadcastManager.getInstance(this).registerReceiver(userUpdateReceiver, new IntentFilter("user_update_broadcast"));
            LocalBroadcastManager.getInstance(this).registerReceiver(cartUpdateReceiver, new IntentFilter("cart_update_broadcast"));
        } catch (Exception e) {
            new ErrorReporter(this, e, appId, appKey, "").execute();
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A feature_json extra opens that feature even when it is already current;
        // openFeatureFragment drops the older stack entry with the same app_feature_id, so the
        // feature is replaced rather than stacked twice.
        if (intent != null) {
            try {
                if (intent.hasExtra("feature_json")) {

                    String featureString = intent.getExtras().getString("feature_json");
                    JSONObject featureInfo = new JSONObject(featureString);
                    // The menu highlight only moves when the feature differs from the current one
                    // and the intent carries menu_position.
                    if (!currentFeatureId.equals(featureInfo.getString("app_feature_id"))) {
                        if (menuAdapter != null && featureInfo.has("menu_position")) {
                            menuPosition = featureInfo.getInt("menu_position");
                            menuPositionSet = true;
                            menuAdapter.setSelectedPosition(menuPosition);
                        }
                    }
                    openFeature(featureInfo);
                }
                // Runs for every new intent, so a target_url or deep link is handled even without
                // feature_json.
                handleIntent(intent);
            } catch (Exception e) {
                new ErrorReporter(this, e, appId, appKey, "").execute();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Nothing is refreshed unless CartManager flagged either a menu change or a data
            // change since the last resume.
            if (!(cartManager.isMenuRefreshNeeded() || cartManager.isDataChanged())) {
                return;
            }
            // A pending menu refresh is consumed here and the flag is cleared, so onDrawerOpened
            // will not repeat it.
            if (cartManager.isMenuRefreshNeeded()) {
                if (menuAdapter != null) {
                    menuAdapter.notifyDataSetChanged();
                }
                cartManager.setMenuRefreshNeeded(false);
            }
            cartManager.setDataChanged(false);
            // Only runs once a feature has been opened, because fragments are looked up by the
            // tags openFeatureFragment gives them.
            if (!TextUtils.isEmpty(this.currentFeatureId)) {
                if (fragmentManager != null && menuItems != null && menuItems.length() > 0) {
                    // Visits each menu entry and finds its fragment by app_feature_id tag; entries
                    // never opened return null and are skipped, and fragment types not listed
                    // below are left alone.
                    for (int i2 = 0; i2 < menuItems.length(); i2++) {
                        JSONObject feature = menuItems.getJSONObject(i2);
                        Fragment fragment = fragmentManager.findFragmentByTag(feature.getString("app_feature_id"));
                        if (fragment != null) {
                            if (fragment instanceof CartFragment) {
                                ((CartFragment) fragment).refresh();
                            } else if (fragment instanceof CartLayoutTwoFragment) {
                                ((CartLayoutTwoFragment) fragment).refresh();
                            } else if (fragment instanceof ContentFragment) {
                                ((ContentFragment) fragment).refresh();
                            } else if (fragment instanceof SectionFragment) {
                                ((SectionFragment) fragment).refresh();
                            } else if (fragment instanceof HomeFragment) {
                                ((HomeFragment) fragment).refresh();
                            } else if (fragment instanceof CategoryFragment) {
                                ((CategoryFragment) fragment).refresh();
                            } else if (fragment instanceof ListingFragment) {
                                ((ListingFragment) fragment).refresh();
                            } else if (fragment instanceof OrdersFragment) {
                                ((OrdersFragment) fragment).refresh();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshes the badge each time the activity becomes visible, in addition to the
        // broadcast-driven updates.
        updateCartCount();
    }

    @SuppressLint("NewApi")
    private void setupDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.main_menu_7_drawer_layout);
        leftDrawer = (RelativeLayout) findViewById(R.id.main_menu_7_drawer_relativeLayout);
        rightDrawer = (RelativeLayout) findViewById(R.id.main_menu_7_drawer_right_relativeLayout);
        menuRecyclerView = (RecyclerView) findViewById(R.id.menu_layout_7_ListView);
        menuRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        fragmentViews = new ArrayList<>();

        View drawerHeader = findViewById(R.id.drawer_7_header_title_LinearLayout);
        userNameView = (TextView) findViewById(R.id.drawer_7_header_title_textView);
        // Right drawer width comes from appHelper rather than the layout, so the cart drawer size
        // is set in one place.
        rightDrawer.getLayoutParams().width = appHelper.getDrawerWidth();

        // Menu theme colours are optional; Color.parseColor throws on a malformed string, the
        // catch below swallows it, and any theming not yet applied is skipped.
        if (AppConfig.clientBasicInfo.getMenuThemeModel() != null) {
            try {
                ThemeModel menuThemeModel = AppConfig.clientBasicInfo.getMenuThemeModel();
                if (!TextUtils.isEmpty(menuThemeModel.getBg_color()))
                    leftDrawer.setBackgroundColor(Color.parseColor(menuThemeModel.getBg_color()));
                if (!TextUtils.isEmpty(menuThemeModel.getText_color())) {
                    int textColor = Color.parseColor(menuThemeModel.getText_color());
                    ImageView userBtn = (ImageView) findViewById(R.id.drawer_7_header_group_imageView);
                    View divider = findViewById(R.id.drawer_7_header_divider);
                    divider.setBackgroundColor(textColor);
                    // Divider is drawn at 30% opacity, and the profile icon at 128 of 255 image
                    // alpha (about half), both in the theme's text colour.
                    divider.setAlpha(0.3f);
                    userBtn.setColorFilter(textColor);
                    userBtn.setImageAlpha(128);
                    userNameView.setTextColor(textColor);
                }
            } catch (Exception e) {
            }
        }
        drawerHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored native-profile flag is only trusted when the customer account
                // settings are non-empty and not equal to the disabled string; either failing
                // check falls back to the menu's profile feature.
                boolean isNative = preferences.getBoolean(getString(R.string.tag_isNativeMyProfile), false);
                if (isNative) {
                    String customerAccountSettings = userUtility.getCustomerAccountSettings();
                    if (!TextUtils.isEmpty(customerAccountSettings)) {
                        if (customerAccountSettings.equalsIgnoreCase(getString(R.string.disabled))) {
                            isNative = false;
                        }
                    } else {
                        isNative = false;
                    }
                }
                // Non-native profile: finds the menu entry whose feature_id is the shop profile;
                // if it is not the current feature it is selected and opened, otherwise the drawer
                // just closes. With no such entry nothing happens.
                if (!isNative) {
                    try {
                        if (menuItems != null && menuItems.length() > 0) {
                            for (int i2 = 0; i2 < menuItems.length(); i2++) {
                                JSONObject jsonObject = menuItems.getJSONObject(i2);
                                if (jsonObject.getString("feature_id").equals(getString(R.string.config_shop_profile))) {
                                    if (!currentFeatureId.equals(jsonObject.getString("app_feature_id"))) {
                                        if (menuAdapter != null) {
                                            menuAdapter.setSelectedPosition(i2);
                                        }
                                        menuPositionSet = false;
                                        if (menuItems != null && menuItems.length() > i2) {
                                            jsonObject.put("menu_position", i2);
                                            openFeature(jsonObject);
                                        }
                                        return;
                                    }
                                    onNavigationMenuToggled(false);
                                    return;
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                } else if (userUtility.IsUserLoggedIn()) {
                    try {
                        if (menuItems != null && menuItems.length() > 0) {
                            for (int i2 = 0; i2 < menuItems.length(); i2++) {
                                JSONObject jsonObject = menuItems.getJSONObject(i2);
                                if (jsonObject.getString("feature_id").equals(getString(R.string.config_shop_profile))) {
                                    if (!currentFeatureId.equals(jsonObject.getString("app_feature_id"))) {
                                        if (menuAdapter != null) {
                                            menuAdapter.setSelectedPosition(i2);
                                        }
                                        menuPositionSet = false;
                                        if (menuItems != null && menuItems.length() > i2) {
                                            jsonObject.put("menu_position", i2);
                                            openFeature(jsonObject);
                                        }
                                        return;
                                    }
                                    onNavigationMenuToggled(false);
                                    return;
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                } else {
                    // Native profile without a logged-in user opens LoginActivity as a member
                    // login with request code 201, tagging the source screen for analytics.
                    Intent intent = new Intent(MainMenuTypeSeven.this, LoginActivity.class);
                    intent.putExtra("is_guest_login", false);
                    intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_more));
                    startActivityForResult(intent, 201);
                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                }
            }
        });

        // Sets the header text and also initialises userUtility for the header click listener.
        updateUserName();
        try {
            // Intercept left edge: widen the swipe area of the left drawer
            Field leftDraggerField = drawerLayout.getClass().getDeclaredField("mLeftDragger");
            leftDraggerField.setAccessible(true);
            ViewDragHelper leftDragger = (ViewDragHelper) leftDraggerField.get(drawerLayout);
            Field edgeSizeField = leftDragger.getClass().getDeclaredField("mEdgeSize");
            edgeSizeField.setAccessible(true);
            int edgeSize = edgeSizeField.getInt(leftDragger);
            Point displaySize = new Point();
            getWindowManager().getDefaultDisplay().getSize(displaySize);
            // The default edge is read from the helper and multiplied by four, so for example a 20
            // px edge becomes 80 px. If either private field name is absent, getDeclaredField
            // throws NoSuchFieldException, it is reported, and the default edge stays.
            edgeSizeField.setInt(leftDragger, edgeSize * 4);
        } catch (Exception e) {
            new ErrorReporter(this, e, appId, appKey, "").execute();
        }
    }

    /**
     * Adds the cart to the right drawer only when a cart feature is configured; it is tagged with
     * the cart config string and is never pushed onto AppConfig.fragmentStack, so back navigation
     * does not pop it.
     */
    private void addDrawerCart() {
        JSONObject jsonObject = appHelper.getFeatureById(this.getString(R.string.config_shop_cart));
        if (jsonObject != null) {
            cartFragment = appConfigManager.createFragment(this, jsonObject);
            Bundle bundle = new Bundle();
            bundle.putString("app_details", appConfigManager.buildAppInfo(this).toString());
            bundle.putString("feature_details", jsonObject.toString());
            bundle.putInt("page_position", 0);
            // typeOfCart "drawer" separates this instance from the full-screen cart, which
            // openFeatureFragment marks as "primary".
            bundle.putString("typeOfCart", "drawer");
            cartFragment.setArguments(bundle);
            FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.main_menu_7_right_frame_container, cartFragment, getString(R.string.config_shop_cart));
            fragmentTransaction.commit();
        }
    }

    private void loadMenu() {
        try {
            // Called from onServiceBound; everything below depends on the menu items returned
            // here.
            this.menuItems = appHelper.getMenuItems();
            JSONObject featureInfo = null;
            Intent intent = getIntent();
            if (intent != null) {
                if (intent.hasExtra("feature_json")) {
                    String featureString = intent.getExtras().getString("feature_json");
                    if (!TextUtils.isEmpty(featureString)) {
                        featureInfo = new JSONObject(featureString);
                        // A menu_position in the launch intent sets the initial highlight that the
                        // adapter is constructed with further down.
                        if (featureInfo.has("menu_position")) {
                            menuPosition = featureInfo.getInt("menu_position");
                            menuPositionSet = true;
                        }
                    }
                }
                // Handled before the first feature opens, so a link target screen is started on
                // top of this activity.
                handleIntent(intent);
            }

            // Without feature_json the first menu entry opens at position 0. An empty menu makes
            // getJSONObject(0) throw, the exception is reported, and the adapter and drawer cart
            // are never created.
            if (featureInfo == null) {
                featureInfo = this.menuItems.getJSONObject(0);
                featureInfo.put("menu_position", 0);
            }
            openFeature(featureInfo);

            // The adapter is built after the first feature opens, so its starting selection uses
            // menuPosition rather than setSelectedPosition.
            this.menuAdapter = new MenuAdapter(this, this.menuItems, appHelper.getPrimaryColor(), this.menuPosition, new MenuItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Negative positions are ignored; RecyclerView reports -1 for an item no
                    // longer bound to a position.
                    if (position >= 0) {
                        try {
                            JSONObject jsonObject = menuItems.getJSONObject(position);
                            // The login entry never opens a fragment; it triggers the logout
                            // prompt or the login screen instead.
                            if (!jsonObject.getString("feature_id").equals(getResources().getString(R.string.config_login))) {
                                if (!currentFeatureId.equals(jsonObject.getString("app_feature_id"))) {
                                    if (menuAdapter != null) {
                                        menuAdapter.setSelectedPosition(position);
                                    }
                                    menuPositionSet = false;
                                    if (menuItems != null && menuItems.length() > position) {
                                        // menu_position is stored in the JSON entry so it travels
                                        // inside feature_details and onBackPressed can restore the
                                        // highlight after popping.
                                        jsonObject.put("menu_position", position);
                                        openFeature(jsonObject);
                                    }
                                } else {
                                    onNavigationMenuToggled(false);
                                }
                            } else {
                                handleLoginLogout();
                            }
                        } catch (Exception e) {
                            new ErrorReporter(MainMenuTypeSeven.this, e, appId, appKey, "").execute();
                        }
                    }
                }
            });
            this.menuRecyclerView.setAdapter(this.menuAdapter);
            this.fragmentViews.clear();
            // Runs last, after the adapter is attached, and once per loadMenu call.
            addDrawerCart();
        } catch (Exception e) {
            new ErrorReporter(this, e, appId, appKey, "").execute();
        }
    }

    private void setupDrawerToggle() {
        // Uses the toolbar provided by the base activity, so the hamburger icon drives the left
        // drawer.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerStateChanged(int state) {
                // When a drawer starts settling while neither side reports open, the cart fragment
                // is told the drawer is closing; only the two known cart fragment types receive
                // the call.
                if (state == DrawerLayout.STATE_SETTLING && (!drawerLayout.isDrawerOpen(Gravity.END)) && !(drawerLayout.isDrawerOpen(Gravity.START))) {
                    if (cartFragment instanceof CartFragment)
                        ((CartFragment) cartFragment).onDrawerClosing();
                    else if (cartFragment instanceof CartLayoutTwoFragment)
                        ((CartLayoutTwoFragment) cartFragment).onDrawerClosing();
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu();
                // A menu refresh flagged by CartManager is applied lazily when the left drawer
                // opens, then the flag is cleared so onResume does not repeat it.
                if (drawerLayout.isDrawerOpen(Gravity.START) && cartManager.isMenuRefreshNeeded()) {
                    cartManager.setMenuRefreshNeeded(false);
                    if (menuAdapter != null) {
                        menuAdapter.notifyDataSetChanged();
                    }
                }
                if (menuPositionSet) {
                }
                // Hides the soft keyboard when either drawer opens so it does not cover drawer
                // content.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                }

            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }

        };
        // Without this listener the toggle icon would not follow drawer movement and the callbacks
        // above would never run.
        drawerLayout.addDrawerListener(drawerToggle);
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void openFeatureFragment(Fragment fragment, JSONObject featureInfo) {
        try {
            if (fragment != null) {
                // featureInfo must contain feature_id, feature_name and app_feature_id; a missing
                // key throws JSONException, which is reported and nothing is shown.
                String featureId = featureInfo.getString("feature_id");
                String featureName = featureInfo.getString("feature_name");
                String appFeatureId = featureInfo.getString("app_feature_id");
                appHelper.setCurrentFeatureName(featureName);
                Bundle bundle = new Bundle();
                bundle.putString("app_details", appConfigManager.buildAppInfo(this).toString());
                bundle.putString("feature_details", featureInfo.toString());
                // Arguments carry the full feature JSON; back navigation later reads
                // feature_details from them to restore title, cart state and menu highlight.
                bundle.putString("app_feature_id", appFeatureId);
                bundle.putInt("page_position", 0);
                // Marks the cart opened as a full-screen feature, as opposed to the drawer
                // instance.
                if (featureId.equals(getString(R.string.config_shop_cart))) bundle.putString("typeOfCart", "primary");
                fragmentManager = this.getSupportFragmentManager();
                fragment.setArguments(bundle);
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                // The stack holds each app_feature_id at most once. An existing entry for the same
                // feature is detached and dropped before the new fragment is pushed, and the entry
                // then on top, if any is left, is paused and hidden.
                if (AppConfig.fragmentStack.size() > 0) {
                    for (int i = 0; i < AppConfig.fragmentStack.size(); i++) {
                        String featureDetails = AppConfig.fragmentStack.get(i).getArguments().getString("feature_details");
                        String app_feature_id = new JSONObject(featureDetails).getString("app_feature_id");
                        if (appFeatureId.equalsIgnoreCase(app_feature_id)) {
                            fragmentTransaction.remove(AppConfig.fragmentStack.get(i));
                            AppConfig.fragmentStack.remove(i);
                        }
                    }
                }
                // The fragment left on top is paused and hidden rather than removed, so
                // onBackPressed can show and resume it again.
                if (AppConfig.fragmentStack.size() > 0) {
                    AppConfig.fragmentStack.lastElement().onPause();
                    fragmentTransaction.hide(AppConfig.fragmentStack.lastElement());
                }
                // Tagged with app_feature_id, which is the tag onResume uses with
                // findFragmentByTag.
                fragmentTransaction.add(R.id.main_menu_7_frame_container, fragment, appFeatureId);
                AppConfig.fragmentStack.push(fragment);
                fragmentTransaction.commit();

                setToolbarTitle(featureInfo.getString("feature_name"));

                // Hides the toolbar cart icon and locks the cart drawer while the cart itself is
                // the open feature.
                updateCartVisibility(featureId);

                // Closes whichever drawer is open after the switch.
                onNavigationMenuToggled(false);
            } else {
                Logger.log("MainActivity", "Error in creating fragment");
            }
        } catch (Exception e) {
            Logger.log("", e.getLocalizedMessage());
            new ErrorReporter(this, e, appId, appKey, "").execute();
        }
    }

    @Override
    public void onNavigationMenuToggled(boolean willShow) {
        // true opens the left menu; false closes the left drawer if open, otherwise the right
        // drawer if open, and does nothing when both are closed.
        if (willShow) {
            drawerLayout.openDrawer(leftDrawer);
        } else if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(leftDrawer);
        } else if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(rightDrawer);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle icon with the drawer state after any restored state has been applied.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, left before right, without touching the fragment
        // stack.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            onNavigationMenuToggled(false);
        } else if (drawerLayout.isDrawerOpen(Gravity.END)) {
            onNavigationMenuToggled(false);
        } else if (AppConfig.fragmentStack.size() < 1) {
            super.onBackPressed();
        } else if (AppConfig.fragmentStack.size() == 1) {
            try {
                Bundle bundle = AppConfig.fragmentStack.get(AppConfig.fragmentStack.size() - 1).getArguments();
                JSONObject featureInfo = new JSONObject(bundle.getString("feature_details"));
                String featureId = featureInfo.getString("feature_id");
                super.onBackPressed();
            } catch (Exception e) {
                new ErrorReporter(this, e, appId, appKey, "").execute();
            }
        } else {
            try {
                // Two or more entries: the top fragment is paused and removed, and the one below
                // is resumed and shown. For example [Home, Cart] becomes [Home], the cart icon
                // reappears and the right drawer unlocks.
                FragmentTransaction fragmentTransaction = this.fragmentManager.beginTransaction();
                AppConfig.fragmentStack.lastElement().onPause();
                fragmentTransaction.remove(AppConfig.fragmentStack.pop());
                AppConfig.fragmentStack.lastElement().onResume();
                fragmentTransaction.show(AppConfig.fragmentStack.lastElement());
                fragmentTransaction.commit();
                Bundle bundle = AppConfig.fragmentStack.get(AppConfig.fragmentStack.size() - 1).getArguments();
                JSONObject featureInfo = new JSONObject(bundle.getString("feature_details"));

                String featureId = featureInfo.getString("feature_id");
                String featureName = featureInfo.getString("feature_name");
                updateCartVisibility(featureId);
                // Restores the menu highlight from the menu_position saved in feature_details,
                // then resets currentFeatureId so the next menu tap compares against the visible
                // feature.
                if (featureInfo.has("menu_position") && menuAdapter != null) menuAdapter.setSelectedPosition(featureInfo.getInt("menu_position"));
                currentFeatureId = featureInfo.getString("app_feature_id");
                setToolbarTitle(featureName);
            } catch (Exception e) {
                new ErrorReporter(this, e, appId, appKey, "").execute();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Drops the support library's saved fragment state, so a recreated activity does not
        // restore fragments that are missing from AppConfig.fragmentStack; features are opened
        // again through loadMenu.
        outState.remove("android:support:fragments");
    }

    public void openFeature(JSONObject featureInfo) {
        try {
            String featureId = featureInfo.getString("feature_id");
            // currentFeatureId is updated before the fragment is created, so it changes even when
            // createFragment returns null and nothing is shown.
            this.currentFeatureId = featureInfo.getString("app_feature_id");
            Fragment fragment = this.appConfigManager.createFragment(this, featureInfo);
            if (fragment != null)
                openFeatureFragment(fragment, featureInfo);
        } catch (Exception e) {
            new ErrorReporter(this, e, appId, appKey, "").execute();
        }
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onMenuUpdated() {
        // Rebinds the menu rows and closes both drawers after a menu change notification.
        refreshMenu();
        try {
            drawerLayout.closeDrawers();
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReporter(this, e, appId, appKey, "").execute();
        }
    }

    private void refreshMenu() {
        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The stack is static, so it is emptied here to keep the next instance of this activity
        // from seeing fragments that belonged to this one.
        AppConfig.fragmentStack.clear();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(userUpdateReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cartUpdateReceiver);
    }

    /**
     * A user counts as logged in only when UserBasicInfo has both a non-empty getFbUserName and
     * getPlobalUserId after loadUserInfo.
     */
    private void handleLoginLogout() {
        try {
            appHelper.loadUserInfo();
            String name = UserBasicInfo.getFbUserName();
            String id = UserBasicInfo.getPlobalUserId();
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(id)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainMenuTypeSeven.this);
                builder.setMessage("Do you want to Logout?");
                // Confirming runs LogoutTask with the application context, so it does not hold a
                // reference to this activity once the dialog is dismissed.
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        LogoutTask logoutTask = new LogoutTask(getApplicationContext(), "YOUR_APP_ID", "YOUR_API_KEY");
                        logoutTask.execute();
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            } else {
                // Not logged in: LoginActivity is started without a request code, so no result
                // comes back here.
                Intent loginActivity = new Intent(MainMenuTypeSeven.this, LoginActivity.class);
                loginActivity.putExtra("app_id", "YOUR_APP_ID");
                loginActivity.putExtra("api_key", "YOUR_API_KEY");
                startActivity(loginActivity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReporter(this, e, appId, appKey, "").execute();
        }
    }

    @Override
    public void openFeatureById(String featureId, String type) {
        try {
            if (!TextUtils.isEmpty(featureId)) {
                if (appHelper.getFeatureById(featureId) != null) {
                    if (menuItems != null && menuItems.length() > 0) {
                        for (int i = 0; i < menuItems.length(); i++) {
                            JSONObject jsonObject = menuItems.getJSONObject(i);
                            if (featureId.equals(jsonObject.getString("feature_id"))) {
                                if (!currentFeatureId.equals(jsonObject.getString("app_feature_id"))) {
                                    if (menuAdapter != null) {
                                        menuAdapter.setSelectedPosition(i);
                                    }
                                    if (menuItems != null && menuItems.length() > i) {
                                        jsonObject.put("menu_position", i);
                                        openFeature(jsonObject);
                                    }
                                } else {
                                    onNavigationMenuToggled(false);
                                }
                                break;
                            }
                        }
                    }
                }
            }

            // A "drawer" type closes any open drawer after the lookup. A null type makes the
            // switch throw, and the catch returns silently.
            switch (type) {
                case "drawer":
                    onNavigationMenuToggled(false);
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            return;
        }
    }

    @Override
    public void setupToolbar() {

    }

    @Override
    protected void onServiceBound(ComponentName name, IBinder service) {
        // Menu loading waits for the service connection, so no feature fragment exists before this
        // callback.
        this.loadMenu();

        final String currencySymbol = AppConfig.clientBasicInfo.getCurrency();
        // Sends request code 14 with no payload to the bound service when the client currency is
        // still empty.
        if (TextUtils.isEmpty(currencySymbol)) {
            sendToService(14, null);
        }
    }

    private void handleIntent(Intent intent) {
        try {
            // Same preferences file that holds the stored deep-link referrer URL read below.
            SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
            if (intent != null) {
                String targetUrl = "";
                if (intent.hasExtra("target_url")) {
                    targetUrl = intent.getStringExtra("target_url");
                }
                // A target_url outside the app's deep-link host opens in a Chrome custom tab
                // coloured with the primary colour; one inside it is parsed for product and
                // collection path values.
                if (!TextUtils.isEmpty(targetUrl) && !targetUrl.contains(getString(R.string.deep_link_host))) {
                    Uri uri = Uri.parse(targetUrl);
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(appHelper.getPrimaryColor());
                    builder.setShowTitle(true);
                    builder.setCloseButtonIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.back_arrow));
                    builder.addDefaultShareMenuItem();

                    CustomTabsIntent customTabsIntent = builder.build();
                    customTabsIntent.launchUrl(this, uri);
                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                } else if (!TextUtils.isEmpty(targetUrl)) {
                    // Product and collection checks are independent, so a URL with both path
                    // values starts both screens.
                    String productId = appHelper.getPathValue(targetUrl, "products");
                    if (!TextUtils.isEmpty(productId)) {
                        Intent productDetailIntent = new Intent(this, ProductDetailsActivity.class);
                        ProductModel productModel = new ProductModel();
                        productModel.setProduct_id(productId);
                        productDetailIntent.putExtra("TAG", productModel);
                        productDetailIntent.putExtra("ID", 0);
                        startActivity(productDetailIntent);
                    }
                    String collectionId = appHelper.getPathValue(targetUrl, "collections");
                    if (!TextUtils.isEmpty(collectionId)) {
                        Intent collectionIntent = new Intent(this, ProductActivity.class);
                        CategoryModel categoryModel = new CategoryModel();
                        categoryModel.setCategory_id(collectionId);
                        collectionIntent.putExtra(getString(R.string.categorymodel), categoryModel);
                        String title = appHelper.getQueryValue(targetUrl, "title");
                        if (!TextUtils.isEmpty(title)) collectionIntent.putExtra(getString(R.string.title), title);
                        collectionIntent.putExtra("ID", categoryModel.getCategory_id());
                        startActivity(collectionIntent);
                    }
                } else {
                    // Without target_url the intent's data URI is used, falling back to a referrer
                    // URL stored in preferences when the intent has none.
                    Uri deepLinkUri = intent.getData();
                    if (deepLinkUri == null) {
                        String referrer = sharedPreferences.getString(getString(R.string.deeplink_referrer_url), "");
                        Logger.log("Deeplinking", "goToDeepLinkedScreen ->  data == null -> deeplink_referrer_url - " + referrer);
                        if (!TextUtils.isEmpty(referrer)) {
                            deepLinkUri = Uri.parse(referrer);
                        }
                    }
                    if (deepLinkUri != null) {
                        Logger.log("Deeplinking", "Deeplinking url = " + deepLinkUri.toString());
                        List<String> pathSegments = deepLinkUri.getPathSegments();
                        String lastPathSegment = deepLinkUri.getLastPathSegment();
                        String path = deepLinkUri.getPath();
                        String query = deepLinkUri.getQuery();
                        String collectionTitle = deepLinkUri.getQueryParameter("title");

                        String linkType = "";
                        String handle = "";
                        if (pathSegments != null) {
                            // A first segment containing "home" is skipped; segments containing
                            // "products" or "collections" set linkType and any other segment sets
                            // handle, with later segments overwriting earlier ones. For example
                            // /products/blue-shirt gives linkType "products" and handle
                            // "blue-shirt".
                            for (int i = 0; i < pathSegments.size(); i++) {
                                if (i == 0 && pathSegments.get(i).contains("home")) continue;
                                if (pathSegments.get(i).contains("products") || pathSegments.get(i).contains("collections")) {
                                    linkType = pathSegments.get(i);
                                } else {
                                    handle = pathSegments.get(i);
                                }
                            }
                            if (!TextUtils.isEmpty(linkType) && !TextUtils.isEmpty(handle)) {
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                if (linkType.contains("products")) {
                                    Intent i = new Intent(this, ProductDetailsActivity.class);
                                    ProductModel product = new ProductModel();
                                    // On the shop's own domain the last segment is treated as a
                                    // product handle; on other hosts it is treated as a product
                                    // id.
                                    if (getString(R.string.deep_link_shop_domain).contains(deepLinkUri.getHost())) {
                                        product.setProductHandle(handle);
                                    } else {
                                        product.setProduct_id(handle);
                                    }
                                    i.putExtra("TAG", product);
                                    i.putExtra("ID", 0);
                                    startActivity(i);
                                    // The stored referrer is cleared only after a screen was
                                    // started, so the same link is not replayed on the next
                                    // launch.
                                    editor.putString(getString(R.string.deeplink_referrer_url), "").commit();
                                } else if (linkType.contains("collections")) {
                                    Intent i = new Intent(this, ProductActivity.class);
                                    CategoryModel category = new CategoryModel();
                                    // Collections follow the same rule: handle on the shop domain,
                                    // category id elsewhere, with the optional title query
                                    // parameter passed through.
                                    if (getString(R.string.deep_link_shop_domain).contains(deepLinkUri.getHost())) {
                                        category.setHandle(handle);
                                    } else {
                                        category.setCategory_id(handle);
                                    }
                                    i.putExtra(getString(R.string.categorymodel), category);
                                    if (!TextUtils.isEmpty(collectionTitle)) i.putExtra(getString(R.string.title), collectionTitle);
                                    i.putExtra("ID", handle);
                                    startActivity(i);
                                    editor.putString(getString(R.string.deeplink_referrer_url), "").commit();
                                }
                            } else if (!TextUtils.isEmpty(linkType)) {
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReporter(this, e, "YOUR_APP_ID", "YOUR_API_KEY", getClass().getSimpleName()).execute();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 201 from the header login has no special handling; the header name changes
        // through the user update broadcast or another updateUserName call.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void updateUserName() {
        // Also refreshes userUtility, which the header click listener reads.
        userUtility = Utility.getInstance(this);
        if (userUtility.IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
            // Shows first and last name joined by a space when the user is logged in and a
            // customer object exists; otherwise the guest title.
            userNameView.setText(SDKUtility.getCustomer().firstName + " " + SDKUtility.getCustomer().lastName);
        } else {
            userNameView.setText(getString(R.string.guest_title));
        }
    }

    @Override
    public void onCartMenuToggled(boolean willShow) {
        // Always opens the right cart drawer; the willShow argument is not consulted.
        this.drawerLayout.openDrawer(Gravity.END);
    }

    private void updateCartCount() {
        ArrayList<ShoppingCartItem> cartItems = cartManager.getCartItems();
        // cartMenuText comes from the base activity and may be null; an empty or null cart clears
        // the badge, while three items show "3".
        if (cartMenuText != null) {
            if (cartItems != null && cartItems.size() > 0) {
                cartMenuText.setText(String.valueOf(cartItems.size()));
            } else {
                cartMenuText.setText("");
            }
        }
    }

    private void updateCartVisibility(String featureId) {
        // On the cart feature the toolbar cart icon is hidden and the right drawer locked closed,
        // so the cart cannot open on top of itself; any other feature restores both.
        if (featureId.equals(getString(R.string.config_shop_cart))) {
            cartMenuLayout.setVisibility(View.GONE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawer);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, rightDrawer);
            cartMenuLayout.setVisibility(View.VISIBLE);
        }
    }
}
