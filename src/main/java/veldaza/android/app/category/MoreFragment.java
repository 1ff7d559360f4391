package veldaza.android.app.category;

import privaza.android.baselib.BaseFragment;

/**
 * A feature fragment the menus create; it has no view of its own.
 */
public class MoreFragment extends BaseFragment {
}
