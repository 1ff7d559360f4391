/*
 * Click callback that passes the clicked view and its position in the menu.
 */
package privaza.android.baselib.listeners;

import android.view.View;

public interface MenuItemClickListener {
    void onItemClick(View view, int position);
}
