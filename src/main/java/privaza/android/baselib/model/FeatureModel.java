/*
 * Holds one feature id, set only in the constructor and never changed afterwards;
 * AppConfig.appFeatures keeps a list of these.
 */
package privaza.android.baselib.model;

/**
 * One configured feature of the app, by its feature id.
 */
public class FeatureModel {

    private String id;

    public FeatureModel(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
