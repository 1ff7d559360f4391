/*
 * Base fragment that fills its shared fields in onAttach. Subclasses may use context, activity,
 * the click animation and the helpers only after attachment; before that they are null. refresh()
 * does nothing here and is overridden by fragments that reload.
 */
package privaza.android.baselib;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import privaza.android.baselib.utils.PlobalFunctions;

/**
 * Base of the feature fragments: the host, a click animation and the app helpers.
 */
public class BaseFragment extends Fragment {

    protected Context context;
    protected Activity activity;
    protected Animation clickAnimation;
    protected PlobalFunctions analyticsManager;
    protected PlobalFunctions dataManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = getActivity();
        // Example: the view fades from full opacity to half over 100 ms.
        clickAnimation = new AlphaAnimation(1, 0.5f);
        clickAnimation.setDuration(100);
        analyticsManager = PlobalFunctions.getInstance(context);
        // Both helper fields hold the same PlobalFunctions instance.
        dataManager = analyticsManager;
    }

    /**
     * Reloads the fragment's content; the main menus call it when the data changed.
     */
    public void refresh() {
    }
}
