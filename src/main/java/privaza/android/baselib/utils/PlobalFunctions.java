/*
 * Shared helpers built around the client details JSON that init saved in the package-named
 * preferences. storedApp parses that JSON again on every call and returns its "app" object. The
 * feature, menu, theme and update lookups all read from it, so they always see the latest saved
 * details but pay for a parse each time. loadAppInfo and loadAppSettings copy parts of the same
 * object into AppConfig's static fields. The price helpers format amounts with two decimals and
 * the currency format in AppConfig.clientBasicInfo. One instance holds the application context.
 */
package privaza.android.baselib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import ecommerce.plobalapps.shopify.common.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import privaza.android.baselib.R;
import privaza.android.baselib.model.FeatureModel;
import privaza.android.baselib.model.ThemeModel;
import privaza.android.baselib.model.UserBasicInfo;

/**
 * App-wide helpers: the app API's base URL, the price format of the selected currency, and the
 * client details that init stored (app info, features, menu, theme, integration settings) as the
 * screens read them.
 */
public class PlobalFunctions {

    private static PlobalFunctions instance;
    private Context context;

    private PlobalFunctions(Context context) {
        this.context = context;
    }

    public static PlobalFunctions getInstance(Context context) {
        if (instance == null) {
            instance = new PlobalFunctions(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The app API's base URL, ending with "/".
     */
    public String getApiBaseUrl(Context context) {
        return context.getString(R.string.api_base_url);
    }

    /**
     * The amount with two decimals, put into the currency format in place of {{amount}}; the bare
     * amount while no format is set.
     */
    public String formatCurrency(String amount) {
        // A null or non-numeric amount throws and the exception reaches the caller. Locale.US
        // keeps the decimal point a dot whatever the device language. Example: "12.5" gives
        // "12.50", and with the format "Rs. {{amount}}" the result is "Rs. 12.50".
        String value = String.format(Locale.US, "%.2f", Double.parseDouble(amount));
        String format = AppConfig.clientBasicInfo.getCurrency_format();
        if (format == null || !format.contains("{{amount}}")) {
            return value;
        }
        return format.replace("{{amount}}", value);
    }

    /**
     * The currency format with its amount placeholder, whatever its variant
     * ({{amount_with_comma_separator}}, {{ amount_no_decimals }} ...), written as {{amount}}.
     */
    public String buildCurrencyFormat(String format) {
        // Example: "${{amount_with_comma_separator}}" becomes "${{amount}}", and "{{
        // amount_no_decimals }}" becomes "{{amount}}". After "amount" only lowercase letters and
        // underscores match, with optional spaces inside the braces.
        return format.replaceAll("\\{\\{\\s*amount[a-z_]*\\s*\\}\\}", "{{amount}}");
    }

    /**
     * Takes the store's currency and its money format from a saved shop response.
     */
    public void saveShopDetails(String shopResponse) {
        try {
            JSONObject shop = new JSONObject(shopResponse).getJSONObject("shop");
            // isNull is true both for a missing key and for a JSON null, so either one leaves the
            // stored value unchanged.
            if (!shop.isNull("currency")) {
                AppConfig.clientBasicInfo.setCurrency(shop.getString("currency"));
            }
            if (!shop.isNull("money_format")) {
                // The placeholder is rewritten on the way in, so later code has to handle only
                // {{amount}}.
                AppConfig.clientBasicInfo.setStore_currency_format(buildCurrencyFormat(shop.getString("money_format")));
            }
        } catch (Exception e) {
            // A malformed response or a missing shop object is logged and ignored. Any field set
            // before the failure stays set.
            Logger.log("PlobalFunctions", "shop details: " + e);
        }
    }

    public String formatPrice(String amount) {
        // Same two-decimal text as formatCurrency, without the currency format. Example: "3" gives
        // "3.00".
        return String.format(Locale.US, "%.2f", Double.parseDouble(amount));
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * The "app" object of the client details that init stored, or an empty object.
     */
    private JSONObject storedApp() {
        try {
            // An absent key gives "", which skips the parsing and returns the empty object.
            String details = preferences().getString(context.getString(R.string.review_client_details), "");
            if (!TextUtils.isEmpty(details)) {
                // getJSONObject throws when "app" is missing, which lands in the catch below, so
                // callers always get an object and never null.
                return new JSONObject(details).getJSONObject("app");
            }
        } catch (Exception e) {
            Logger.log("PlobalFunctions", "client details: " + e);
        }
        return new JSONObject();
    }

    /**
     * Fills AppConfig.clientBasicInfo and AppConfig.appFeatures from the stored client details.
     */
    public void loadAppInfo() {
        JSONObject app = storedApp();
        // optString gives "" for a missing key, so a field that is absent from the details
        // overwrites any earlier value with an empty one.
        AppConfig.clientBasicInfo.setApp_id(app.optString("app_id"));
        AppConfig.clientBasicInfo.setName(app.optString("name"));
        AppConfig.clientBasicInfo.setMenu_type(app.optString("menu_type"));
        AppConfig.clientBasicInfo.setCurrency(app.optString("currency"));
        AppConfig.clientBasicInfo.setCurrency_format(app.optString("currency_format"));
        AppConfig.clientBasicInfo.setStart_feature(app.optString("start_feature"));
        AppConfig.clientBasicInfo.setApp_key(app.optString("app_key"));
        AppConfig.clientBasicInfo.setLogo_path(app.optString("logo_path"));
        AppConfig.clientBasicInfo.setMyshopify_domain(app.optString("myshopify_domain"));
        AppConfig.clientBasicInfo.setIs_free_trial_expired(app.optBoolean("is_free_trial_expired"));
        JSONObject theme = app.optJSONObject("theme");
        // Without a theme object, the header and menu theme models keep whatever they held before.
        if (theme != null) {
            ThemeModel header = new ThemeModel();
            header.setBg_color(theme.optString("header_bg_color"));
            header.setSecondary_bg_color(theme.optString("header_secondary_color"));
            header.setText_color(theme.optString("header_text_color"));
            header.setIcon_color(theme.optString("header_icon_color"));
            AppConfig.clientBasicInfo.setHeaderThemeModel(header);
            ThemeModel menu = new ThemeModel();
            menu.setBg_color(theme.optString("primary_color"));
            // The menu reuses the header text colour; only its background comes from
            // primary_color.
            menu.setText_color(theme.optString("header_text_color"));
            AppConfig.clientBasicInfo.setMenuThemeModel(menu);
        }
        List<FeatureModel> features = new ArrayList<>();
        JSONArray list = app.optJSONArray("features");
        for (int i = 0; list != null && i < list.length(); i++) {
            // Precondition: every entry must be a JSON object. AppConfig.appFeatures is replaced
            // whole, not merged.
            features.add(new FeatureModel(list.optJSONObject(i).optString("feature_id")));
        }
        AppConfig.appFeatures = features;
    }

    /**
     * The integrations' base URLs and keys (personalisation, tracking, reviews, currency rates)
     * from the stored client details.
     */
    public void loadAppSettings() {
        JSONObject integrations = storedApp().optJSONObject("dependency_json");
        // Both levels are optional. Details without dependency_json or integrations leave every
        // integration setting as it was.
        integrations = integrations == null ? null : integrations.optJSONObject("integrations");
        if (integrations == null) {
            return;
        }
        JSONObject personalisation = integrations.optJSONObject("personalisation");
        if (personalisation != null) {
            AppConfig.LimeSpotConfig.baseUrl = personalisation.optString("base_url");
            AppConfig.LimeSpotConfig.integrationPartyGuid = personalisation.optString("integration_party_guid");
        }
        JSONObject tracking = integrations.optJSONObject("tracking");
        if (tracking != null) {
            AppConfig.Tracking.baseUrl = tracking.optString("base_url");
            AppConfig.Tracking.token = tracking.optString("token");
        }
        JSONObject reviews = integrations.optJSONObject("reviews");
        if (reviews != null) {
            // The value of AppConfig.ReviewConfig.baseUrl is the preference key here, and the URL
            // from the details is the value stored under it.
            preferences().edit().putString(AppConfig.ReviewConfig.baseUrl, reviews.optString("base_url")).apply();
        }
        JSONObject currency = integrations.optJSONObject("currency");
        if (currency != null) {
            // The reviews and currency URLs are kept in preferences, while the personalisation and
            // tracking settings live only in static fields until the next load.
            preferences().edit().putString("CURRENCY_VALUES_URL", currency.optString("base_url")).apply();
        }
    }

    /**
     * The signed-in customer's name, id and token as the login stored them.
     */
    public void loadUserInfo() {
        Utility utility = Utility.getInstance(context);
        UserBasicInfo.setFbUserName(utility.getKeyValuePair(Utility.FIRSTNAME));
        UserBasicInfo.setPlobalUserId(utility.getKeyValuePair(Utility.ID));
        UserBasicInfo.setPlobalAccessToken(utility.getKeyValuePair(Utility.CUSTOMERTOKEN));
    }

    /**
     * The stored details name no forced update.
     */
    public boolean isUpdateRequired(Context context) {
        // Missing or unreadable details give false.
        return storedApp().optBoolean("update_required", false);
    }

    /**
     * The configured feature with this app_feature_id, or null.
     */
    public JSONObject getFeatureById(String appFeatureId) {
        JSONArray features = storedApp().optJSONArray("features");
        for (int i = 0; features != null && i < features.length(); i++) {
            JSONObject feature = features.optJSONObject(i);
            // Either id field matches, and the first match in array order wins. Precondition:
            // appFeatureId is not null and every entry is an object.
            if (appFeatureId.equals(feature.optString("app_feature_id")) || appFeatureId.equals(feature.optString("feature_id"))) {
                return feature;
            }
        }
        return null;
    }

    public String getFeatureName(String appFeatureId) {
        JSONObject feature = getFeatureById(appFeatureId);
        return feature == null ? "" : feature.optString("feature_name");
    }

    public String getFeatureMenuJson(String appFeatureId) {
        JSONObject feature = getFeatureById(appFeatureId);
        // The whole feature object as JSON text, or "" when no feature matches.
        return feature == null ? "" : feature.toString();
    }

    /**
     * The features of the menu, in menu order.
     */
    public JSONArray getMenuItems() {
        JSONArray items = new JSONArray();
        JSONArray menu = storedApp().optJSONArray("menu");
        for (int i = 0; menu != null && i < menu.length(); i++) {
            // Menu entries are ids. An id without a matching feature is dropped, so the result can
            // be shorter than the menu. Each lookup parses the stored details again, once per menu
            // entry.
            JSONObject feature = getFeatureById(menu.optString(i));
            if (feature != null) {
                items.put(feature);
            }
        }
        return items;
    }

    /**
     * The tabs of a tabbed main menu: the menu's features.
     */
    public JSONArray getTabs() {
        return getMenuItems();
    }

    /**
     * Read only to label the analytics log line in sendAnalyticsEvents.
     */
    private String currentFeatureName = "";

    public void setCurrentFeatureName(String featureName) {
        currentFeatureName = featureName;
    }

    public int getPrimaryColor() {
        return parseColor(storedApp().optJSONObject("theme"), "primary_color");
    }

    public int getHeaderBgColor() {
        return parseColor(storedApp().optJSONObject("theme"), "header_bg_color");
    }

    /**
     * The colour under key in theme, or -1 where it is not set.
     */
    static int parseColor(JSONObject theme, String key) {
        try {
            // A null theme, a missing key and text that Color.parseColor rejects all end in the
            // catch.
            return Color.parseColor(theme.getString(key));
        } catch (Exception e) {
            return -1;
        }
    }

    public int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Four fifths of the screen width.
     */
    public int getDrawerWidth() {
        // Example: a 1080-pixel screen gives 1080 * 4 / 5 = 864. The multiplication comes first,
        // so the integer division drops only the final fraction.
        return getScreenWidth() * 4 / 5;
    }

    /**
     * The path segment after name in url ("/products/<handle>"), or "".
     */
    public String getPathValue(String url, String name) {
        List<String> segments = Uri.parse(url).getPathSegments();
        int index = segments.indexOf(name);
        // Example: the path /products/red-shirt has segments [products, red-shirt], so the name
        // "products" gives "red-shirt". A name that is absent, or that is the last segment, gives
        // "".
        return index >= 0 && index + 1 < segments.size() ? segments.get(index + 1) : "";
    }

    public String getQueryValue(String url, String name) {
        String value = Uri.parse(url).getQueryParameter(name);
        // getQueryParameter decodes the value and gives null when the parameter is absent, which
        // becomes "" here.
        return value == null ? "" : value;
    }

    /**
     * The url with the app's browsing parameter, so the shop knows the visit comes from the app.
     */
    public String appendBrowsingParam(String url) {
        // The parameter is appended, not replaced, so a url that already holds view keeps both
        // values.
        return Uri.parse(url).buildUpon().appendQueryParameter("view", "app").build().toString();
    }

    /**
     * Reads (set false) or stores (set true) whether notifications are on; on by default.
     */
    public boolean notificationSetting(boolean set, boolean value) {
        if (set) {
            preferences().edit().putBoolean("notification_enabled", value).apply();
            // When storing, the value is returned as given, so the caller has the new setting
            // without a second read.
            return value;
        }
        return preferences().getBoolean("notification_enabled", true);
    }

    /**
     * Hands an analytics event to the engagement SDK's client: the event's action as its name, the
     * macros as its properties. It is logged with the feature it happens on.
     */
    public void sendAnalyticsEvents(HashMap<String, Object> macros, JSONObject event) {
        Logger.log("Analytics", currentFeatureName + " " + event + " " + macros);
        // The event name is read from the key named by the tag_analytics_action string. An event
        // without that key is pushed with the name "".
        CartManager.getCleverTap(context).pushEvent(event.optString(context.getString(R.string.tag_analytics_action)), macros);
    }
}
