/*
 * Implemented by the main menu; featureId and type name the feature that should be opened.
 */
package privaza.android.baselib.listeners;

/**
 * Lets a feature fragment ask its main menu to rebuild the menu or open another feature.
 */
public interface UpdateListener {
    void onMenuUpdated();

    void openFeatureById(String featureId, String type);
}
