/*
 * Callback for the positive button of a dialog.
 */
package privaza.android.baselib.listeners;

public interface DialogClickListener {
    void onPositiveClick();
}
