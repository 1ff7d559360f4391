/*
 * Serves as the base activity for the screens: it binds to ShopifyService through a Messenger,
 * themes and wires the toolbar, and reacts to logout and free-trial broadcasts. onCreate builds
 * the shared helpers and a client Messenger backed by MessageHandler, then starts and binds the
 * service. onStart themes the toolbar, and onResume and onPause register and unregister the two
 * receivers as a pair. Requests go out through sendToService as Message objects whose replyTo is
 * the client Messenger, so replies such as the logout result come back to MessageHandler.
 * Subclasses hook in through onServiceBound, onServiceUnbound, onNavigationMenuToggled and
 * onCartMenuToggled, and the isMainMenu flag set in onCreate decides which toolbar layout
 * setupToolbar and setToolbarTitle build.
 */
package veldaza.android.app.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.c.a.c.f;
import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;
import com.facebook.FacebookSdk;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import veldaza.android.app.MainMenuTypeSeven;
import veldaza.android.app.MainMenuTypeThree;
import veldaza.android.app.R;
import veldaza.android.app.services.AppInitTask;
import veldaza.android.app.services.ShopifyService;
import veldaza.android.app.util.AnalyticsTracker;
import veldaza.android.app.vision.barcode.BarcodeCaptureActivity;

import privaza.android.baselib.listeners.DialogClickListener;
import privaza.android.baselib.network.ConnectionChecker;
import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.ErrorReporter;
import privaza.android.baselib.utils.LocaleUtils;
import privaza.android.baselib.utils.PlobalFunctions;
import privaza.android.baselib.utils.ThemeManager;
import privaza.android.baselib.model.LogoModel;

public class ShopifyBaseActivity extends AppCompatActivity
{

    /**
     * Receives the service's replies through the client Messenger made in onCreate. It is a
     * non-static inner class, so it can call the activity's own methods such as handleLogoutResult
     * directly.
     */
    @SuppressLint ("HandlerLeak")
    private class MessageHandler extends Handler
    {

