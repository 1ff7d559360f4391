/*
 * Builds the tabbed main menu once the activity's service is bound. onCreate only inflates the
 * layout and finds the pager and the More container. onServiceBound splits the tabs, fills the
 * pager and the tab bar, and opens a notification's feature. Tab clicks go through selectTab,
 * which either shows the More list or hides it and moves the pager to the chosen page.
 */
package veldaza.android.app;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.utils.ErrorReporter;
import veldaza.android.app.activities.ShopifyBaseActivity;
import veldaza.android.app.adapters.FeatureFragmentAdapter;
import veldaza.android.app.category.TopMoreTabsFragment;
import veldaza.android.app.util.ResultListener;

/**
 * The tabbed main menu (menu types 3 and 9): the first four tabs page their features through
 * FeatureFragmentAdapter; a "More" tab lists the tabs past the fourth in TopMoreTabsFragment.
 */
public class MainMenuTypeThree extends ShopifyBaseActivity implements ResultListener {

    public static boolean shouldRefresh = false;
    public static boolean isLaunchedFromNotification = false;

    /**
     * Tabs past this count are not paged; they are reached through the More tab.
     */
    private static final int TAB_LIMIT = 4;
    private ViewPager pager;
    private View moreContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_menu_type_3);
        pager = (ViewPager) findViewById(R.id.main_menu_3_pager);
        moreContainer = findViewById(R.id.main_menu_3_more_container);
    }

    @Override
    protected void onServiceBound(ComponentName name, IBinder service) {
        try {
            JSONArray tabs = appHelper.getTabs();
            JSONArray paged = new JSONArray();
            // Example: seven tabs put indices 0 to 3 in the pager and add a fifth tab, More. Three
            // tabs give three pages and no More tab.
            for (int i = 0; i < tabs.length() && i < TAB_LIMIT; i++) {
                paged.put(tabs.getJSONObject(i));
            }
            pager.setAdapter(new FeatureFragmentAdapter(getSupportFragmentManager(), this, paged));
            LinearLayout tabBar = (LinearLayout) findViewById(R.id.main_menu_3_tabs);
            for (int i = 0; i < paged.length(); i++) {
                // Html.fromHtml turns markup or entities in the feature name into styled text. The
                // index i is the pager position that the tab selects.
                addTab(tabBar, Html.fromHtml(paged.getJSONObject(i).getString("feature_name")), i);
            }
            if (tabs.length() > TAB_LIMIT) {
                // -1 tells selectTab to show the More list rather than a page.
                addTab(tabBar, getString(R.string.more_tab), -1);
            }
            // A notification's feature opens on its tab.
            if (getIntent().hasExtra("feature_json")) {
                // Only tabs in the pager are matched, so a feature past the fourth tab selects
                // nothing here. A payload without app_feature_id throws and goes to the catch.
                String appFeatureId = new JSONObject(getIntent().getStringExtra("feature_json")).getString("app_feature_id");
                for (int i = 0; i < paged.length(); i++) {
                    if (appFeatureId.equals(paged.getJSONObject(i).getString("app_feature_id"))) selectTab(i);
                }
            }
        } catch (Exception e) {
            // Any failure while building, such as a tab without feature_name, is reported in the
            // background. Tabs added before the failure stay.
            new ErrorReporter(this, e, "YOUR_APP_ID", "YOUR_API_KEY", getClass().getSimpleName()).execute();
        }
    }

    private void addTab(LinearLayout tabBar, CharSequence title, final int position) {
        TextView tab = new TextView(this);
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(position);
            }
        });
        // A width of 0 with weight 1 gives every tab an equal share of the bar.
        tabBar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
    }

    @Override
    public void setupToolbar() {
    }

    /** Shows the page at position, or the More list for -1. */
    private void selectTab(int position) {
        if (position < 0) {
            // The More fragment is added once and then reused. Checking the container stops a
            // second click from stacking another copy.
            if (getSupportFragmentManager().findFragmentById(R.id.main_menu_3_more_container) == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.main_menu_3_more_container, new TopMoreTabsFragment()).commit();
            }
            moreContainer.setVisibility(View.VISIBLE);
            setToolbarTitle(getString(R.string.more_tab));
        } else {
            // The More list is hidden, not removed, so reopening it keeps its state.
            moreContainer.setVisibility(View.GONE);
            pager.setCurrentItem(position);
            pager.getAdapter().getPageTitle(position);
        }
    }
}
