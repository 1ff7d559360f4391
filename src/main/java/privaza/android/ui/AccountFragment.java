package privaza.android.ui;

import privaza.android.baselib.BaseFragment;

/**
 * The account page as a feature fragment; it has no view of its own.
 */
public class AccountFragment extends BaseFragment {
}
