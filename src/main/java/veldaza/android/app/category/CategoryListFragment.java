package veldaza.android.app.category;

import privaza.android.baselib.BaseFragment;

/**
 * The categories feature in its list layout.
 */
public class CategoryListFragment extends BaseFragment {
}