        @Override
        public void handleMessage(Message msg)
        {
            // Only request id 23 is handled here, the same id sendLogoutRequest sends. Every other
            // id falls through to the default Handler behaviour and is ignored.
            switch (msg.what)
            {
                // logout result
                case 23:
                    handleLogoutResult(msg);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Set in onServiceConnected and reset to null on disconnect. Null means there is no live
     * channel, which onResume checks before sending and sendMessageToService uses to decide
     * whether to rebind.
     */
    private Messenger            serviceMessenger = null;
    /**
     * Wraps MessageHandler and is attached as replyTo on every outgoing message, so the service
     * can answer this activity.
     */
    private Messenger            clientMessenger;
    /**
     * True only for MainMenuTypeThree and MainMenuTypeSeven instances. It switches the toolbar
     * between the logo-and-title layout and the back-arrow layout, and suppresses the options
     * menu.
     */
    private boolean              isMainMenu;
    /**
     * Non-null once bindShopifyService has run. sendMessageToService sends nothing while it is
     * null, and onDestroy unbinds whatever connection it holds last.
     */
    private ServiceConnection    serviceConnection = null;
    protected Toolbar            toolbar = null;
    protected TextView           titleView;
    protected ImageView          logoView;
    protected RelativeLayout     customToolbarLayout;
    protected RelativeLayout     mainToolbarLayout;
    protected ConnectionChecker  connectionChecker;
    protected AlphaAnimation     fadeAnimation;
    protected AnalyticsTracker   analyticsTracker;
    protected ThemeManager       themeColors;
    protected PlobalFunctions    appHelper;
    protected SharedPreferences  preferences;
    /**
     * Assigned only in setupToolbar for MainMenuTypeSeven, so on every other screen this and
     * cartMenuText stay null.
     */
    protected RelativeLayout     cartMenuLayout;
    protected TextView           cartMenuText;
    private LogoutReceiver       logoutReceiver;
    private FreeTrialReceiver    freeTrialReceiver;
    /**
     * Applies the locale configuration at construction, before onCreate or any resource lookup
     * runs.
     */
    public ShopifyBaseActivity(){
        LocaleUtils.updateConfig(this);
    }
    private void sendLogoutRequest()
    {
        // Id 23 must match the case in MessageHandler for the result toast to appear. No bundle is
        // needed for this request.
        sendToService(23, null);
    }

    /**
     * Always attaches clientMessenger as the reply target, so any reply to a request sent this way
     * reaches MessageHandler.
     */
    public void sendToService(int reqId, Bundle bundle)
    {
        sendMessageToService(reqId, bundle, clientMessenger);

    }

    private void handleLogoutResult(Message msg)
    {
        try{
            // Shows the toast only when the reply bundle holds REQUEST_STATUS as true. A missing
            // key reads as false, so no toast is shown.
            if(msg.getData().getBoolean("REQUEST_STATUS")){
                Toast.makeText(this,"Log Out successful",Toast.LENGTH_SHORT).show();
            }
        }catch(Exception e){
            // Failures are passed to ErrorReporter instead of being rethrown, so a bad reply never
            // crashes the screen.
            new ErrorReporter (this,e,"YOUR_APP_ID","YOUR_API_KEY",getClass().getSimpleName()).execute();;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        com.c.a.a_2 crashlyticsConfig = new com.c.a.a_2.a_3().a(new f.a_2().a(false).a()).a();
        // Goes from full opacity to half. The field is protected so subclasses can start it on
        // their own views.
        fadeAnimation = new AlphaAnimation(1, 0.5f);
        // The preferences file is named after the package and private to the app. The barcode and
        // camera flags used by openSearch are read from it.
        preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        logoutReceiver = new LogoutReceiver();
        freeTrialReceiver = new FreeTrialReceiver();
        // Must exist before bindShopifyService runs, so that every message sent after binding
        // carries a reply target.
        clientMessenger = new Messenger(new MessageHandler());
        io.a.a.a.c_2.a(this, crashlyticsConfig);
        themeColors = ThemeManager.getInstance(getApplicationContext());
        appHelper = PlobalFunctions.getInstance(getApplicationContext());
        analyticsTracker = AnalyticsTracker.getInstance(this);

        if (MainMenuTypeThree.class.isInstance(this) || MainMenuTypeSeven.class.isInstance(this))
        {
            isMainMenu = true;
        }
        // Splash, startup and free-trial-expired screens are exempt from this check. Any other
        // screen created with an empty app id relaunches the app instead.
        if (!SplashActivity.class.isInstance(this) && !StartupActivity.class.isInstance(this)&&!FreeTrialExpiredActivity.class.isInstance(this))
        {
            if (TextUtils.isEmpty(AppConfig.clientBasicInfo.getApp_id()))
            {

                // Builds the launcher intent of this package. CLEAR_TOP with NEW_TASK starts it in
                // a fresh task, and finishAffinity closes every activity of the current task;
                // onCreate still carries on to bind the service afterwards.
                Intent i = getBaseContext().getPackageManager()
                        .getLaunchIntentForPackage(getBaseContext().getPackageName());
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                finishAffinity();

            }
        }
        connectionChecker = ConnectionChecker.getInstance(this.getApplicationContext());
        // Binding happens once per activity instance. Later requests all go through
        // sendMessageToService.
        bindShopifyService();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Runs here rather than in this onCreate because the views it looks up only exist after
        // the subclass has set its layout in its own onCreate. It repeats on every start.
        setupToolbar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (FacebookSdk.isInitialized()) {
                com.facebook.appevents.AppEventsLogger.activateApp(getApplication());
            }
            // Request 53 is sent only when the service is already bound. Binding completes
            // asynchronously, so on the first resume after onCreate the messenger is normally
            // still null and nothing is sent.
            if (serviceMessenger != null)
            {
                sendToService(53, null);
            }
        }catch(Exception e){
            new ErrorReporter (this,e,"YOUR_APP_ID","YOUR_API_KEY",getClass().getSimpleName()).execute();;
        }
        // Registered here and unregistered in onPause, so only the resumed activity reacts to
        // logout and free-trial broadcasts. The two calls must stay paired, because unregistering
        // a receiver that is not registered throws.
        registerReceiver(logoutReceiver,new IntentFilter("logout_broadcast"));
        registerReceiver(freeTrialReceiver,new IntentFilter("custom.intent.action.FreeTrial"));
        // When the trial has expired, every resume of an ordinary screen asks AppInitTask to send
        // the free-trial broadcast. The receiver registered just above can then handle it.
        if (AppConfig.clientBasicInfo.is_free_trial_expired() && !SplashActivity.class.isInstance(this) && !StartupActivity.class.isInstance(this) && !FreeTrialExpiredActivity.class.isInstance(this)) {
            AppInitTask.sendFreeTrialBroadcast(this);
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(logoutReceiver);
        unregisterReceiver(freeTrialReceiver);

        try {
            if (FacebookSdk.isInitialized()) {
                com.facebook.appevents.AppEventsLogger.deactivateApp(getApplicationContext());
            }
        }catch(Exception e){
            new ErrorReporter (this,e,"YOUR_APP_ID","YOUR_API_KEY",getClass().getSimpleName()).execute();;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        try
        {
            // Throws if the connection was never bound or was already unbound in
            // onServiceDisconnected. The exception is swallowed so that destroy always completes.
            unbindService(serviceConnection);
        }
        catch (Exception ignored)
        {
        }

    }

    /**
     * Looks up the toolbar views from the subclass layout and themes them. Main-menu screens get
     * the logo plus navigation and cart or search icons, while all other screens get a tinted back
     * arrow.
     */
    private void setupToolbar()
    {
        int bgColor;
        bgColor = themeColors.getHeaderBgColor();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            int statusColor = themeColors.getHeaderSecondaryColor();
            // A value of -1 leaves the status bar colour unchanged. The colour API only exists
            // from Lollipop on, hence the version check.
            if (statusColor != -1)
            {
                getWindow().setStatusBarColor(statusColor);
            }
        }

        toolbar = (Toolbar) findViewById (R.id.toolbar);
        titleView=(TextView) findViewById(R.id.textview_title);
        logoView=(ImageView) findViewById(R.id.imageView_app_logo);
        customToolbarLayout= (RelativeLayout) findViewById(R.id.linearlayout_custom_toolbar);

        if (toolbar != null)
        {
            toolbar.setTitleTextColor(themeColors.getHeaderTextColor());
            toolbar.setBackgroundColor(bgColor);
            setSupportActionBar(toolbar);
        }

        // Non-main screens dereference toolbar, logoView and custom_toolbar_main_layout without
        // null checks, so their layouts must contain all three.
        if (!isMainMenu)
        {
            Drawable backArrow= android.support.v4.content.ContextCompat.getDrawable(this, R.drawable.back_arrow);
            // MULTIPLY mode tints the arrow drawable with the header icon colour.
            backArrow.setColorFilter(new PorterDuffColorFilter(themeColors.getHeaderIconColor(), PorterDuff.Mode.MULTIPLY));

            toolbar.setNavigationIcon(backArrow);
            logoView.setVisibility(View.GONE);
            // The layout's Toolbar margins are cleared, so the custom area starts right after the
            // back arrow.
            mainToolbarLayout= (RelativeLayout) findViewById(R.id.custom_toolbar_main_layout);
            ((Toolbar.LayoutParams)mainToolbarLayout.getLayoutParams()).setMargins(0,0,0,0);
        }
        else
        {
            // This becomes the title's start margin. It is 0 with no logo and gains top_margin_8
            // when a logo shows. On MainMenuTypeSeven without a visible logo it gains
            // top_margin_32 instead, for example 0 + top_margin_32.
            int backOptionWidth=0;
            if(AppConfig.clientBasicInfo.getHeaderThemeModel().getLogoModel()!=null)
            {
                LogoModel  logoModel= AppConfig.clientBasicInfo.getHeaderThemeModel().getLogoModel();
                if(logoModel.isShow())
                {
                    // The client-level logo path is the fallback. A non-empty path on the logo
                    // model overrides it.
                    String path=AppConfig.clientBasicInfo.getLogo_path();
                    if(!TextUtils.isEmpty(logoModel.getLogo_path()))
                    {
                        path=logoModel.getLogo_path();
                    }
                    logoView.setVisibility(View.VISIBLE);

                    loadLogoImage(path,logoModel.getType());
                    backOptionWidth= (int) getResources().getDimension(R.dimen.top_margin_8);
                }
                else
                {
                    logoView.setVisibility(View.GONE);
                }

                // Only the value "center" changes gravity. Any other position keeps the layout's
                // own gravity, and a null position would throw here.
                if(logoModel.getPosition().equals("center"))
                {
                    customToolbarLayout.setGravity(Gravity.CENTER);
                }
            }




            // MainMenuTypeSeven shows navigation and cart icons in the header. Other main menus
            // show a single search or barcode icon instead.
            if (MainMenuTypeSeven.class.isInstance(this))
            {
                ImageView navigation_view;

                ImageView img_cart_menu;

                // navigation
                 navigation_view = (ImageView) findViewById(R.id.imageView_navigation_view);
                navigation_view.setVisibility(View.VISIBLE);
                navigation_view.setColorFilter(themeColors.getHeaderIconColor());
                navigation_view.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The subclass decides what opening the navigation means. The base hook
                        // does nothing.
                        onNavigationMenuToggled(true);
                    }
                });

                // cart menu
                cartMenuLayout = (RelativeLayout) findViewById(R.id.cart_custom_menu_relativeLayout);
                img_cart_menu = (ImageView) findViewById(R.id.cart_custom_menu_imageView);
                img_cart_menu.setColorFilter(themeColors.getHeaderIconColor());
                cartMenuText = (TextView) findViewById(R.id.cart_custom_menu_textView);
                cartMenuText.setTextColor(themeColors.getHeaderTextColor());
                // Padding is cleared, and the layout is shown and given a click handler that calls
                // the cart hook.
                cartMenuLayout.setPadding(0,0,0,0);
                cartMenuLayout.setVisibility(View.VISIBLE);
                cartMenuLayout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onCartMenuToggled(true);
                    }
                });
                // When both logo and title text show, the logo gets a start margin of
                // top_margin_35. Without a visible logo, the title margin grows instead.
                if(logoView.getVisibility()== View.VISIBLE)
                {
                    if(AppConfig.clientBasicInfo.getHeaderThemeModel().isShowText())
                    {
                        RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)logoView.getLayoutParams();
                        params.setMargins((int) getResources().getDimension(R.dimen.top_margin_35),0,0,0);
                        params.setMarginStart((int) getResources().getDimension(R.dimen.top_margin_35));
                    }

                }
                else
                {
                    backOptionWidth += (int) getResources().getDimension(R.dimen.top_margin_32);
                }

            }
            else
            {
                ImageView searchView=(ImageView) findViewById(R.id.imageView_search_view);
                searchView.setVisibility(View.VISIBLE);
                // The barcode_scanner preference swaps the search icon for the barcode icon.
                // openSearch reads the same flag to pick the screen it opens.
                if (preferences.getBoolean(getString(R.string.barcode_scanner), false))
                {
                    searchView.setImageResource(R.drawable.barcode_search);
                }
                searchView.setColorFilter(themeColors.getHeaderIconColor());
                searchView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        openSearch();
                    }
                });
            }

            // Sets both the plain margins and the start/end margins, so the spacing holds in
            // left-to-right and right-to-left layouts. The end margin is always top_margin_26.
            RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)titleView.getLayoutParams();
            params.setMargins(backOptionWidth,0, (int) getResources().getDimension(R.dimen.top_margin_26),0);
            params.setMarginStart(backOptionWidth);
            params.setMarginEnd((int) getResources().getDimension(R.dimen.top_margin_26));
        }
        // Every screen, main menu or not, routes the toolbar's navigation click to onBackPressed.
        // Toolbar must be non-null here as well.
        toolbar.setNavigationOnClickListener (new View.OnClickListener()
        {
            @Override
            public void onClick (View v)
            {
                onBackPressed();
            }
        });
    }

    /**
     * Empty hook that the header navigation icon calls with true. Subclasses override it to show
     * their menu.
     */
    protected void onNavigationMenuToggled(boolean willShow)
    {
    }

    /**
     * Empty hook that the header cart layout calls with true. Subclasses override it.
     */
    protected void onCartMenuToggled(boolean willShow)
    {
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hide the grid/list toggle
        MenuItem item = menu.findItem(R.id.action_product_grid_list_view);
        // The grid/list item exists only in menus that inflate it, so the null check keeps other
        // screens working.
        if(item != null)
            item.setVisible(false);
        return true;
    }

    /**
     * Non-main screens use the standard toolbar title and hide the custom layout. Main menus blank
     * the toolbar title and show titleView only when the header theme allows text and the title is
     * non-empty. Exceptions, such as null views before setupToolbar has run, are swallowed.
     */
    public void setToolbarTitle(String title)
    {
        try
        {
            if (!isMainMenu)
            {
                toolbar.setTitle(title);
                customToolbarLayout.setVisibility(View.GONE);
            }
            else
            {
                toolbar.setTitle("");
                customToolbarLayout.setVisibility(View.VISIBLE);
                if(AppConfig.clientBasicInfo.getHeaderThemeModel().isShowText())
                {
                    if(!TextUtils.isEmpty(title))
                    {
                        titleView.setText(title);
                        titleView.setVisibility(View.VISIBLE);
                        titleView.setTextColor(themeColors.getHeaderTextColor());
                    }
                    else
                    {
                        titleView.setVisibility(View.GONE);
                    }
                }
                else
                {
                    titleView.setVisibility(View.GONE);
                }
            }
        }
        catch (Exception ignored)
        {
        }
    }

    /**
     * Always uses the custom title view, whatever isMainMenu and the header theme's show-text flag
     * say. Errors are swallowed just as in setToolbarTitle.
     */
    public void setStyledTitle(Spanned title)
    {
        try
        {
            toolbar.setTitle("");
            customToolbarLayout.setVisibility(View.VISIBLE);
            titleView.setText(title);
            titleView.setTextColor(themeColors.getHeaderTextColor());
        }
        catch (Exception ignored)
        {
        }
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu)
    {
        // Main menus return false, so no options menu is shown. Their header icons are built in
        // setupToolbar instead.
        if(isMainMenu)
        {
            return false;
        }

        final MenuItem searchItem;
        getMenuInflater().inflate (R.menu.toolbar_menu, menu);

        searchItem= menu.findItem(R.id.action_search);
        // The cart item uses a custom action view, so its icon and count text are themed by hand
        // rather than through the menu icon.
        View actionView= menu.findItem(R.id.action_cart).getActionView();

        ImageView img_cart_menu = (ImageView) actionView.findViewById(R.id.cart_custom_menu_imageView);
        img_cart_menu.setColorFilter(themeColors.getHeaderIconColor());
        TextView txt_cart_count = (TextView) actionView.findViewById(R.id.cart_custom_menu_textView);
        txt_cart_count.setTextColor(themeColors.getHeaderTextColor());

        if (preferences.getBoolean(getString(R.string.barcode_scanner), false))
        {
            searchItem.setIcon(R.drawable.barcode_search);
        }
        // The icon is wrapped so it can be tinted through the compat API, which also covers older
        // platform versions.
        Drawable d=android.support.v4.graphics.drawable.DrawableCompat.wrap(searchItem.getIcon());
        android.support.v4.graphics.drawable.DrawableCompat.setTint(d, themeColors.getHeaderIconColor());
        searchItem.setIcon(d);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        if (item.getItemId() == R.id.action_search)
        {
            openSearch();

        }
        // Search still falls through to super, and its return value is what the framework
        // receives.
        return super.onOptionsItemSelected(item);
    }

    private void openSearch()
    {
        // Without the barcode_scanner flag, the text search screen always opens.
        if (preferences.getBoolean(getString(R.string.barcode_scanner), false))
        {
            int permissionCheck = android.support.v4.content.PermissionChecker.checkSelfPermission(this,
                    Manifest.permission.CAMERA);

            // Brings the stored camera flag in line with the real permission, but only when the
            // flag already exists. A stored true is turned to false on denial, and a stored false
            // is turned to true on grant. For example, stored false with the permission granted is
            // saved as true, and the scanner opens.
            if (preferences.contains(getString(R.string.has_camera_permission)))
            {
                if (preferences.getBoolean(getString(R.string.has_camera_permission), true))
                {
                    if (permissionCheck == PackageManager.PERMISSION_DENIED)
                    {
                        saveBooleanPreference(getString(R.string.has_camera_permission), false);
                    }
                }
                else
                {
                    if (permissionCheck == PackageManager.PERMISSION_GRANTED)
                    {
                        saveBooleanPreference(getString(R.string.has_camera_permission), true);
                    }
                }
            }

            // With no stored flag the default true applies, so the scanner opens even before the
            // camera permission has been checked.
            if (preferences.getBoolean(getString(R.string.has_camera_permission), true))
            {


                Intent intent = new Intent(this, BarcodeCaptureActivity.class);
                // The scanner is asked for autofocus without the flash.
                intent.putExtra("AutoFocus", true);
                intent.putExtra("UseFlash", false);
                startActivity(intent);


            }
            else
            {
                Intent intent = new Intent(this, SearchProductActivity.class);
                startActivity(intent);
                // Slides the search screen in from the right while the current screen leaves to
                // the left.
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            }
        }
        else
        {
            Intent intent = new Intent(this, SearchProductActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
        }
    }

    /**
     * Builds a Message carrying the request id, bundle and reply Messenger, and sends nothing
     * while serviceConnection is null. If sending fails while serviceMessenger is still null, it
     * restarts the service, installs a new connection that sends this same message once connected,
     * and binds it.
     */
    public void sendMessageToService(int reqId, Bundle b, Messenger msgrObj)
    {
        if (serviceConnection != null)
        {
            final Message message = new Message();
            message.what =reqId;
            message.setData(b);
            message.replyTo =msgrObj;

            try
            {
                serviceMessenger.send(message);
            }
            catch (Exception e)
            {
                // Only the not-yet-connected case leads to a rebind. A failure with a live
                // messenger is just printed.
                if (serviceMessenger == null && serviceConnection != null)
                {
                    startService(new Intent(this, ShopifyService.class));
                    serviceConnection = new ServiceConnection()
                    {
                        @Override
                        public void onServiceConnected(ComponentName className, IBinder service)
                        {
                            // This is called when the connection with the service has been
                            // established, giving us the object we can use to
                            // interact with the service.  We are communicating with the
                            // service using a Messenger, so here we get a client-side
                            // representation of that from the raw IBinder object.
                            serviceMessenger = new Messenger(service);
                            try
                            {
                                // Sends the message that failed earlier, so the request reaches
                                // the service once it is up. A second failure is dropped silently.
                                serviceMessenger.send(message);
                            }
                            catch (Exception e)
                            {
                            }
                        }

                        @Override
                        public void onServiceDisconnected(ComponentName className)
                        {
                            // This is called when the connection with the service has been
                            // unexpectedly disconnected -- that is, its process crashed.
                            serviceMessenger = null;
                            try
                            {
                                // Unbinding here means onDestroy's later unbind of the same
                                // connection throws, and that exception is ignored there.
                                unbindService(serviceConnection);
                                onServiceUnbound(className);
                            }
                            catch (Exception ignored)
                            {

                            }
                        }


                    };
                    // Flag 0 does not create the service on binding, which is why startService
                    // runs first.
                    bindService(new Intent(this, ShopifyService.class), serviceConnection,
                            0);

                }
                e.printStackTrace();
            }
        }
    }

    private void bindShopifyService()
    {
        // The guard makes the call idempotent. Only the first call starts and binds the service.
        if (serviceConnection == null)
        {
            // Started explicitly because the bind below uses flag 0 and would not create the
            // service by itself.
            startService(new Intent(this, ShopifyService.class));
            serviceConnection = new ServiceConnection()
            {
                @Override
                public void onServiceConnected(ComponentName className, IBinder service)
                {
                    // This is called when the connection with the service has been
                    // established, giving us the object we can use to
                    // interact with the service.  We are communicating with the
                    // service using a Messenger, so here we get a client-side
                    // representation of that from the raw IBinder object.
                    serviceMessenger = new Messenger(service);
                    // Called after serviceMessenger is set, so subclasses can send requests from
                    // inside the hook.
                    onServiceBound(className, service);

                }

                @Override
                public void onServiceDisconnected(ComponentName className)
                {
                    // This is called when the connection with the service has been
                    // unexpectedly disconnected -- that is, its process crashed.
                    serviceMessenger = null;
                    try
                    {
                        unbindService(serviceConnection);
                        onServiceUnbound(className);
                    }
                    catch (Exception ignored)
                    {
                    }
                }

            };
            bindService(new Intent(this, ShopifyService.class), serviceConnection,
                    0);
        }
    }

    protected void onServiceBound(ComponentName className, IBinder service)
    {

    }

    protected void onServiceUnbound(ComponentName className)
    {

    }

    void showToast(String msg)
    {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks the service to log out only when a user is logged in and a customer object exists.
     * Otherwise the broadcast is ignored.
     */
    public class LogoutReceiver extends  BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
           try{
               if(Utility.getInstance(getApplicationContext()).IsUserLoggedIn()
                        && SDKUtility.getCustomer() != null)
                    sendLogoutRequest();
               }catch(Exception e){
               new ErrorReporter (ShopifyBaseActivity.this,e,"YOUR_APP_ID","YOUR_API_KEY",getClass().getSimpleName()).execute();;
           }
        }
    }

    /**
     * Copies four string extras into an intent for FreeTrialExpiredActivity and replaces this
     * screen with it. The expired screen itself ignores the broadcast, so it never relaunches
     * itself.
     */
    public class FreeTrialReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent != null)
            {
                if(!FreeTrialExpiredActivity.class.isInstance(ShopifyBaseActivity.this))
                {
                    String msg=intent.getStringExtra(getString(R.string.message));
                    String id_error_msg=intent.getStringExtra(getString(R.string.id_error_msg));
                    String error_code=intent.getStringExtra(getString(R.string.error_code));
                    String preview_code=intent.getStringExtra(getString(R.string.preview_activity_preview_code));
                    Intent i=new Intent(ShopifyBaseActivity.this,FreeTrialExpiredActivity.class);
                    i.putExtra(getString(R.string.message),msg);
                    i.putExtra(getString(R.string.id_error_msg),id_error_msg);
                    i.putExtra(getString(R.string.error_code),error_code);
                    i.putExtra(getString(R.string.preview_activity_preview_code),preview_code);
                    // This screen is finished, so the expired screen replaces it instead of
                    // stacking on top of it.
                    finish();
                    startActivityForResult(i, 101);
                    overridePendingTransition(R.anim.shopify_fade_in, R.anim.shopify_fade_out);
                }

            }
        }
    }

    public boolean isFieldEmpty(EditText et)
    {
        // Whitespace-only input counts as empty. For example, "   " trims to length 0.
        return et.getText().toString().trim().length() == 0;
    }

    public void saveStringPreference(String key, String value)
    {
        // Null or empty keys are skipped without writing. apply commits the change asynchronously.
        if (TextUtils.isEmpty(key))
        {
            return;
        }

        SharedPreferences.Editor ed = preferences.edit();
        ed.putString(key, value);
        ed.apply();
    }

    public void saveBooleanPreference(String key, boolean value)
    {
        // Same rule as for strings: a null or empty key writes nothing.
        if (TextUtils.isEmpty(key))
        {
            return;
        }

        SharedPreferences.Editor ed = preferences.edit();
        ed.putBoolean(key, value);
        ed.apply();
    }


    /**
     * Square logos are resized to applogo_size on both sides and center-cropped, while other types
     * load at their natural size; both arrive through imageTarget. With no path, the launcher icon
     * is drawn with rounded corners instead. A null type throws and is passed to ErrorReporter.
     */
    public void loadLogoImage(String path,String type)
    {
        try
        {
            if (!TextUtils.isEmpty(path))
            {
                if(type.equals(getString(R.string.logo_square)))
                {
                    Picasso.with(this).load(path)
                            .resize((int) getResources().getDimension(R.dimen.applogo_size), (int) getResources().getDimension(R.dimen.applogo_size))
                            .centerCrop().into(imageTarget);
                }
                else
                {
                    Picasso.with(this).load(path)
                            .into(imageTarget);
                }

            }
            else
            {
                // The launcher drawable must be a BitmapDrawable, otherwise the cast fails and the
                // error is reported.
                Bitmap launcherIcon=((BitmapDrawable) getResources().getDrawable(R.drawable.ic_launcher)).getBitmap();
                Bitmap roundIcon=  Bitmap.createBitmap(launcherIcon.getWidth(), launcherIcon.getHeight(), launcherIcon.getConfig());
                Canvas canvas=new Canvas(roundIcon);
                Paint paint=new Paint();
                paint.setAntiAlias(true);

                paint.setShader(new BitmapShader(launcherIcon, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
                // The rounded rectangle spans applogo_size on both sides from the top-left corner,
                // and CLAMP repeats the icon's edge pixels wherever the rectangle goes past the
                // bitmap.
                RectF rectF=new RectF(0,0, getResources().getDimension(R.dimen.applogo_size), getResources().getDimension(R.dimen.applogo_size));
                // The corner radius is 20 pixels on both axes.
                int roundPx=(int)20.0f;
                canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
                logoView.setImageBitmap(roundIcon);
            }
        }
        catch (Exception e)
        {
            new ErrorReporter (this,e,"YOUR_APP_ID","YOUR_API_KEY",getClass().getSimpleName()).execute();;
        }
    }


    /**
     * Kept in a field because Picasso holds only a weak reference to a Target. A local anonymous
     * Target could be garbage-collected before the load finishes.
     */
    private Target imageTarget = new Target()
    {
        @Override
        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from)
        {
            try
            {
                logoView.setImageBitmap(bitmap);

            }
            catch (Exception e)
            {
                new ErrorReporter (ShopifyBaseActivity.this,e,"YOUR_APP_ID","YOUR_API_KEY",getClass().getSimpleName()).execute();;
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable)
        {
            try
            {
                // If the download fails, the launcher icon is drawn with 20-pixel rounded corners
                // instead. Here the rectangle matches the icon's own size.
                Bitmap launcherIcon=((BitmapDrawable) getResources().getDrawable(R.drawable.ic_launcher)).getBitmap();
                Bitmap roundIcon=  Bitmap.createBitmap(launcherIcon.getWidth(), launcherIcon.getHeight(), launcherIcon.getConfig());
                Canvas canvas=new Canvas(roundIcon);
                Paint paint=new Paint();
                paint.setAntiAlias(true);

                paint.setShader(new BitmapShader(launcherIcon, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
                RectF rectF=new RectF(0,0, launcherIcon.getWidth(), launcherIcon.getHeight());
                int roundPx=(int)20.0f;
                canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
                logoView.setImageBitmap(roundIcon);
            }
            catch (Exception e)
            {
                new ErrorReporter (ShopifyBaseActivity.this,e,"YOUR_APP_ID","YOUR_API_KEY",getClass().getSimpleName()).execute();;
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable)
        {

        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The dialog starts non-cancelable and becomes cancelable, with a Cancel button that only
     * dismisses it, when isCancelable is true. OK calls the listener, when one is given, and then
     * dismisses the dialog.
     */
    protected void showConfirmDialog(String message, boolean isCancelable, final DialogClickListener listener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.Ok),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (listener != null)
                        {
                            listener.onPositiveClick();
                        }
                        dialog.dismiss();
                    }
                });

        if (isCancelable)
        {
            builder.setCancelable(true);
            builder.setNegativeButton(getResources().getString(R.string.cancel_btn),
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
        }
        builder.create().show();
    }
}
