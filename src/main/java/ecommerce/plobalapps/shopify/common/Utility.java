/*
 * Keeps the app's store connection settings, per-screen feature flags and signed-in customer
 * details in Android SharedPreferences, and builds store request URLs from them. A single lazily
 * created instance holds the application context and the package-named preferences file, and every
 * method reads or writes through those static fields. The store settings and feature flags live in
 * the package-named file. Customer details, session helpers and the token renewal interval live in
 * a separate file named by USER_BASIC_DETAILS. storeEcomm fills the store settings from a server
 * JSON object and then starts the buy client, so later getters and getURL depend on it having run.
 */
package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;

import ecommerce.plobalapps.shopify.AppResources;
import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.helper.CategoryLinker;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.ErrorReporter;
import privaza.android.baselib.utils.Logger;

/**
 * Static singleton with a private constructor; getInstance must run once before any instance
 * method, because every method reads the static context and preferences it sets.
 */
public class Utility {


    /**
     * Lazily created shared instance; stays null until the first getInstance call.
     */
    private static Utility utility = null;
    /**
     * Application context taken from the first caller, so the singleton does not hold on to a
     * short-lived activity context.
     */
    private static Context myContext;
    /**
     * Preferences file named after the package; holds store keys, per-screen flags and the country
     * list, but not the customer details.
     */
    private static SharedPreferences sharedPreferences;

    private Utility() {
    }


    /**
     * Only the first call uses its context argument; later calls return the same instance and
     * ignore the context they pass in.
     */
    public static Utility getInstance(Context context) {
        // The check is not synchronized, so this lazy creation relies on the first call not racing
        // with another thread.
        if (utility == null) {
            myContext = context.getApplicationContext();
            utility = new Utility();
            // Opened once here and reused by every getter, so all store settings come from this
            // one file for the life of the process.
            sharedPreferences = myContext.getSharedPreferences(myContext.getPackageName(),
                    Context.MODE_PRIVATE);
        }
        return utility;
    }

    /**
     * Name of the second preferences file, holding the customer id, name, email, password,
     * serialized customer and token, renewal days and any generic key-value pairs.
     */
    public static final String USER_BASIC_DETAILS = "user_new_basic_details";
    /**
     * Key for the Gson JSON text of the whole Customer object written by storeUserDetails.
     */
    public static final String CUSTOMEROBJECT = "CUSTOMERNEWOBJECT";
    /**
     * Key for the Gson JSON text of the customer's access token alone.
     */
    public static final String CUSTOMERTOKEN = "CUSTOMERNEWTOKEN";
    /**
     * Key for half the remaining token lifetime in days, stored as text by storeRenewDays.
     */
    public static final String RENEW_DAYS = "renew_days";
    /**
     * Key for the password, which storeUserDetails writes as Base64 text of its UTF-8 bytes.
     */
    public static final String PASS="PASS";
    /**
     * Key whose non-empty value is what IsUserLoggedIn checks.
     */
    public static final String ID="ID";
    public static final String EMAIL="EMAIL";
    public static final String FIRSTNAME="FIRSTNAME";
    public static final String LASTNAME="LASTNAME";

    private static final String TAG = Utility.class.getSimpleName();

    /**
     * True only when the API key, the token and the shop URL are all non-empty; any one missing or
     * blank makes it false.
     */
    public boolean isEcomDataAvial() {
        return !TextUtils.isEmpty(getApp_api_key()) && !TextUtils.isEmpty(getApp_token()) && !TextUtils.isEmpty(getShop_url());
    }

