/*
 * A vertical LinearLayoutManager with the default orientation; it adds no behaviour.
 */
package privaza.android.baselib.customView;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The app's vertical list layout manager.
 */
public class PALinearLayoutManager extends LinearLayoutManager {

    public PALinearLayoutManager(Context context) {
        super(context);
    }
}
