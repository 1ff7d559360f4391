/*
 * Hosts one feature fragment, chosen by a container id in the launch intent's feature JSON.
 * onCreate only stores the intent extras: the buy-now flag, payment model, amount and order id.
 * Once the base activity's service is bound, onServiceBound parses "feature_details" and gets a
 * fragment from createFragment. It passes that fragment to loadFragment, which puts the stored
 * extras into the fragment's arguments and adds it to the frame. createFragment also saves the
 * container id in a field, and onPrepareOptionsMenu reads that field to decide which menu items
 * show. currentFragment lets onResume refresh the cart, profile or orders screen when the user
 * returns.
 */
package veldaza.android.app.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;

import veldaza.android.app.R;
import veldaza.android.app.category.CartFragment;
import veldaza.android.app.category.CartLayoutTwoFragment;
import veldaza.android.app.category.CategoryFragment;
import veldaza.android.app.category.HomeFragment;
import veldaza.android.app.category.OrdersFragment;
import veldaza.android.app.category.ProductListFragment;
import veldaza.android.app.category.ProfileFragment;
import veldaza.android.app.category.ProfileFragment2;
import veldaza.android.app.util.AppConfigManager;
import veldaza.android.app.util.ResultListener;

import org.json.JSONObject;

import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.utils.ErrorReporter;
import privaza.android.baselib.utils.Logger;
import privaza.android.ui.AccountFragment;

