/*
 * Supplies pager pages, one per object in a JSON array of feature settings. getItem builds a
 * page's fragment through AppConfigManager.createFragment the first time, caches it in a
 * SparseArray by position, and on every call gives it a new argument bundle with the position,
 * feature ids and, for the cart feature, a cart type. The lookup helpers read fields of the same
 * array by position, and getFragmentByFeatureId finds a page by feature_id and goes through
 * getItem. JSON and cast errors are passed to ErrorReporter, and the method then returns null or
 * whatever value it had reached.
 */
package veldaza.android.app.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import veldaza.android.app.R;
import veldaza.android.app.activities.ShopifyBaseActivity;
import veldaza.android.app.util.AppConfigManager;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.utils.BaseUtils;
import privaza.android.baselib.utils.ErrorReporter;

public class FeatureFragmentAdapter extends FragmentStatePagerAdapter {

    /**
     * Keyed by page position; filled only in getItem and never cleared, so an entry outlives its
     * page when the pager destroys it.
     */
    private final SparseArray<Fragment> fragments = new SparseArray<>();

    Activity activity = null;
    private BaseUtils baseUtils;

    private AppConfigManager fragmentFactory;
    /**
     * Each element is read as a JSON object; getItem reads feature_id and app_feature_id with
     * getString, so a missing key throws there and is reported.
     */
    private JSONArray features;

    private boolean updatesFrozen = false;

    public FeatureFragmentAdapter(FragmentManager fragmentManager, Activity activity, JSONArray features) {
        super(fragmentManager);

        this.activity = activity;
        this.features = features;
        this.baseUtils = BaseUtils.getInstance(this.activity.getApplicationContext());
        this.fragmentFactory = AppConfigManager.getInstance();

    }

    /**
     * While the flag is set, getItemPosition(Object) returns POSITION_NONE for any argument.
     */
    public void freeze() {
        updatesFrozen = true;
    }

    public void unfreeze() {
        updatesFrozen = false;
    }

    @Override
    public int getItemPosition(Object o) {
        // After notifyDataSetChanged while frozen, the pager drops each page and asks getItem
        // again, which hands back the fragment already cached for that position.
        if (updatesFrozen) {
            // POSITION_NONE marks every page as changed while frozen
            return POSITION_NONE;
        } else {
            // call super
            return super.getItemPosition(o);
        }
    }

    public Fragment getCachedFragment(int pos) {
        // Returns null for a position that getItem has not yet built a fragment for.
        return fragments.get(pos);
    }

    // returns the fragment for the page, created from the feature configuration on first use
    @Override
    public Fragment getItem(int position) {

        Fragment fragment = null;

        try {

            // An out-of-range position or a non-object element throws here, before any fragment
            // exists, so the method returns null.
            JSONObject feature = features.getJSONObject(position);

            boolean createdNewFragment = false;

            if (fragments.get(position, null) != null) {

                fragment = fragments.get(position);

            } else {

                // need to create a fragment from configuration
                fragment = this.fragmentFactory.createFragment(activity, feature);
                // If a later getString throws, this new fragment is returned without arguments and
                // is not cached, so the next call creates another one.
                createdNewFragment = true;
            }

            // The bundle is rebuilt on every call, cached fragments included, so the arguments
            // always match the current entry at this position.
            Bundle bundle = new Bundle();
            bundle.putInt("page_position", position);

            // Only the feature whose id equals the config_shop_cart string gets typeOfCart set to
            // "primary".
            if(feature.getString("feature_id").equals(activity.getString(R.string.config_shop_cart)))
                bundle.putString("typeOfCart", "primary");
            bundle.putString("app_feature_id", feature.getString("app_feature_id"));

            fragment.setArguments(bundle);

            if (createdNewFragment) {
                fragments.put(position, fragment);
            }

            return fragment;

        } catch (Exception e) {
            new ErrorReporter(activity, e, "YOUR_APP_ID", "YOUR_APP_SECRET", getClass().getSimpleName()).execute();
        }

        return fragment;
    }

    @Override
    public int getCount() {
        // Page count is the array length, so features must be non-null from the constructor on.
        return features.length();
    }

    @Override
    public CharSequence getPageTitle(int position) {

        String title = null;
        // Generate title based on item position
        if (activity != null) {
            try {
                JSONObject feature = features.getJSONObject(position);
                // The title is assigned before the cast below, so an activity that is not a
                // ShopifyBaseActivity still gets its title back, while the ClassCastException is
                // reported.
                title = feature.getString("feature_name");
                ((ShopifyBaseActivity) activity).setToolbarTitle(title);
            } catch (Exception e) {
                new ErrorReporter(activity, e, "YOUR_APP_ID", "YOUR_APP_SECRET", getClass().getSimpleName()).execute();
            }
        }
        return title;
    }

    public String getFeatureType(int position) {
        // Returns whatever parseIconPath derives from the whole array at this position.
        return (this.baseUtils.parseIconPath(features, position));
    }

    public String getFeatureId(int position) {
        String feature_id = null;
        if (activity != null) {
            try {
                JSONObject feature = features.getJSONObject(position);
                // A missing key yields null rather than an exception, unlike the reads in getItem.
                if (feature.has("feature_id")) {
                    feature_id = feature.getString("feature_id");
                }
            } catch (Exception e) {
                new ErrorReporter(activity, e, "YOUR_APP_ID", "YOUR_APP_SECRET", getClass().getSimpleName()).execute();
            }

        }
        return feature_id;

    }

    public String getAppFeatureId(int position) {
        String app_feature_id = null;
        if (activity != null) {
            try {
                JSONObject feature = features.getJSONObject(position);
                if (feature.has("app_feature_id")) {
                    // Same rule as getFeatureId: no key gives null, and a bad position is reported
                    // and gives null.
                    app_feature_id = feature.getString("app_feature_id");
                }
            } catch (Exception e) {
                new ErrorReporter(activity, e, "YOUR_APP_ID", "YOUR_APP_SECRET", getClass().getSimpleName()).execute();
            }

        }
        return app_feature_id;

    }

    public Fragment getFragmentByFeatureId(String featureId) {

        if (activity != null) {
            try {

                for (int i = 0; i < features.length(); i++) {

                    JSONObject feature = features.getJSONObject(i);

                    if (feature.has("feature_id")) {

                        // Matching ignores case and the first match wins; a null featureId throws
                        // on the first entry that has a feature_id, is reported, and the method
                        // returns null.
                        if (featureId.equalsIgnoreCase(feature.getString("feature_id"))) {
                            // Goes through getItem(i), so the fragment is created and cached if it
                            // doesn't exist yet.
                            return getItem(i);
                        }

                    }

                }

            } catch (Exception e) {
                new ErrorReporter(activity, e, "YOUR_APP_ID", "YOUR_APP_SECRET", getClass().getSimpleName()).execute();
            }

        }

        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only defers to the superclass, so the SparseArray keeps the fragment and getItem returns
        // it when the page is recreated.
        super.destroyItem(container, position, object);
    }
}
