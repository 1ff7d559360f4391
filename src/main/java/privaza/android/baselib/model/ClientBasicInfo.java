/*
 * Plain in-memory record of app and client settings: identifiers, display name, splash and logo
 * paths, start feature, platform, feature flags, header and menu themes, currency and language
 * selections, image configuration and several format strings. Unlike the other models here it
 * implements neither Parcelable nor Serializable, so it cannot be put into an Intent or Bundle
 * directly. Each getter returns the stored reference and each setter overwrites it with no
 * validation. Nothing is computed or derived.
 */
package privaza.android.baselib.model;

public class ClientBasicInfo {
    private String app_id;
    private String client_id;

    private String name;
    /**
     * Two fields share one declaration, and both start null.
     */
    private String splash_path, logo_path;
    private String ga_trackingId;
    private String start_feature;
    private String platform;

    /**
     * The boolean flags default to false until a setter runs. Their getters keep the field names,
     * such as is_myaccount_webview(), instead of the usual isX form.
     */
    private boolean is_myaccount_webview;
    private boolean is_dependant_product_options;
    private boolean is_deep_linking_enable;
    /**
     * Header and menu each have their own ThemeModel reference. The getters hand out the stored
     * object itself, so changes made through it are visible to every holder of this record.
     */
    private ThemeModel headerThemeModel;

    private String android_pay_key;

    private String currency;
    private String intercom_user_id;
    private String email;
    private boolean is_free_trial_expired;
    private boolean is_preview_app;
    private String myshopify_domain;


    private ImageConfigModel imageConfigModel;

    /**
     * The only field with an initial value: it starts as the empty string, while every other
     * string field starts null. Passing null to its setter replaces that default with null.
     */
    private String currency_separator_format = "";

    /**
     * currency_format, store_currency_format and store_currency_original_format are three separate
     * strings; no code here links them or derives one from another.
     */
    private String currency_format;

    /**
     * Held as references to model objects. Setting a new CurrencyModel or LanguageModel replaces
     * the reference and does not copy the object.
     */
    private CurrencyModel selectedCurrency;

    private LanguageModel selectedLanguage;

    private String store_currency_format;

    private String app_key;

    private ThemeModel menuThemeModel;

    private String menu_type;

    private String customer_account;

    private String store_currency_original_format;

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public String getMyshopify_domain() {
        return myshopify_domain;
    }

    public void setMyshopify_domain(String myshopify_domain) {
        this.myshopify_domain = myshopify_domain;
    }

    public String getIntercom_user_id() {
        return intercom_user_id;
    }

    public void setIntercom_user_id(String intercom_user_id) {
        this.intercom_user_id = intercom_user_id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean is_free_trial_expired() {
        return is_free_trial_expired;
    }

    public void setIs_free_trial_expired(boolean is_free_trial_expired) {
        this.is_free_trial_expired = is_free_trial_expired;
    }

    public boolean is_preview_app() {
        return is_preview_app;
    }

    public void setIs_preview_app(boolean is_preview_app) {
        this.is_preview_app = is_preview_app;
    }

    public String getCurrency_separator_format() {
        return currency_separator_format;
    }

    public void setCurrency_separator_format(String currency_separator_format) {
        this.currency_separator_format = currency_separator_format;
    }

    public String getCurrency_format() {
        return currency_format;
    }

    public void setCurrency_format(String currency_format) {
        this.currency_format = currency_format;
    }

    public String getMenu_type() {
        return menu_type;
    }

    public void setMenu_type(String menu_type) {
        this.menu_type = menu_type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getSplash_path() {
        return splash_path;
    }

    public void setSplash_path(String splash_path) {
        this.splash_path = splash_path;
    }

    public String getLogo_path() {
        return logo_path;
    }

    public void setLogo_path(String logo_path) {
        this.logo_path = logo_path;
    }

    public String getGa_trackingId() {
        return ga_trackingId;
    }

    public void setGa_trackingId(String ga_trackingId) {
        this.ga_trackingId = ga_trackingId;
    }

    public String getStart_feature() {
        return start_feature;
    }

    public void setStart_feature(String start_feature) {
        this.start_feature = start_feature;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public boolean is_myaccount_webview() {
        return is_myaccount_webview;
    }

    public void setIs_myaccount_webview(boolean is_myaccount_webview) {
        this.is_myaccount_webview = is_myaccount_webview;
    }

    public boolean is_dependant_product_options() {
        return is_dependant_product_options;
    }

    public void setIs_dependant_product_options(boolean is_dependant_product_options) {
        this.is_dependant_product_options = is_dependant_product_options;
    }

    public ThemeModel getHeaderThemeModel() {
        return headerThemeModel;
    }

    public void setHeaderThemeModel(ThemeModel headerThemeModel) {
        this.headerThemeModel = headerThemeModel;
    }

    public boolean is_deep_linking_enable() {
        return is_deep_linking_enable;
    }

    public void setIs_deep_linking_enable(boolean is_deep_linking_enable) {
        this.is_deep_linking_enable = is_deep_linking_enable;
    }


    public String getAndroid_pay_key() {
        return android_pay_key;
    }

    public void setAndroid_pay_key(String android_pay_key) {
        this.android_pay_key = android_pay_key;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * Returns null until setImageConfigModel has been called, so callers reading its nested fields
     * must check first.
     */
    public ImageConfigModel getImageConfigModel() {
        return imageConfigModel;
    }

    public void setImageConfigModel(ImageConfigModel imageConfigModel) {
        this.imageConfigModel = imageConfigModel;
    }

    public CurrencyModel getSelectedCurrency() {
        return selectedCurrency;
    }

    public void setSelectedCurrency(CurrencyModel selectedCurrency) {
        this.selectedCurrency = selectedCurrency;
    }

    public String getStore_currency_format() {
        return store_currency_format;
    }

    public void setStore_currency_format(String store_currency_format) {
        this.store_currency_format = store_currency_format;
    }

    public String getApp_key() {
        return app_key;
    }

    public void setApp_key(String app_key) {
        this.app_key = app_key;
    }

    public ThemeModel getMenuThemeModel() {
        return menuThemeModel;
    }

    public void setMenuThemeModel(ThemeModel menuThemeModel) {
        this.menuThemeModel = menuThemeModel;
    }

    public LanguageModel getSelectedLanguage() {
        return selectedLanguage;
    }

    public void setSelectedLanguage(LanguageModel selectedLanguage) {
        this.selectedLanguage = selectedLanguage;
    }

    public String getCustomer_account() {
        return customer_account;
    }

    public void setCustomer_account(String customer_account) {
        this.customer_account = customer_account;
    }

    public String getStore_currency_original_format() {
        return store_currency_original_format;
    }

    public void setStore_currency_original_format(String store_currency_original_format) {
        this.store_currency_original_format = store_currency_original_format;
    }
}
