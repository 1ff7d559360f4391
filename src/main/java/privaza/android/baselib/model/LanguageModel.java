/*
 * Holds a country code and a language namespace with getters only, so both return null unless the
 * fields are filled by means outside these methods.
 */
package privaza.android.baselib.model;

/**
 * The app language chosen by the user, held by ClientBasicInfo.
 */
public class LanguageModel {

    private String country_code;
    private String language_namespace;

    public LanguageModel() {
    }

    public String getCountry_code() {
        return country_code;
    }

    public String getLanguage_namespace() {
        return language_namespace;
    }
}
