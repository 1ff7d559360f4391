/*
 * Supplies the web-view feature's fragment. getFragment ignores layoutId and returns a new,
 * separate instance on every call.
 */
package privaza.android.fragments;

import android.support.v4.app.Fragment;

import privaza.android.baselib.BaseFragment;

/**
 * The web-view feature: one fragment for every layout.
 */
public class WebViewFragment extends BaseFragment {

    public Fragment getFragment(String layoutId) {
        return new WebViewFragment();
    }
}
