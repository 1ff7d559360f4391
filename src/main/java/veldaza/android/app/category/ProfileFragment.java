/*
 * Drives the account screen: the customer's name and email, a login/logout button, links to
 * favourites, orders and addresses, and a push-notification checkbox. Data arrives asynchronously.
 * sendRequest hands a request code and Bundle to the host activity's service along with a
 * Messenger wrapping ProfileHandler. Each reply's what code (8 login status, 48 orders, 49
 * customer details, 23 logout) picks a handler method. The login-status reply enables or greys out
 * the rows, then issues the 49 and 48 requests, so customer details always follow a positive login
 * check. logoutInProgress, shared by the logout dialog and the access-denied checks, keeps a
 * session-expired dialog from opening while a logout dialog is already up.
 */
package veldaza.android.app.category;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.gson.Gson;

import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import io.intercom.android.sdk.Intercom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import veldaza.android.app.R;
import veldaza.android.app.activities.LoginActivity;
import veldaza.android.app.activities.MainActivityContainer;
import veldaza.android.app.activities.MyAddressesActivity;
import veldaza.android.app.activities.ShopifyBaseActivity;
import veldaza.android.app.activities.TrackOrderActivity;
import veldaza.android.app.util.AnalyticsTracker;
import veldaza.android.app.util.LogUtil;
import veldaza.android.app.util.ResultListener;

import org.json.JSONObject;

import privaza.android.baselib.BaseFragment;
import privaza.android.baselib.model.WishListItem;
import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.ErrorReporter;
import privaza.android.baselib.utils.Logger;

/**
 * The host activity must implement ResultListener and extend ShopifyBaseActivity. initComponents
 * and sendRequest cast it to each type, and any other host fails with a ClassCastException.
 */
public class ProfileFragment extends BaseFragment {
    private RelativeLayout addressesLayout, myOrdersLayout, favouritesLayout;
    private TextView userNameView;
    private TextView userEmailView;
    private Button loginButton;
    private View rootView = null;

    private Customer customer;
    private LayoutInflater inflater = null;

