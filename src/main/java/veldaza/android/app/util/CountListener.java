/*
 * Callback that receives a single integer count.
 */
package veldaza.android.app.util;

public interface CountListener {
    public void onCount(int count);
}