    /**
     * Writes empty strings rather than removing the keys; isEcomDataAvial treats empty and missing
     * the same, so it returns false afterwards.
     */
    public void clearEcomData() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("app_api_key", "");
        editor.putString("app_token", "");
        editor.putString("shop_url", "");
        editor.commit();
    }




    /**
     * True when either the home banner list or the promo banner list from CartManager holds at
     * least one entry; both lists must be non-null or this throws.
     */
    public boolean isBannerPresent() {
        CartManager cartManager = CartManager.getInstance(myContext);
        ArrayList<BannerModel> bannermodelslist = cartManager.getHomeBanners();
        ArrayList<BannerModel> promoBannermodelslist = cartManager.getPromoBanners();
        return bannermodelslist.size() > 0 || promoBannermodelslist.size() > 0;
    }


    /**
     * Saves the signed-in customer into the USER_BASIC_DETAILS file in one commit; customer must
     * be non-null, since its access token is read before the commit and a null customer stops the
     * method with nothing saved.
     */
    public void storeUserDetails(String id, Date date, String mail, String first, String last, String password, Customer customer) {

        SharedPreferences.Editor editor = myContext.getSharedPreferences(Utility.USER_BASIC_DETAILS, Context.MODE_PRIVATE).edit();
        // String.valueOf turns a null id into the text "null", which IsUserLoggedIn would see as a
        // non-empty id.
        editor.putString(Utility.ID,String.valueOf(id));
        editor.putString(Utility.EMAIL,mail);
        editor.putString(Utility.FIRSTNAME,first);
        // An empty or null password skips the write, so a password stored by an earlier call stays
        // in place.
        if(!TextUtils.isEmpty(password)){
            editor.putString(Utility.PASS, Base64.encodeToString(password.getBytes(StandardCharsets.UTF_8),Base64.DEFAULT));
        }

        editor.putString(Utility.LASTNAME,last);
        Gson gson = new Gson();
        // Both the whole customer and its token are stored as Gson JSON text, so readers must
        // parse them back with Gson into the same types.
        editor.putString(Utility.CUSTOMEROBJECT, gson.toJson(customer));
        editor.putString(Utility.CUSTOMERTOKEN, gson.toJson(customer.accessToken));
        editor.commit();
    }
    /**
     * Clears the whole USER_BASIC_DETAILS file, so the renewal days and every pair written by
     * storeKeyValuePair or storeUserDetailsByKeyValuePair go too; the store settings file is not
     * touched.
     */
    public void logoutLocally(){
        SharedPreferences.Editor editor = myContext.getSharedPreferences(Utility.USER_BASIC_DETAILS, Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();

    }

    /**
     * Returns the customer account setting, preferring the in-memory client info and falling back
     * to the client_basic_details file; yields an empty string when neither has it.
     */
    public String getCustomerAccountSettings() {
        String customerAccount;
        if (TextUtils.isEmpty(AppConfig.clientBasicInfo.getCustomer_account())) {
            SharedPreferences sp = myContext.getSharedPreferences("client_basic_details", Context.MODE_PRIVATE);
            // The contains check makes a missing key give an empty string.
            customerAccount = sp.contains(myContext.getString(AppResources.StringIds.customer_account)) ? sp.getString(myContext.getString(AppResources.StringIds.customer_account), "") : "";
        } else {
            customerAccount = AppConfig.clientBasicInfo.getCustomer_account();
        }
        return customerAccount;
    }

    /**
     * Writes any string into the USER_BASIC_DETAILS file, the same file and behaviour as
     * storeUserDetailsByKeyValuePair; a failure is sent to ErrorReporter instead of being thrown.
     */
    public void storeKeyValuePair(String key, String value) {
        try {
            SharedPreferences.Editor editor = myContext.getSharedPreferences(USER_BASIC_DETAILS, Context.MODE_PRIVATE).edit();
            editor.putString(key, value);
            editor.commit();
        } catch (Exception e) {
            new ErrorReporter(myContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Reads from the USER_BASIC_DETAILS file, not the store settings file; a missing key gives an
     * empty string.
     */
    public String getKeyValuePair(String key) {
        SharedPreferences sharedPreferences = myContext.getSharedPreferences(USER_BASIC_DETAILS, Context.MODE_PRIVATE);
        return sharedPreferences.contains(key) ? sharedPreferences.getString(key, "") : "";

    }

    /**
     * Copies a store configuration JSON object into the package-named preferences and then starts
     * the buy client. app_api_key, app_token, shop_name and shop_url are required: if any is
     * missing, getString throws, the outer catch reports it, and nothing is committed nor is the
     * client started.
     */
    public void storeEcomm(JSONObject object) {
        try {


            // One editor collects every change so the settings land together at the final commit,
            // apart from the early commit made in the plp block.
            SharedPreferences.Editor editorNew = sharedPreferences.edit();

            editorNew.putString("app_api_key",object.getString("app_api_key"));
            editorNew.putString("app_token",object.getString("app_token"));
            //----sdk key----

            String sdkAppid = "", sdk_api_key = "";
            // The SDK id and key are optional and default to empty; every is_native flag below is
            // forced to false unless both are non-empty.
            if (object.has("sdk_app_id"))
                sdkAppid = object.getString("sdk_app_id");
            if (object.has("sdk_api_key"))
                sdk_api_key = object.getString("sdk_api_key");

            //-----sdk key ----

            editorNew.putString("sdk_app_id",sdkAppid);
            editorNew.putString("sdk_api_key",sdk_api_key);
            editorNew.putString("shop_name", object.getString("shop_name"));
            editorNew.putString("shop_url", object.getString("shop_url"));
            // Without proxy_url in the input, any earlier stored proxy_url stays, and getURL keeps
            // building proxy requests from it.
            if(object.has("proxy_url"))
            editorNew.putString("proxy_url", object.getString("proxy_url"));
            // Both limits are reset to -1 before the settings are read, so a banner or promo block
            // without a limit leaves -1 rather than a value from an earlier call.
            editorNew.putInt(myContext.getString(AppResources.StringIds.tag_banner_limit), -1);
            editorNew.putInt(myContext.getString(AppResources.StringIds.tag_promo_limit), -1);

                // Everything in settings sits inside its own try: a bad value there is reported,
                // but the commit below still runs, so entries put before the failure are saved and
                // those after it are not.
                if (object.has("settings")) {
                    JSONObject settingsObject = object.getJSONObject("settings");
                    try {
                        if (settingsObject.has("home")) {
                            JSONObject home_settings = settingsObject.getJSONObject("home");



                                // A banner block must carry a boolean show, or getBoolean throws
                                // into the inner catch; with no banner block the earlier show flag
                                // stays as it was.
                                if (home_settings.has("banner")) {

                                JSONObject banner = home_settings.getJSONObject("banner");
                                editorNew.putBoolean(myContext.getString(AppResources.StringIds.tag_show_banner_images_on_home), banner.getBoolean("show"));

                                if (banner.has("limit"))
                                    editorNew.putInt(myContext.getString(AppResources.StringIds.tag_banner_limit), banner.getInt("limit"));
                            }
                            if (home_settings.has("promo")) {
                                JSONObject promotional = home_settings.getJSONObject("promo");
                                editorNew.putBoolean(myContext.getString(AppResources.StringIds.tag_show_promo_images_on_home), promotional.getBoolean("show"));

                                if (promotional.has("limit"))
                                    editorNew.putInt(myContext.getString(AppResources.StringIds.tag_promo_limit), promotional.getInt("limit"));
                            } if (home_settings.has("featured_products")) {
                                JSONObject featuredProducts = home_settings.getJSONObject("featured_products");

                                editorNew.putBoolean(myContext.getString(AppResources.StringIds.tag_featured_products), featuredProducts.getBoolean("show"));
                                editorNew.putString(myContext.getString(AppResources.StringIds.tag_feature_product_label), featuredProducts.getString("label"));
                                // The collection id and sort type are removed when absent, so a
                                // stale collection from an earlier configuration cannot linger.
                                if(featuredProducts.has("collection_id"))
                                editorNew.putString(myContext.getString(AppResources.StringIds.tag_feature_collection_id), featuredProducts.getString("collection_id"));
                                else
                                    editorNew.remove(myContext.getString(AppResources.StringIds.tag_feature_collection_id));

                                if(featuredProducts.has("sort_type"))
                                    editorNew.putString(myContext.getString(AppResources.StringIds.tag_feature_collection_sort_type), featuredProducts.getString("sort_type"));
                                else
                                    editorNew.remove(myContext.getString(AppResources.StringIds.tag_feature_collection_sort_type));
                            }
                            if (home_settings.has("all_products")) {
                                JSONObject allProducts = home_settings.getJSONObject("all_products");
                                editorNew.putBoolean(myContext.getString(AppResources.StringIds.tag_all_products), allProducts.getBoolean("show"));
                                editorNew.putString(myContext.getString(AppResources.StringIds.tag_all_product_label), allProducts.getString("label"));
                            }
                            // The JSON key and the stored key both come from string resources; the
                            // same pattern gives each screen (home, account, pdp, plp, search) its
                            // own out-of-stock flag, read back through showOutOfStockProducts.
                            if(home_settings.has(myContext.getString(AppResources.StringIds.json_key_show_out_of_stock_products)))
                                editorNew.putBoolean(myContext.getString(AppResources.StringIds.show_out_of_stock_products_home),home_settings.getBoolean(myContext.getString(AppResources.StringIds.json_key_show_out_of_stock_products)));

                            // The product actions value is copied as text under a home-specific
                            // key; plp and search do the same under their own keys.
                            if(home_settings.has(myContext.getString(AppResources.StringIds.product_actions)))
                                editorNew.putString(myContext.getString(AppResources.StringIds.product_actions_home), home_settings.getString(myContext.getString(AppResources.StringIds.product_actions)));
                        }

                        if (settingsObject.has("category")) {
                            JSONObject category_settings = settingsObject.getJSONObject("category");
                            if (category_settings.has("banner")) {
                                JSONObject categoryBanner = category_settings.getJSONObject("banner");
                                // With no banner or collections block under category, the matching
                                // stored flag is left as it was.
                                editorNew.putBoolean(myContext.getString(AppResources.StringIds.tag_is_category_banner), categoryBanner.getBoolean("show"));
                            }
                            if (category_settings.has("collections")) {
                                JSONObject categoryList = category_settings.getJSONObject("collections");
                                editorNew.putBoolean(myContext.getString(AppResources.StringIds.tag_is_category), categoryList.getBoolean("show"));
                            }

                        }

                        if (settingsObject.has("account")) {
                            JSONObject account = settingsObject.getJSONObject("account");
                            if (account.has("my_account")) {
                                JSONObject myAccount = account.getJSONObject("my_account");
                                editorNew.putBoolean(myContext.getString(AppResources.StringIds.tag_my_account_show), myAccount.getBoolean("show"));
                            }

                            // Only the presence of favourites matters: the flag is set to true and
                            // never written false here, though the value must still be a JSON
                            // object or getJSONObject throws.
                            if (account.has("favourites")) {
                                account.getJSONObject("favourites");
                                editorNew.putBoolean(myContext.getString(AppResources.StringIds.tag_favourites), true);
                            }


                            // Native profile is on only when the account block asks for it and
                            // both SDK values are present; for example an empty sdk_api_key stores
                            // false even if is_native_my_profile is true.
                            if (account.has("is_native_my_profile") && !TextUtils.isEmpty(sdk_api_key) && !TextUtils.isEmpty(sdkAppid)) {
                                editorNew.putBoolean(myContext.getString(AppResources.StringIds.tag_isNativeMyProfile), account.getBoolean("is_native_my_profile"));
                            } else {
                                editorNew.putBoolean(myContext.getString(AppResources.StringIds.tag_isNativeMyProfile), false);
                            }

                            if(account.has(myContext.getString(AppResources.StringIds.json_key_show_out_of_stock_products)))
                                editorNew.putBoolean(myContext.getString(AppResources.StringIds.show_out_of_stock_products_account),account.getBoolean(myContext.getString(AppResources.StringIds.json_key_show_out_of_stock_products)));

                        }
                        if(settingsObject.has("cart")){
                            JSONObject cart = settingsObject.getJSONObject("cart");
                        }
                        if(settingsObject.has("overflow")){
                            JSONObject overFlow = settingsObject.getJSONObject("overflow");
                            // Each overflow entry needs both label and show, or the getter throws
                            // into the inner catch and the rest of settings is skipped.
                            if(overFlow.has("contact_us")){
                                JSONObject contactUs = overFlow.getJSONObject("contact_us");
                                editorNew.putString(myContext.getString(AppResources.StringIds.tag_showContactUs_title), contactUs.getString("label"));
                                editorNew.putBoolean(myContext.getString(AppResources.StringIds.tag_showContactUs), contactUs.getBoolean("show"));

                            }

                            if(overFlow.has("show_love")){
                                JSONObject loveAndSupport = overFlow.getJSONObject("show_love");
                                editorNew.putString(myContext.getString(AppResources.StringIds.tag_show_love_title),loveAndSupport.getString("label"));
                                editorNew.putBoolean(myContext.getString(AppResources.StringIds.tag_show_love),loveAndSupport.getBoolean("show"));
                            }

                            if(overFlow.has("info")){
                                JSONObject info = overFlow.getJSONObject("info");
                                editorNew.putString(myContext.getString(AppResources.StringIds.tag_info_title),info.getString("label"));
                                editorNew.putBoolean(myContext.getString(AppResources.StringIds.tag_info),info.getBoolean("show"));

                            }

                            if(overFlow.has("more")){
                                JSONObject more = overFlow.getJSONObject("more");
                                editorNew.putString(myContext.getString(AppResources.StringIds.tag_more_title),more.getString("label"));
                                editorNew.putBoolean(myContext.getString(AppResources.StringIds.tag_more),more.getBoolean("show"));

                            }
                            // Same rule as native profile: is_native_login is honoured only when
                            // both SDK values are non-empty, otherwise false is stored.
                            if(overFlow.has("is_native_login")&& !TextUtils.isEmpty(sdk_api_key) && !TextUtils.isEmpty(sdkAppid)){
                                editorNew.putBoolean(myContext.getString(AppResources.StringIds.tag_isNativeLogin),overFlow.getBoolean("is_native_login"));
                            }else{
                                editorNew.putBoolean(myContext.getString(AppResources.StringIds.tag_isNativeLogin),false);
                            }



                        }
                        if(settingsObject.has("pdp")){
                            JSONObject pdp = settingsObject.getJSONObject("pdp");
                            if(pdp.has("more_info")){
                                JSONObject more_info = pdp.getJSONObject("more_info");
                                editorNew.putBoolean(myContext.getString(AppResources.StringIds.tag_moreInfoFromPDP),more_info.getBoolean("show"));

                            }
                            if(pdp.has("shipping_charges")){
                                JSONObject shipping_charges = pdp.getJSONObject("shipping_charges");
                                editorNew.putBoolean(myContext.getString(AppResources.StringIds.tag_displayShppingCharges),shipping_charges.getBoolean("show"));

                            }
                            // Native buy-now follows the same SDK gate; when pdp itself is absent
                            // the stored flag is not touched at all.
                            if(pdp.has("is_native_buy_now")&& !TextUtils.isEmpty(sdk_api_key) && !TextUtils.isEmpty(sdkAppid)){
                                editorNew.putBoolean(myContext.getString(AppResources.StringIds.tag_isNativeBuyNow),pdp.getBoolean("is_native_buy_now"));
                            }else{
                                editorNew.putBoolean(myContext.getString(AppResources.StringIds.tag_isNativeBuyNow),false);
                            }

                            // The whole description object is stored as JSON text for the reader
                            // to parse.
                            if (pdp.has("description")){
                                JSONObject description = pdp.getJSONObject("description");
                                editorNew.putString(myContext.getString(AppResources.StringIds.tag_description),description.toString());
                            }
                            if (pdp.has("buy_now")) {
                                JSONObject buyNow = pdp.getJSONObject("buy_now");
                                // A buy_now block without show removes the flag, so the reader
                                // falls back to its own default.
                                if (buyNow.has("show")){

                                    editorNew.putBoolean(myContext.getString(AppResources.StringIds.show_buy_now),buyNow.getBoolean("show"));
                                }else
                                    editorNew.remove(myContext.getString(AppResources.StringIds.show_buy_now));

                            }
                            // Each integration is stored under the pdp analytics tag plus a suffix
                            // and removed when absent; org.json getString returns the text form of
                            // any non-null value, so an object here is stored as its JSON text.
                            if(pdp.has("integrations")){
                                JSONObject integrations = pdp.getJSONObject("integrations");
                                if(integrations.has("limespot")){

                                    editorNew.putString(myContext.getString(AppResources.StringIds.tag_analytics_pdp)+"LIMESPOT",integrations.getString("limespot"));
                                }else
                                    editorNew.remove(myContext.getString(AppResources.StringIds.tag_analytics_pdp)+"LIMESPOT");
                                if(integrations.has("scripts")){

                                    editorNew.putString(myContext.getString(AppResources.StringIds.tag_analytics_pdp)+"scripts",integrations.getString("scripts"));
                                }else
                                    editorNew.remove(myContext.getString(AppResources.StringIds.tag_analytics_pdp)+"scripts");
                                if(integrations.has("quantity_selector") ){
                                        editorNew.putString(myContext.getString(AppResources.StringIds.tag_analytics_pdp)+"quantity_selector",integrations.getString("quantity_selector"));

                                }else
                                    editorNew.remove(myContext.getString(AppResources.StringIds.tag_analytics_pdp)+"quantity_selector");

                                // reviews is stored as raw text whatever it holds; it is also
                                // parsed so that, when show is true, its base_url is saved under
                                // the review config key.
                                if(integrations.has("reviews")){
                                    String reviews = integrations.getString("reviews");

                                    try {
                                        // A reviews value that is not a JSON object, or lacks
                                        // base_url, only skips the base URL; the raw text is still
                                        // stored below.
                                        JSONObject reviewsObject = new JSONObject(reviews);
                                        if (!reviewsObject.isNull("show") && reviewsObject.getBoolean("show")) {
                                            String base_url = reviewsObject.getString("base_url");
                                            editorNew.putString(AppConfig.ReviewConfig.baseUrl,base_url);
                                        }
                                    }catch(Exception e){
                                        // move on
                                    }
                                    editorNew.putString(myContext.getString(AppResources.StringIds.tag_analytics_pdp)+"reviews",reviews);

                                }else
                                    editorNew.remove(myContext.getString(AppResources.StringIds.tag_analytics_pdp)+"reviews");
                            }

                            // Stores only the product part of image_config as JSON text; a missing
                            // image_config or a null product removes the key.
                            if(pdp.has("image_config")){
                                JSONObject image_config = pdp.getJSONObject("image_config");

                                if(!image_config.isNull("product")){
                                    JSONObject product = image_config.getJSONObject("product");
                                    editorNew.putString(myContext.getString(AppResources.StringIds.tag_analytics_pdp)+"image_config",product.toString());
                                }else
                                    editorNew.remove(myContext.getString(AppResources.StringIds.tag_analytics_pdp)+"image_config");

                            }else
                                editorNew.remove(myContext.getString(AppResources.StringIds.tag_analytics_pdp)+"image_config");
                            // isNull is true for both a missing key and a JSON null, so either
                            // case, or an empty string, removes the colour.
                            if(!pdp.isNull("page_indicator_color")){
                                String color = pdp.getString("page_indicator_color");
                                if(!TextUtils.isEmpty(color)){
                                    editorNew.putString(myContext.getString(AppResources.StringIds.pdp_page_indicator_color),color);
                                }else
                                    editorNew.remove(myContext.getString(AppResources.StringIds.pdp_page_indicator_color));
                            }else
                                editorNew.remove(myContext.getString(AppResources.StringIds.pdp_page_indicator_color));
                            if(pdp.has(myContext.getString(AppResources.StringIds.json_key_show_out_of_stock_products)))
                                editorNew.putBoolean(myContext.getString(AppResources.StringIds.show_out_of_stock_products_pdp),pdp.getBoolean(myContext.getString(AppResources.StringIds.json_key_show_out_of_stock_products)));
                        }
                        if (settingsObject.has("plp")) {
                            JSONObject plp = settingsObject.getJSONObject("plp");

                            // This commit writes every change queued so far, not only sorting; the
                            // final commit later writes the rest. Without a sorting array the
                            // stored value becomes an empty string.
                            if (plp.has("sorting")) {
                                JSONArray sorting = plp.getJSONArray("sorting");
                                editorNew.putString("sorting",sorting.toString()).commit();
                            } else {
                                editorNew.putString("sorting","").commit();
                            }

                            // A filters block with no show leaves show_filters and the collections
                            // key untouched; only a plp with no filters block removes
                            // show_filters.
                            if (plp.has("filters")) {
                                JSONObject filtersJson = plp.getJSONObject("filters");

                                String dynamicFilterExclude="";

                                // An absent exclude list removes the stored one, so an old list
                                // does not keep filtering.
                                if (filtersJson.has("dynamic_filters_exclude")) {
                                    dynamicFilterExclude = filtersJson.getString("dynamic_filters_exclude");
                                    editorNew.putString(myContext.getString(AppResources.StringIds.dynamic_filters_exclude), dynamicFilterExclude);
                                }else{
                                    editorNew.remove(myContext.getString(AppResources.StringIds.dynamic_filters_exclude));
                                }


                                 if(filtersJson.has("show")) {
                                     boolean showFilter= filtersJson.getBoolean("show");



                                        editorNew.putBoolean(myContext.getString(AppResources.StringIds.show_filters), showFilter);

                                         // The collections key is read only when show is present
                                         // and is never removed here, so an earlier value survives
                                         // when it is absent.
                                         if(filtersJson.has("collections_key")){
                                             String collections_key= filtersJson.getString("collections_key");
                                             editorNew.putString(myContext.getString(AppResources.StringIds.filters_collection_key), collections_key);

                                         }

                                    }



                            }else{
                                editorNew.remove(myContext.getString(AppResources.StringIds.show_filters));
                            }

                            if(plp.has(myContext.getString(AppResources.StringIds.json_key_show_out_of_stock_products)))
                                editorNew.putBoolean(myContext.getString(AppResources.StringIds.show_out_of_stock_products_plp),plp.getBoolean(myContext.getString(AppResources.StringIds.json_key_show_out_of_stock_products)));

                            if(plp.has(myContext.getString(AppResources.StringIds.product_actions)))
                                editorNew.putString(myContext.getString(AppResources.StringIds.product_actions_plp), plp.getString(myContext.getString(AppResources.StringIds.product_actions)));
                        }
                        // Stored as JSON text; isNull skips both a missing and a null
                        // user_addresses and leaves any earlier value.
                        if (!settingsObject.isNull("user_addresses")) {
                            JSONObject user_addresses = settingsObject.getJSONObject("user_addresses");
                            editorNew.putString(myContext.getString(AppResources.StringIds.tag_user_addresses), user_addresses.toString());

                        }
                        if (!settingsObject.isNull("search")) {
                            JSONObject search = settingsObject.getJSONObject("search");


                            if(search.has(myContext.getString(AppResources.StringIds.json_key_show_out_of_stock_products)))
                                editorNew.putBoolean(myContext.getString(AppResources.StringIds.show_out_of_stock_products_search),search.getBoolean(myContext.getString(AppResources.StringIds.json_key_show_out_of_stock_products)));

                            if(search.has(myContext.getString(AppResources.StringIds.product_actions)))
                                editorNew.putString(myContext.getString(AppResources.StringIds.product_actions_search), search.getString(myContext.getString(AppResources.StringIds.product_actions)));

                            if(search.has(myContext.getString(AppResources.StringIds.barcode_scanner)))
                                editorNew.putBoolean(myContext.getString(AppResources.StringIds.barcode_scanner), search.getBoolean(myContext.getString(AppResources.StringIds.barcode_scanner)));


                            // The stored key joins the integrations resource string and the search
                            // resource string, and is removed when absent.
                            if(search.has(myContext.getString(AppResources.StringIds.integrations))){

                                editorNew.putString( myContext.getString(AppResources.StringIds.integrations)+myContext.getString(AppResources.StringIds.search), search.getString(myContext.getString(AppResources.StringIds.integrations)));
                            }else{
                                editorNew.remove(myContext.getString(AppResources.StringIds.integrations)+myContext.getString(AppResources.StringIds.search));
                            }
                            // Only the app_feature_id of display_feature is kept, under the search
                            // resource string plus that suffix.
                            if(search.has("display_feature")){
                                JSONObject feature= search.getJSONObject("display_feature");
                                editorNew.putString( myContext.getString(AppResources.StringIds.search)+"app_feature_id", feature.getString("app_feature_id"));
                            }else{
                                editorNew.remove(myContext.getString(AppResources.StringIds.search)+"app_feature_id");
                            }

                        }
                        if(settingsObject.has("login_register")) {
                            JSONObject login_register = settingsObject.getJSONObject("login_register");

                            // Each login and register entry is stored when present and removed
                            // when absent, so the stored set mirrors the latest configuration.
                            if(login_register.has("tos_url")){
                                editorNew.putString(myContext.getString(AppResources.StringIds.tag_tos_url),login_register.getString("tos_url"));
                            }else{
                                editorNew.remove(myContext.getString(AppResources.StringIds.tag_tos_url));
                            }
                            if(login_register.has("privacy_url")){
                                editorNew.putString(myContext.getString(AppResources.StringIds.tag_privacy_url),login_register.getString("privacy_url"));
                            }else{
                                editorNew.remove(myContext.getString(AppResources.StringIds.tag_privacy_url));
                            }


                            // The form value is kept as text; getString also gives the JSON text
                            // of an object or array.
                            if (login_register.has("form")) {
                                editorNew.putString(myContext.getString(AppResources.StringIds.tag_register_extra_form), login_register.getString("form"));

                            }else{
                                editorNew.remove(myContext.getString(AppResources.StringIds.tag_register_extra_form));
                            }
                            if(login_register.has(myContext.getString(AppResources.StringIds.integrations))){

                                editorNew.putString( myContext.getString(AppResources.StringIds.integrations)+myContext.getString(AppResources.StringIds.tag_analytics_login), login_register.getString(myContext.getString(AppResources.StringIds.integrations)));
                            }else{
                                editorNew.remove(myContext.getString(AppResources.StringIds.integrations)+myContext.getString(AppResources.StringIds.tag_analytics_login));
                            }



                        }

                        if(settingsObject.has("checkout"))
                        {
                            JSONObject checkout=settingsObject.getJSONObject("checkout");

                            // Payment options are stored as array text and never removed here, so
                            // an old list stays when the key is absent.
                            if(checkout.has("payment_options")){
                                JSONArray payment_options = checkout.getJSONArray("payment_options");
                                editorNew.putString(myContext.getString(AppResources.StringIds.tag_payment_options),payment_options.toString());

                            }
                            // has_discounts is removed both when missing and when JSON null.
                            if(!checkout.isNull("has_discounts")){
                                editorNew.putBoolean("plobal_has_discounts",checkout.getBoolean("has_discounts"));

                            }else{
                                editorNew.remove("plobal_has_discounts");
                            }

                            // Native checkout and track order use the same SDK gate as the other
                            // native flags; both are forced false unless both SDK values are
                            // non-empty.
                            if(checkout.has("is_native_checkout")&& !TextUtils.isEmpty(sdk_api_key) && !TextUtils.isEmpty(sdkAppid)){
                                editorNew.putBoolean(myContext.getString(AppResources.StringIds.tag_isNativeCheckout),checkout.getBoolean("is_native_checkout"));
                            }else{
                                editorNew.putBoolean(myContext.getString(AppResources.StringIds.tag_isNativeCheckout),false);
                            }
                            if(checkout.has("show_track_order")&& !TextUtils.isEmpty(sdk_api_key) && !TextUtils.isEmpty(sdkAppid)){
                                editorNew.putBoolean(myContext.getString(AppResources.StringIds.tag_showTrackOrder),checkout.getBoolean("show_track_order"));
                            }else{
                                editorNew.putBoolean(myContext.getString(AppResources.StringIds.tag_showTrackOrder),false);
                            }


                            // The JSON key and the stored key share one resource string; the URL
                            // is only overwritten when present and non-null.
                            if(!checkout.isNull(myContext.getString(AppResources.StringIds.tag_cart_checkout_url)))
                                editorNew.putString(myContext.getString(AppResources.StringIds.tag_cart_checkout_url),checkout.getString(myContext.getString(AppResources.StringIds.tag_cart_checkout_url)));

                            if(checkout.has(myContext.getString(AppResources.StringIds.tag_mobile_discount))){
                                editorNew.putString(myContext.getString(AppResources.StringIds.tag_mobile_discount),checkout.getString(myContext.getString(AppResources.StringIds.tag_mobile_discount)));
                            }else{
                                editorNew.remove(myContext.getString(AppResources.StringIds.tag_mobile_discount));
                            }
                            // The default shipping choice is removed unless shipping holds a
                            // non-null default_selected.
                            if(checkout.has("shipping")){
                                JSONObject shipping=checkout.getJSONObject("shipping");
                                if(!shipping.isNull("default_selected"))
                                    editorNew.putString(myContext.getString(AppResources.StringIds.tag_default_shipping),shipping.getString("default_selected"));
                                else
                                    editorNew.remove(myContext.getString(AppResources.StringIds.tag_default_shipping));
                            }else
                                editorNew.remove(myContext.getString(AppResources.StringIds.tag_default_shipping));


                            // Only one integration under payment_success is handled; it is stored
                            // under the checkout analytics tag plus a suffix and removed when
                            // absent.
                            if(checkout.has("payment_success")){
                                JSONObject payment_success=checkout.getJSONObject("payment_success");
                                if(payment_success.has("integrations")){
                                    JSONObject integrations=payment_success.getJSONObject("integrations");
                                    if(integrations.has("limespot")){

                                        editorNew.putString(myContext.getString(AppResources.StringIds.tag_analytics_checkout)+"LIMESPOT",integrations.getString("limespot"));
                                    }else
                                        editorNew.remove(myContext.getString(AppResources.StringIds.tag_analytics_checkout)+"LIMESPOT");

                                }
                            }

                        }

                        if(settingsObject.has("currency")){


                            JSONObject currency=settingsObject.getJSONObject("currency");

                            if(currency.has("multi_currency")){
                              JSONObject multi_curr=  currency.getJSONObject("multi_currency");
                                // The multi-currency flag ends up true only when enabled is true
                                // and currencies is a non-empty array; for example enabled true
                                // with [] stores false. A missing or null enabled, or no
                                // multi_currency block, also stores false.
                                if(!multi_curr.isNull("enabled")){
                                    boolean enabled=multi_curr.getBoolean("enabled");

                                    if(enabled) {
                                        if (!multi_curr.isNull("currencies")) {
                                            JSONArray curencies = multi_curr.getJSONArray("currencies");
                                            // The list is written only when non-empty and is not
                                            // removed when the flag turns false, so a list from an
                                            // earlier call stays stored.
                                            if (curencies.length() > 0)
                                                editorNew.putString(myContext.getString(AppResources.StringIds.tag_multi_currency_list), curencies.toString());
                                            else
                                                enabled = false;
                                        }else
                                            enabled=false;
                                    }
                                    editorNew.putBoolean(myContext.getString(AppResources.StringIds.tag_multi_currency),enabled);

                                }else{
                                    editorNew.putBoolean(myContext.getString(AppResources.StringIds.tag_multi_currency),false);
                                }
                            }
                            else{
                                editorNew.putBoolean(myContext.getString(AppResources.StringIds.tag_multi_currency),false);
                            }

                        }


                         // The video flag is either true or removed, never stored as false; a
                         // videoplayer block without enabled throws into the inner catch.
                         if(!settingsObject.isNull("integrations")){
                            JSONObject integrations=settingsObject.getJSONObject("integrations");
                             if(!integrations.isNull("videoplayer")){
                                 JSONObject videoplayer = integrations.getJSONObject("videoplayer");
                                 if(videoplayer.getBoolean("enabled")){

                                     editorNew.putBoolean(myContext.getString(AppResources.StringIds.show_video),videoplayer.getBoolean("enabled"));
                                 }else
                                     editorNew.remove(myContext.getString(AppResources.StringIds.show_video));
                             }else
                                 editorNew.remove(myContext.getString(AppResources.StringIds.show_video));
                        }


                    } catch (Exception e) {
                        new ErrorReporter(myContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
                    }
                }
                // Reached after the inner catch too, so a bad settings block still saves the
                // required keys and any settings read before the failure.
                editorNew.commit();
                // Called after the commit, so the stored keys are already written when the buy
                // client is set up.
                SDKUtility.getInstance(myContext).initializeBuyClient();

        } catch (Exception e) {
            new ErrorReporter(myContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }

    }


    /**
     * A user counts as logged in when the id key holds a non-empty string; logoutLocally clears
     * it, and storeUserDetails sets it.
     */
    public boolean IsUserLoggedIn() {

        SharedPreferences sharedPreferences = myContext.getSharedPreferences(USER_BASIC_DETAILS, Context.MODE_PRIVATE);
        return sharedPreferences.contains("ID") && !TextUtils.isEmpty(sharedPreferences.getString("ID", ""));

    }

    /**
     * Store setting getters read the package-named file and return an empty string for a missing
     * key; the store keys here are written by storeEcomm.
     */
    public String getApp_api_key() {
        return sharedPreferences.getString("app_api_key", "");
    }
    public String get_Sdk_api_key() {
        return sharedPreferences.getString("sdk_api_key", "");
    }

    public String get_Sdk_App_ID() {
        return sharedPreferences.getString("sdk_app_id", "");
    }

    public String getApp_token() {

        return sharedPreferences.getString("app_token", "");
    }

    /**
     * No method in this class writes mobile_api_key or mobile_channel_id, so these return whatever
     * another writer left, or an empty string.
     */
    public String getMobile_api_key() {
        return sharedPreferences.getString("mobile_api_key", "");

    }

    public String getMobile_channel_id() {
        return sharedPreferences.getString("mobile_channel_id", "");

    }

    public String getShop_name() {
        return sharedPreferences.getString("shop_name", "");
    }

    public String getShop_url() {
        return sharedPreferences.getString("shop_url", "");
    }
    /**
     * storeEcomm does not write shop_domain; the value comes from elsewhere or is empty.
     */
    public String getShopDomain() {
        return sharedPreferences.getString("shop_domain", "");
    }

    public String getProxy_url() {
        return sharedPreferences.getString("proxy_url", "");
    }

    /**
     * Maps a request type to a path and prefixes it with the scheme resource and the stored shop
     * URL; for example shop_url "a.example" with SHOP_JSON_REQUEST gives scheme
     * "://a.example/admin/shop.json".
     */
    public String getURL(int tag) {
        String url = null;


        switch (tag) {
            case LibConstants.REQUEST_TYPE.SMART_COLLECTION_REQUEST:
                url = "/admin/smart_collections.json";
                break;
            case LibConstants.REQUEST_TYPE.ORDER_REQUEST: {
                url = "/admin/orders.json";
                break;
            }
            case LibConstants.REQUEST_TYPE.PRODUCT_REQUEST:
                url = "/admin/products.json?collection_id=";
                break;
            case LibConstants.REQUEST_TYPE.ALL_PRODUCT_REQUEST:
                url = "/admin/products.json";
                break;
            case LibConstants.REQUEST_TYPE.CUSTOM_COLLECTION_REQUEST:
                url = "/admin/custom_collections.json";
                break;
            case LibConstants.REQUEST_TYPE.SHOP_JSON_REQUEST:
                url = "/admin/shop.json";
                break;
            case LibConstants.REQUEST_TYPE.PAGE_REQUEST:
                url = "/admin/pages.json";
                break;
            case LibConstants.REQUEST_TYPE.POLICIES_REQUEST:
                url = "/admin/policies.json";
                break;

            case LibConstants.REQUEST_TYPE.ALL_CATEGORY_REQUEST:
                // Proxy cases append the stored proxy_url and a func query after the shop URL, so
                // proxy_url is used as a path on the shop host; an empty proxy_url leaves just the
                // query.
                url = getProxy_url() + "?func=getNavigationLinks";
                break;
            case LibConstants.REQUEST_TYPE.CATEGORY_SUBCATEGORY_PRODUCTS_REQUEST:
                // Paths ending in "=" expect the caller to append the value, such as the
                // categories URL or product ids.
                url =getProxy_url() + "?func=getProductsListing&categories_url=";
                break;

            case LibConstants.REQUEST_TYPE.SINGLE_PRODUCT_REQUEST:
                // Product ids are appended after "ids=" by the caller, typically comma-separated,
                // which sortProductsByIds can then use to restore their order.
                url = "/admin/products.json?ids=";
                break;
            case LibConstants.REQUEST_TYPE.CART_OUTOFSTOCK_REQUEST:
                url = "/admin/products.json";
                break;


            case LibConstants.REQUEST_TYPE.HOME_PAGE_BANNERS_REQUEST:
                url = getProxy_url()+"?func=getHomePageResources";
                break;
            case LibConstants.REQUEST_TYPE.PAGES_REQUEST:
                url =getProxy_url() + "?func=getPages&auth=";
                break;
            case LibConstants.REQUEST_TYPE.FEATURED_PRODUCTS:
                url = getProxy_url()+"?func=getPaginatedProductsByCollection&collection=featured_mobile_products";
                break;

            case LibConstants.REQUEST_TYPE.CUSTOMER_ACCOUNT_SETTINGS:
                url =getProxy_url()+"?func=getCustomerAccountSetting";

                break;

            case LibConstants.REQUEST_TYPE.ALL_CATEGORY_PREVIEW_REQUEST:
                url =getProxy_url()+"?func=getNavigationLinks&app=preview";
                break;
            case LibConstants.REQUEST_TYPE.GET_COUNTRY_LIST_REQUEST:
                url = "/admin/countries.json";
                break;

            case LibConstants.REQUEST_TYPE.CHECKOUT_ADMIN_REQUEST:
                // Ends with "/" so the caller can append a checkout identifier.
                url = "/admin/checkouts/";
                break;


            // An unknown tag leaves url null, and Java string joining then puts the text "null" at
            // the end of the returned URL.
            default:
                break;
        }

        return myContext.getString(R.string.shop_url_scheme) + "://" + getShop_url() + url;
    }

    /**
     * Caches the raw country list response text under a resource-defined key in the package-named
     * file.
     */
    public void setAllCountriesResponse(String allCountries){
        SharedPreferences.Editor editor = sharedPreferences.edit();

       editor.putString(myContext.getResources().getString(AppResources.StringIds.tag_all_countries_response),allCountries);
        editor.commit();
    }
    public String getAllCountriesResponse(){
        return sharedPreferences.getString(myContext.getResources().getString(AppResources.StringIds.tag_all_countries_response),"");
    }

    /**
     * Reads a per-screen out-of-stock flag and defaults to showing products: a missing key gives
     * true, and a key holding a non-boolean value makes getBoolean throw, which is caught and also
     * gives true.
     */
    public boolean showOutOfStockProducts(String key){

        boolean show=true;
        try{

            show=sharedPreferences.getBoolean(key,true);
        }catch (Exception e){

        }

    return show;
    }
    /**
     * Same file and behaviour as getKeyValuePair; a missing key gives an empty string.
     */
    public String getUserDetailsByKey(String key){
        SharedPreferences pref = myContext.getSharedPreferences(Utility.USER_BASIC_DETAILS, Context.MODE_PRIVATE);

        return pref.contains(key) ? pref.getString(key, "") : "";

    }

    /**
     * Same as storeKeyValuePair; a failure is reported rather than thrown.
     */
    public void storeUserDetailsByKeyValuePair(String key, String value){

        try {
            SharedPreferences.Editor editor = myContext.getSharedPreferences(Utility.USER_BASIC_DETAILS, Context.MODE_PRIVATE).edit();
            editor.putString(key, value);
            editor.commit();
        }catch (Exception e){
            new ErrorReporter(myContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Stores half the token's remaining whole days as the renewal interval; a null token or expiry
     * date fails and is reported, leaving the old value.
     */
    public void storeRenewDays(Customer.CustomerAccessToken accessToken) {
        try {
            // get the difference


            Date currentDate =  Calendar.getInstance().getTime();

            Date futureDate = accessToken.expiresAt;

             // The count comes from CategoryLinker.daysBetween and is narrowed to int before
             // halving.
             int rem=(int)CategoryLinker.daysBetween(currentDate, futureDate,TimeUnit.DAYS);

            // Integer division rounds toward zero: 7 days gives "3", 1 day gives "0", and -3 gives
            // "-1".
            String renewDays = String.valueOf(rem/2);

            Logger.debug(TAG, "Token renewal days : " + rem);
            Logger.debug(TAG, "Token renewal half days : " + renewDays);

            // storing the renew days in shared prefs
            storeUserDetailsByKeyValuePair(RENEW_DAYS, renewDays);

        }catch (Exception e) {
            new ErrorReporter(myContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }
    /**
     * Reorders products to follow a comma-separated id list. Each id takes the first product with
     * that id; ids with no match are skipped, so the result can be shorter than the input.
     */
    public ArrayList<ProductModel> sortProductsByIds(String ids, ArrayList<ProductModel> products) {
        // The parts are not trimmed, so "1, 2" yields " 2", which matches no product id; an empty
        // string yields one empty part.
        String[] idsArr = ids.split(",");
        ArrayList<ProductModel> sortedList= new ArrayList<>();
        for(int i=0;i<idsArr.length;i++){
            for(int j=0;j<products.size();j++){
                ProductModel productModel= products.get(j);
                // A repeated id in the list adds the same product twice, and a product with a null
                // id makes equals throw.
                if(productModel.getProduct_id().equals(idsArr[i])){
                    sortedList.add(productModel);
                    break;
                }
            }

        }
        return sortedList;
    }

    /**
     * Returns the first variant whose id equals variantId ignoring case, or null when the list is
     * null or has no match; variantId must be non-null once the list has entries.
     */
    public Variant getVariantByVariantId(String variantId,ArrayList<Variant> variantList){
        if(variantList!=null){
            for(int i=0;i<variantList.size();i++){
                if(variantId.equalsIgnoreCase(variantList.get(i).getVariants_Id())){
                    return variantList.get(i);

                }
            }
        }

        // Null tells the caller no variant matched, so callers must check before use.
        return null;
    }

}