    private ResultListener shopCallback;
    private ArrayList<WishListItem> wishList = null;
    private CheckBox notificationCheckBox;
    private AnalyticsTracker analyticsTracker;
    private ProgressDialog progressDialog = null;
    /**
     * True from the moment a logout dialog is built until its OK, Cancel or cancel path clears it.
     * The access-denied branches read it so a second session-expired dialog is not stacked on an
     * open one.
     */
    private boolean logoutInProgress = false;
    private boolean dialogEnabled = true;
    /**
     * Reply channel passed with every request. It is created in initComponents, so requests made
     * before that would carry null.
     */
    private Messenger messenger;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtil.log("ProPg-onCreateView");
        this.inflater = inflater;
        // With a null parent, the layout_* attributes on the layout's root element are not
        // applied.
        rootView = inflater.inflate(R.layout.fragment_profile_35, null);
        initComponents();
        notificationCheckBox = (CheckBox) rootView.findViewById(R.id.checkbox_notification);
        analyticsTracker = AnalyticsTracker.getInstance(activity);
        // The stored state is read with notificationSetting(false, false) before the listener is
        // attached, so this initial setChecked neither writes the setting back nor pushes a
        // profile update.
        notificationCheckBox.setChecked(dataManager.notificationSetting(false, false));
        notificationCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Every user toggle is saved through notificationSetting with true and the new
                // state, then mirrored to the analytics profile.
                dataManager.notificationSetting(true, isChecked);
                updateClevertapProfile(isChecked);
            }
        });
        return rootView;
    }

    /**
     * Builds a profile map from the stored customer and sends it to the CleverTap instance from
     * CartManager. Email and SMS flags are always true; only the push flag follows the checkbox.
     * Any exception is reported through ErrorReporter instead of being thrown, so the checkbox
     * change and saved setting stand even if this update fails.
     */
    private void updateClevertapProfile(boolean isChecked) {
        try {
            CleverTapAPI clevertap = CartManager.getCleverTap(activity);
            // The instance is fetched before the static getCustomer call; its return value is not
            // used.
            SDKUtility.getInstance(activity);
            Customer customer = SDKUtility.getCustomer();

            HashMap<String, Object> profileUpdate = new HashMap<>();

            profileUpdate.put("Name", customer.firstName + " " + customer.lastName);
            profileUpdate.put("Email", customer.email);
            profileUpdate.put("Identity", customer.id);
            profileUpdate.put("MSG-email", true);
            profileUpdate.put("MSG-push", isChecked);
            profileUpdate.put("MSG-sms", true);

            clevertap.b(profileUpdate);

            Logger.log("ProPg-", "Analytics : Clevertap");
            // Logging runs after the map has already been handed off, so an exception here (for
            // example from a null value's toString) is reported but does not stop the update.
            for (Map.Entry<String, Object> entry : profileUpdate.entrySet()) {
                Logger.log("ProPg-", entry.getKey() + " : " + entry.getValue().toString());
            }
        } catch (Exception e) {
            new ErrorReporter(activity, e, "YOUR_APP_ID", "YOUR_ACCESS_KEY", getContext().getClass().getSimpleName()).execute();
        }
    }

    /**
     * Must run after rootView is inflated because every view lookup goes through it. It ends by
     * calling refreshData, which needs the messenger created a few lines earlier.
     */
    private void initComponents() {
        LogUtil.log("ProPg-initComponents");
        progressDialog = new ProgressDialog(getActivity());
        // Non-cancelable, so the user cannot dismiss the wait dialog while a logout request is in
        // flight. Only handleLogoutResult dismisses it.
        progressDialog.setCancelable(false);
        // Activity and service connection
        shopCallback = (ResultListener) this.activity;
        this.messenger = new Messenger(new ProfileHandler());

        //layouts
        addressesLayout = (RelativeLayout) rootView.findViewById(R.id.profile_35_address_relativeLayout);
        myOrdersLayout = (RelativeLayout) rootView.findViewById(R.id.profile_35_my_order_relativeLayout);
        favouritesLayout = (RelativeLayout) rootView.findViewById(R.id.profile_35_fav_relativeLayout);

        userNameView = (TextView) rootView.findViewById(R.id.profile_35_user_name);
        userEmailView = (TextView) rootView.findViewById(R.id.profile_35_user_email);
        loginButton = (Button) rootView.findViewById(R.id.profile_35_login_button);
        /*
         * Login button
         */
        loginButton.setOnClickListener(new View.OnClickListener() {
            // Start the login Activity
            @Override
            public void onClick(View v) {
                // The button's text alone decides between login and logout. handleLoginStatus,
                // handleLogoutResult and onActivityResult keep that text in step with the session.
                if (loginButton.getText().toString().equals(getString(R.string.login))) {
                    LogUtil.log("ProPg-btn_myprofile_login-setOnClickListener");
                    // User not login. Start login activity
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("isFromPlaceOrder", true);
                    intent.putExtra(activity.getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_my_profile));
                    intent.putExtra("is_guest_login", false);

                    // Started from the fragment, so the result comes back to this fragment's
                    // onActivityResult, where request code 201 is matched.
                    startActivityForResult(intent, 201);
                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                } else {
                    LogUtil.log("ProPg-relativelayout_logout-setOnClickListener");
                    // User is login. Do logout
                    showLogoutDialog(getString(R.string.dialog_logout_message), true);
                }
            }
        });

        /*
         * Favourites layout
         */
        favouritesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    LogUtil.log("ProPg-favRelativeLayout-setOnClickListener");
                    /***
                     * start activity
                     */
                    JSONObject featureDetails = new JSONObject();
                    // The favourites screen is opened inside MainActivityContainer, described by a
                    // JSON string with the feature name and the container id sent as the string
                    // "6".
                    featureDetails.put("feature_name", activity.getString(R.string.label_favorite));
                    featureDetails.put("container_id", "6");
                    Intent intent = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
                    intent.putExtra("feature_details", featureDetails.toString());
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    // Also tells the host activity, through the ResultListener callback, to switch
                    // to the favourites tab.
                    shopCallback.loadLogoImage(getResources().getString(R.string.config_shop_profile), "change_tab_to_favourite");

                    // Each of the three row clicks records an analytics view with its own
                    // source-screen value.
                    trackScreenView(activity.getString(R.string.tag_source_screen_favorites));
                } catch (Exception e) {
                    new ErrorReporter(activity, e, "YOUR_APP_ID", "YOUR_ACCESS_KEY", getContext().getClass().getSimpleName()).execute();
                }
            }
        });

        /*
         * MyOrder Layout
         */
        myOrdersLayout.setOnClickListener(new View.OnClickListener() {
            // Start the MyOrder Activity
            @Override
            public void onClick(View v) {
                LogUtil.log("ProPg-myOrderRelativeLayout-setOnClickListener");
                // This row and the addresses row are disabled and dimmed while logged out, so
                // these listeners only fire after a positive login-status reply.
                Intent intent = new Intent(getActivity(), TrackOrderActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                trackScreenView(activity.getString(R.string.tag_source_screen_orders));
            }
        });

        /*
         * Address Layout
         */
        addressesLayout.setOnClickListener(new View.OnClickListener() {
            // Start the MyAddresses Activity
            @Override
            public void onClick(View v) {
                LogUtil.log("ProPg-myAddressRelativeLayout-setOnClickListener");
                Intent intent = new Intent(getActivity(), MyAddressesActivity.class);
                // The extra uses the same string as both key and value.
                intent.putExtra(getString(R.string.favorite), getString(R.string.favorite));
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                trackScreenView(getString(R.string.tag_source_screen_addresses));
            }
        });

        // Request data on start
        refreshData();
    }

    /*
     * Tracking screen view
     */
    private void trackScreenView(String source_screen) {
        // Sends one analytics event whose options always name the profile feature and the
        // view-more action. Only the source-screen parameter changes between callers.
        try {
            JSONObject analyticsOptions = new JSONObject();
            analyticsOptions.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_my_profile));
            analyticsOptions.put(getString(R.string.tag_analytics_action), getString(R.string.action_view_more));

            HashMap<String, Object> params = new HashMap<>();
            params.put(getString(R.string.tag_analytics_macro_source_screen), source_screen);
            dataManager.sendAnalyticsEvents(params, analyticsOptions);
        } catch (Exception e) {
            new ErrorReporter(activity, e, "YOUR_APP_ID", "YOUR_ACCESS_KEY", this.getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            LogUtil.log("ProPg-onActivityResult-requestCode-" + requestCode);
            // Only the login request (201) is handled. resultCode is not checked: a result counts
            // as a successful login only when its "login" int extra equals 10. A missing extra
            // defaults to 0 and is ignored, as is null data.
            switch (requestCode) {
                case 201:
                    if (data != null) {
                        if (data.getIntExtra("login", 0) == 10) {
                            loginButton.setText(getString(R.string.logout));
                            // Sets the button text at once, then re-runs both startup requests so
                            // the rows, name and email are refreshed from the service.
                            refreshData();
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            new ErrorReporter(activity, e, "YOUR_APP_ID", "YOUR_ACCESS_KEY", this.getClass().getSimpleName()).execute();
        }
    }

    /*
     * Show logout dialog
     */
    private void showLogoutDialog(String message, boolean is_manual_logout) {
        // Set before the dialog is shown. Passing false (session expired) leaves only the OK
        // button and keeps the dialog non-cancelable, so the user must log out. Passing true
        // re-enables cancel and adds a Cancel button.
        logoutInProgress = true;
        AlertDialog.Builder logoutDialog = new AlertDialog.Builder(activity);
        logoutDialog.setMessage(message);
        logoutDialog.setCancelable(false);
        logoutDialog.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clicks that arrive after the fragment is detached are ignored, because getString
                // and getResources need an attached fragment. In that case logoutInProgress stays
                // true.
                if (isAdded()) {
                    logoutInProgress = false;
                    LogUtil.log("ProPg-logout-setOnClickListener");
                    progressDialog.setMessage(getResources().getString(R.string.please_wait));
                    progressDialog.show();
                    Bundle bundle = new Bundle();
                    bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_value_my_profile));
                    // Logout is request 23. Its reply goes to handleLogoutResult, which dismisses
                    // the progress dialog shown just above.
                    sendRequest(23, bundle);
                    dialog.dismiss();
                }
            }
        });
        if (is_manual_logout) {
            logoutDialog.setCancelable(true);
            logoutDialog.setNegativeButton(getResources().getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    logoutInProgress = false;
                    dialog.dismiss();
                }
            });
            logoutDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Back-press or outside-touch cancel is only possible in the manual variant,
                    // and it must also clear the flag.
                    logoutInProgress = false;
                }
            });
        }
        logoutDialog.create().show();
    }

    /**
     * Handles the logout reply.
     */
    private void handleLogoutResult(Message msg) {
        /* Check for service response */
        try {
            Bundle data = msg.getData();
            Boolean status = data.getBoolean("REQUEST_STATUS");

            // The wait dialog is dismissed whatever the status. On failure the profile UI is left
            // as it was.
            progressDialog.dismiss();
            if (status) {
                // On success the toolbar is rebuilt first. A reply without the login flag is
                // treated as logged out, since login starts as false.
                shopCallback.setupToolbar();
                boolean login = false;

                if (data.containsKey(getString(R.string.is_user_loged_in))) {
                    login = data.getBoolean(getString(R.string.is_user_loged_in));
                }

                if (!login) {

                    Boolean is_preview_app = AppConfig.clientBasicInfo.is_preview_app();

                    // Preview apps skip Intercom. Otherwise the Intercom session is ended and
                    // replaced with an unidentified user.
                    if (!is_preview_app){
                        Intercom.client().logout();
                        Intercom.client().registerUnidentifiedUser();
                    }
                    loginButton.setVisibility(View.VISIBLE);
                    loginButton.setText(getString(R.string.login));
                    myOrdersLayout.setAlpha((float) 0.3);
                    myOrdersLayout.setEnabled(false);
                    myOrdersLayout.setClickable(false);
                    addressesLayout.setAlpha((float) 0.3);
                    addressesLayout.setEnabled(false);
                    addressesLayout.setClickable(false);
                    userEmailView.setVisibility(View.VISIBLE);
                    userEmailView.setText(getString(R.string.myprofile_login));
                    userNameView.setText("");

                } else {
                    loginButton.setText(getString(R.string.logout));
                }
            }
        } catch (Exception e) {
            // Errors are reported only while attached, because the reporter's arguments depend on
            // the fragment's activity.
            if (isAdded()) {
                new ErrorReporter(activity, e, "YOUR_APP_ID", "YOUR_ACCESS_KEY", this.getClass().getSimpleName()).execute();
            }
        }
    }


    /**
     * Issues two requests: 8 for login status and 10 for the wish list, sending the current
     * wishList field as the list extra. ProfileHandler has no case for 10, so that reply is
     * dropped here. The 8 reply drives the rest of the loading.
     */
    public void refreshData() {
        // login status request
        Bundle b = new Bundle();
        b.putString("TAG", getString(R.string.is_user_loged_in));
        sendRequest(8, b);
        //favorite tag
        Bundle wishListData = new Bundle();
        wishListData.putString("TAG", getString(R.string.list));
        wishListData.putParcelableArrayList(getString(R.string.wish_list), wishList);
        sendRequest(10, wishListData);

    }

    @Override
    public void onResume() {
        LogUtil.log("ProPg-onResume");
        super.onResume();
    }

    @SuppressLint("HandlerLeak")
    private class ProfileHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Unknown codes, including the wish-list reply (10), fall through to default and are
            // ignored.
            switch (msg.what) {
                // Login Status response
                case 8:
                    handleLoginStatus(msg);
                    break;


                case 48:
                    handleOrderList(msg);
                    break;
                /** logout Status response*/
                case 23:
                    handleLogoutResult(msg);
                    break;
                case 49: {
                    handleCustomerDetails(msg);
                }
                break;

                default:
                    break;
            }
        }
    }

    private void handleCustomerDetails(Message msg) {
        // Handles the customer-details reply. Name display works like this: first "Ana" and last
        // "Lee" gives "Ana Lee"; "Ana" with an empty last name gives "Ana"; an empty first name
        // with "Lee" gives "Lee". If both are empty, the previous text stays. An empty email hides
        // the email view instead.
        Bundle customerData = msg.getData();
        boolean status = customerData.getBoolean("REQUEST_STATUS");
        if (isAdded()) {
            if (status) {
                // Details are read only when the reply carries a TAG and a non-null customer
                // string. The parsed object is kept in the customer field, unlike the local copy
                // in handleLoginStatus.
                if (customerData.containsKey("TAG")) {
                    Gson gson = new Gson();
                    String customerString = customerData.getString(getString(R.string.customer_details));
                    if (customerString != null) {
                        customer = gson.fromJson(customerString, Customer.class);
                        if (!TextUtils.isEmpty(customer.firstName))
                            userNameView.setText(customer.firstName);
                        if (!TextUtils.isEmpty(customer.lastName))
                            if (!TextUtils.isEmpty(customer.firstName))
                                userNameView.setText(customer.firstName + " " + customer.lastName);
                            else
                                userNameView.setText(customer.lastName);
                        if (!TextUtils.isEmpty(customer.email))
                            userEmailView.setText(customer.email);
                        else
                            userEmailView.setVisibility(View.GONE);
                    }
                }
            } else {
                // A failed reply whose message equals the access-denied tag, ignoring case, means
                // the session expired. The non-cancelable logout dialog is shown unless one is
                // already open.
                String message = customerData.getString(getString(R.string.message));
                if (!TextUtils.isEmpty(message)) {
                    if (message.equalsIgnoreCase(getString(R.string.tag_access_denied)) && !logoutInProgress) {
                        showLogoutDialog(getString(R.string.session_expire), false);
                    }
                }
            }
        }
    }

    private void handleOrderList(Message msg) {
        // The order list is fetched but nothing is drawn from it. In practice, the reply's only
        // effect is the access-denied check below, which can trigger the session-expired logout.
        try {
            Bundle data = msg.getData();
            boolean status = data.getBoolean("REQUEST_STATUS");
            if (isAdded()) {
                if (status) {
                    if (data.containsKey("TAG")) {
                        ArrayList<?> orderhistoryList = (ArrayList<?>) data.getSerializable(getResources().getString(R.string.order_history));
                        if (orderhistoryList != null) {
                            // Orders are not displayed on this screen
                        }

                    }
                }else {
                    String message = data.getString(getString(R.string.message));
                    if (!TextUtils.isEmpty(message)) {
                        if (message.equalsIgnoreCase(getString(R.string.tag_access_denied)) && !logoutInProgress) {
                            showLogoutDialog(getString(R.string.session_expire), false);
                        }
                    }
                }
            }

        } catch (Exception e) {
            if (isAdded()) {
                new ErrorReporter(getActivity(), e,"YOUR_APP_ID","YOUR_ACCESS_KEY",this.getClass().getSimpleName()).execute();
            }
        }
    }

    private void handleLoginStatus(Message msg) {
        // Acts only on replies whose TAG matches the login-status tag. REQUEST_STATUS is read but
        // does not affect the branch. Only the is_user_loged_in boolean decides whether the rows
        // are enabled or greyed out.
        try {
            Bundle loginStatusData = msg.getData();
            boolean loginStatus = loginStatusData.getBoolean("REQUEST_STATUS");
            if (loginStatusData.containsKey("TAG")) {
                if (loginStatusData.getString("TAG").equalsIgnoreCase(getString(R.string.is_user_loged_in))) {
                    if (loginStatusData.getBoolean(getString(R.string.is_user_loged_in))) {
                        //enable after login
                        myOrdersLayout.setAlpha((float) 1.0);
                        myOrdersLayout.setEnabled(true);
                        myOrdersLayout.setClickable(true);

                        addressesLayout.setAlpha((float) 1.0);
                        addressesLayout.setEnabled(true);
                        addressesLayout.setClickable(true);

                        loginButton.setText(getString(R.string.logout));

                        Utility utility = Utility.getInstance(getContext());

                        // The cached customer JSON fills the name and email at once. An empty
                        // default means nothing is cached, and the views keep their current text
                        // until the 49 reply arrives.
                        String customerDetailsStr = getActivity().getSharedPreferences("user_new_basic_details", Context.MODE_PRIVATE).getString("CUSTOMERNEWOBJECT", "");
                        if (!TextUtils.isEmpty(customerDetailsStr)) {
                            Gson gson = new Gson();
                            Customer customer = gson.fromJson(customerDetailsStr, Customer.class);
                            if (!TextUtils.isEmpty(customer.firstName))
                                userNameView.setText(customer.firstName);
                            if (!TextUtils.isEmpty(customer.lastName)){
                                if (!TextUtils.isEmpty(customer.firstName))
                                    userNameView.setText(customer.firstName+" "+customer.lastName);
                                else
                                    userNameView.setText(customer.lastName);
                            }
                            if (!TextUtils.isEmpty(customer.email))
                                userEmailView.setText(customer.email);
                            else
                                userEmailView.setVisibility(View.GONE);
                        }

                        Bundle data = new Bundle();
                        data.putString("TAG", getString(R.string.customer_details));

                        // Customer details are requested only after login is confirmed, and their
                        // reply overwrites the cached values shown above. The order request
                        // follows for the access check.
                        sendRequest(49, data);

                        Bundle orderData = new Bundle();
                        orderData.putString("TAG", getString(R.string.order_list));
                        sendRequest(48, orderData);

                    } else {
                        //disable + Login Profile UI
                        myOrdersLayout.setAlpha((float) 0.3);
                        myOrdersLayout.setEnabled(false);
                        myOrdersLayout.setClickable(false);

                        addressesLayout.setAlpha((float) 0.3);
                        addressesLayout.setEnabled(false);
                        addressesLayout.setClickable(false);
                        userEmailView.setVisibility(View.VISIBLE);
                        userEmailView.setText(getString(R.string.myprofile_login));
                        loginButton.setVisibility(View.VISIBLE);

                    }
                }
            }
        } catch (Exception e) {
            // Any failure while updating the views is reported rather than thrown out of the
            // handler.
            new ErrorReporter(activity, e, "YOUR_APP_ID","YOUR_ACCESS_KEY",this.getClass().getSimpleName()).execute();
        }
    }

    public void sendRequest(int reqType, Bundle data) {
        // When the fragment is detached, getActivity is null and the request is silently dropped,
        // so late replies never try to reach a detached view. The messenger goes along as the
        // reply-to channel.
        if (getActivity() != null) {
            ((ShopifyBaseActivity) getActivity()).sendMessageToService(reqType, data, messenger);
        }
    }
}