public class MainActivityContainer extends ShopifyBaseActivity implements
        View.OnClickListener, ResultListener {

    /**
     * Set in loadFragment from getSupportFragmentManager, so it is null until a fragment has been
     * loaded.
     */
    protected FragmentManager fragmentManager;
    private AppConfigManager appConfig;

    /**
     * Holds the fragment added by the most recent successful loadFragment call. onResume checks
     * its concrete type to pick which refresh method to call.
     */
    private Fragment currentFragment;

    /**
     * Read in onCreate from the "payment_amount" float extra, or 0 when that extra is absent. It
     * goes into the fragment arguments and into the cart intent built from the menu.
     */
    private float paymentAmount;
    private String orderId;
    /**
     * Empty until createFragment stores an id. While it is empty, onPrepareOptionsMenu skips its
     * whole switch.
     */
    private String containerId = "";
    private boolean isFromBuyNow = false;

    /**
     * Stays null when the intent carries no payment model extra, and that null is then placed in
     * the fragment arguments.
     */
    private PaymentOptionsModel paymentModel;

    /**
     * Reads the launch intent and nothing more. Building the fragment waits for onServiceBound.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_container);
        Intent i = getIntent();

        if (i != null
                && i.hasExtra(getString(R.string.tag_is_from_buy_now))) {
            isFromBuyNow = i
                    .getBooleanExtra(getString(R.string.tag_is_from_buy_now),
                            false);
        }
        Logger.log(
                "is_from_buy_now",
                getClass().getSimpleName() + " "
                        + String.valueOf(isFromBuyNow));

        if (i != null
                && i.hasExtra(getString(R.string.tag_payment_model))) {
            paymentModel = (PaymentOptionsModel) i
                    .getParcelableExtra(getString(R.string.tag_payment_model));
            Logger.log("payment_model", "Mode " + paymentModel.getName());
        } else {
            Logger.log("payment_model", "Mode Not Received");
        }

        appConfig = AppConfigManager.getInstance();
        paymentAmount = getIntent().getFloatExtra("payment_amount", 0);
        // An intent without "orderId" leaves this null, and the null is passed on unchanged in the
        // fragment arguments.
        orderId = getIntent().getStringExtra("orderId");
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void setupToolbar() {
    }

    /**
     * Sets arguments on the fragment, adds it to R.id.main_frame_container and sets the title from
     * "feature_name". A null fragment is only logged. Any exception goes to ErrorReporter. The
     * commit happens before the title key is read, so a feature object without "feature_name"
     * still leaves the fragment added, but with no title set.
     */
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void loadFragment(Fragment fragment,
            JSONObject featureObject, Bundle savedInstanceState) {

        try {

            if (fragment != null) {

                // Example: containerId "CONTAINER_CATEGORY" with a non-null saved bundle uses that
                // saved bundle itself as the arguments. containerId "2" always gets a fresh
                // bundle, even when saved state exists.
                Bundle args = new Bundle();

                // only the category container reuses the saved arguments
                if (savedInstanceState == null
                        || !(containerId
                                .equals("CONTAINER_CATEGORY"))) {

                    args.putString("app_details", appConfig
                            .buildAppInfo(MainActivityContainer.this).toString());
                    args.putString("feature_details",
                            featureObject.toString());
                    args.putFloat("payment_amount",
                            paymentAmount);
                    args.putString("orderId", orderId);

                    // Fragments started from this activity always get "secondary" as the cart
                    // type.
                    args.putString("typeOfCart", "secondary");
                    args.putBoolean(getString(R.string.tag_is_from_buy_now),
                            isFromBuyNow);
                    args.putParcelable(
                            getString(R.string.tag_payment_model),
                            paymentModel);
                } else {
                    args = savedInstanceState;
                }

                fragmentManager = getSupportFragmentManager();

                /* Transaction starts here */

                fragment.setArguments(args);
                FragmentTransaction transaction = fragmentManager
                        .beginTransaction();
                // This is add rather than replace, with an empty tag, so each call stacks another
                // fragment in the same frame.
                transaction.add(R.id.main_frame_container, fragment,
                        "");
                transaction.commit();
                /* Transaction ends here */

                String featureTitle = featureObject.getString("feature_name");
                // org.json's getString returns a JSON null as the text "null", so that text is
                // treated like an empty title and clears it.
                if (!TextUtils.isEmpty(featureTitle)
                        && !featureTitle.equals("null")) {
                    setStyledTitle(Html.fromHtml(featureTitle));
                } else {
                    setTitle("");
                }

                // Set only after the commit succeeded, so onResume refreshes only a fragment that
                // was actually added.
                currentFragment = fragment;

            } else {
                Logger.log("MainMenuTypeThree",
                        "Error in creating fragment");
            }

        } catch (Exception e) {
            new ErrorReporter(this, e, "YOUR_APP_ID",
                    "YOUR_APP_SECRET", getClass().getSimpleName()).execute();
        }

    }

    @Override
    public void loadLogoImage(String path, String type) {

    }

    /**
     * Builds the first fragment once the base class has bound its service. The intent must carry a
     * "feature_details" JSON string with a "container_id" key. If the extras are missing or the
     * key is absent, the exception is reported and no fragment is shown.
     */
    @Override
    protected void onServiceBound(ComponentName name, IBinder serviceBinder) {
        Intent intent;

        try {

            intent = getIntent();

            if (intent != null) {

                Bundle bundle = intent.getExtras();
                String featureDetails = bundle.getString("feature_details");
                JSONObject featureObject = new JSONObject(featureDetails);
                // This local shadows the containerId field. The field itself is set only inside
                // createFragment.
                String containerId = featureObject
                        .getString("container_id");

                // A "TAG" bundle extra, when present, is passed to loadFragment as saved state.
                // Without it, loadFragment always builds fresh arguments.
                Bundle savedInstanceState = null;

                if (intent.hasExtra("TAG")) {
                    // saved instance state
                    savedInstanceState = intent.getBundleExtra("TAG");
                }

                // load the fragment that belongs to the container id
                Fragment fragment = createFragment(containerId);
                loadFragment(fragment, featureObject,
                        savedInstanceState);
            }
        } catch (Exception e) {
            new ErrorReporter(this, e, "YOUR_APP_ID",
                    "YOUR_APP_SECRET", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Maps an id to a new fragment and, as a side effect, stores the id in containerId, which
     * onPrepareOptionsMenu depends on. An unknown id returns null, which loadFragment logs. A null
     * id makes the String switch throw, and onServiceBound's catch reports it.
     */
    private Fragment createFragment(String id) {
        Fragment fragment = null;
        Logger.log("appdebug", "container_id " + id);
        containerId = id;

        switch (containerId) {

            case "1":
                fragment = new ProductListFragment();
                break;

            // layoutId starts empty, so a failed feature lookup falls through to CartFragment in
            // the finally block. Only an exact match with layout_id_cart_2 gives
            // CartLayoutTwoFragment.
            case "2":
                // choose the cart fragment by the configured layout
                String layoutId = "";
                try {

                    JSONObject featureConfig = appHelper
                            .getFeatureById(getString(R.string.config_shop_cart));
                    layoutId = featureConfig.getString("layout_id");

                } catch (Exception ex) {
                    // fall back to the default layout
                } finally {

                    if (layoutId
                            .equals(getString(R.string.layout_id_cart_2)))
                        fragment = new CartLayoutTwoFragment();
                    else
                        fragment = new CartFragment();
                }
                break;

            // Reuses the layoutId variable from the cart case. A match with layout_id_profile_2
            // yields ProfileFragment; anything else, including a failed lookup, yields
            // ProfileFragment2.
            case "5":
                // choose the profile fragment by the configured layout
                layoutId = "";
                try {

                    JSONObject featureConfig = appHelper
                            .getFeatureById(getString(R.string.config_shop_profile));
                    layoutId = featureConfig.getString("layout_id");

                } catch (Exception ex) {
                    // fall back to the default layout
                } finally {

                    if (layoutId
                            .equals(getString(R.string.layout_id_profile_2)))
                        fragment = new ProfileFragment();
                    else
                        fragment = new ProfileFragment2();
                }
                break;

            case "6":
                fragment = new OrdersFragment();
                break;

            case "3":
                fragment = new HomeFragment();
                break;

            case "4":
                // Asks for the menu to be prepared again, so the "4" branch of
                // onPrepareOptionsMenu runs with the new containerId.
                invalidateOptionsMenu();
                fragment = new AccountFragment();
                break;

            case "CONTAINER_CATEGORY":
                fragment = new CategoryFragment();
                break;
        }
        return fragment;
    }

    /**
     * Ids "2", "5", "6" and CONTAINER_CATEGORY hide the grid/list toggle. Ids "1", "3" and unknown
     * ids leave the menu untouched. Id "4" shows the cart item and wires its action view.
     * Returning true keeps the menu displayed.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (!TextUtils.isEmpty(containerId)) {
            switch (containerId) {
                case "2":
                    menu.findItem(R.id.action_product_grid_list_view)
                            .setVisible(false);
                    break;

                case "CONTAINER_CATEGORY":
                    menu.findItem(R.id.action_product_grid_list_view)
                            .setVisible(false);
                    break;

                case "4":
                    try {
                        menu.findItem(R.id.action_cart).setVisible(true);
                        menu.findItem(R.id.action_product_grid_list_view)
                                .setVisible(false);
                        // The cart item's action view gets its own listener, set again each time
                        // the menu is prepared. A tap opens a new container activity for the cart
                        // and carries the current payment amount. Failures while building that
                        // intent are ignored.
                        menu.findItem(R.id.action_cart).getActionView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    JSONObject featureDetails = new JSONObject();
                                    featureDetails.put("feature_name", appHelper
                                            .getFeatureName(getString(R.string.config_shop_cart)));
                                    // "2" selects the cart case of createFragment in the newly
                                    // started activity.
                                    featureDetails.put("container_id", "2");
                                    Intent i = new Intent(getApplicationContext(), MainActivityContainer.class);
                                    i.putExtra("feature_details",
                                            featureDetails.toString());
                                    i.putExtra("payment_amount",
                                            paymentAmount);
                                    startActivity(i);
                                } catch (Exception e) {

                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case "6":
                    menu.findItem(R.id.action_product_grid_list_view)
                            .setVisible(false);
                    break;

                case "5":
                    menu.findItem(R.id.action_product_grid_list_view)
                            .setVisible(false);
                    break;
            }
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // The result is set before super, because super finishes the activity and the result has
        // to be in place first.
        setResult(RESULT_OK, new Intent());
        super.onBackPressed();
        // Called after super so the slide applies to this closing transition.
        overridePendingTransition(R.anim.shopify_left_in,
                R.anim.shopify_right_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Only a CartFragment is refreshed and gets the forward slide animation. Other fragment types,
     * and any exception, are ignored.
     */
    public void finishFragment(Fragment fragment) {
        try {
            if (fragment instanceof CartFragment) {
                ((CartFragment) fragment).refresh();
                overridePendingTransition(R.anim.shopify_right_in,
                        R.anim.shopify_left_out);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * On every resume, the type of currentFragment selects the refresh call; ProfileFragment uses
     * refreshData instead of refresh. Nothing happens while no fragment has been loaded.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {

            if (currentFragment != null) {

                if (currentFragment instanceof CartFragment) {
                    ((CartFragment) currentFragment).refresh();
                } else if (currentFragment instanceof CartLayoutTwoFragment) {
                    ((CartLayoutTwoFragment) currentFragment)
                            .refresh();
                } else if (currentFragment instanceof ProfileFragment2) {
                    ((ProfileFragment2) currentFragment).refresh();
                } else if (currentFragment instanceof ProfileFragment) {
                    ((ProfileFragment) currentFragment).refreshData();
                } else if (currentFragment instanceof OrdersFragment) {
                    ((OrdersFragment) currentFragment).refresh();
                }

            }

        } catch (Exception ex) {
            new ErrorReporter(this, ex, "YOUR_APP_ID",
                    "YOUR_APP_SECRET", getClass().getSimpleName()).execute();
        }
    }

}
