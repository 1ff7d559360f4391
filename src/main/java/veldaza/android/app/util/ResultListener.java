/*
 * Callback for setting up the toolbar and loading a logo image for a layout.
 */
package veldaza.android.app.util;

public interface ResultListener {
    public void setupToolbar();
    public void loadLogoImage(String imageUrl, String layoutId);
}
