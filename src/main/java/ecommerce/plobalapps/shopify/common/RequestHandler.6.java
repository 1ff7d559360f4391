package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import ecommerce.plobalapps.shopify.AppResources.StringIds;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.AppPreferences;
import privaza.android.baselib.utils.ErrorReporter;
import privaza.android.baselib.utils.PlobalFunctions;
import privaza.android.baselib.model.CategoryConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.integrations.CartLocalDeliveryModel;

/**
 * Answers configuration requests that arrive as Messages. Each reply goes back through msg.replyTo
 * and reuses the request's msg.what, so the caller can match it to its request. mContext must be
 * set before any request arrives, because every key is resolved through it.
 */
public class RequestHandler  implements Config {
	/**
	 * Starts out null. Every branch reads resources and preferences through it, so it must be set
	 * before _handleConfigRequest runs.
	 */
	private Context mContext = null;

	/**
	 * Sends one reply, picked by the request's TAG string, and fills it from preferences or
	 * feature JSON. Most branches reply with REQUEST_STATUS true even when their JSON section is
	 * missing or malformed; that data is just left out. A failure outside a local try (a null TAG
	 * value, a null replyTo, an unparsable feature menu) goes to the outer catch, and no reply is
	 * sent.
	 */
	private void _handleConfigRequest(Message msg) {
        try {
            Bundle b = msg.getData();
            // A request with no bundle or no TAG gets no reply at all, so the sender must not
            // block waiting for one.
            if (b == null || !b.containsKey("TAG")) {
                return;
            }
            String tag = b.getString("TAG");
            // If TAG is present but mapped to null, tag.equals throws and the outer catch reports
            // it.
            if (tag.equals(mContext.getResources().getString(StringIds.cart_order_details))) {
                Message response = Message.obtain(null, msg.what);
                Bundle replyBundle = new Bundle();
                replyBundle.putString("TAG", mContext.getString(StringIds.config));
                replyBundle.putBoolean("REQUEST_STATUS", true);
                // cart_order_details is always answered false here. Only the filter flag comes
                // from preferences.
                replyBundle.putBoolean(mContext.getResources().getString(StringIds.cart_order_details), false);
                boolean showFilter = AppPreferences.getInstance().getBoolean(mContext, mContext.getPackageName(),
                        mContext.getString(StringIds.show_filters), false);
                replyBundle.putBoolean(mContext.getResources().getString(StringIds. filter), showFilter);
                response.setData(replyBundle);
                msg.replyTo.send(response);
            }
            // This starts a new if chain instead of continuing with else. A cart_order_details
            // request is tested again against the tags below. It gets a single reply only while
            // those resource strings differ from it.
            if (tag.equals(mContext.getResources().getString(StringIds. product))) {
                Message response = Message.obtain(null, msg.what);
                Bundle replyBundle = new Bundle();
                replyBundle.putString("TAG", mContext.getString(StringIds.config));
                replyBundle.putBoolean("REQUEST_STATUS", true);
                boolean filter = AppPreferences.getInstance().getBoolean(mContext, mContext.getPackageName(),
                        mContext.getString(StringIds.show_filters), false);
                replyBundle.putBoolean(mContext.getResources().getString(StringIds. filter), filter);
                response.setData(replyBundle);
                msg.replyTo.send(response);
            } else if (tag.equals(mContext.getResources().getString(StringIds. home_tab))) {
                Message response = Message.obtain(null, msg.what);
                Bundle replyBundle = new Bundle();
                // Without send_list, the reply carries only TAG and REQUEST_STATUS. No feature is
                // read and no cache is touched.
                if (b.getBoolean("send_list")) {
                    PlobalFunctions pf = PlobalFunctions.getInstance(mContext.getApplicationContext());
                    JSONObject tabElement = pf.findFeatureById("24");
                    // A non-empty app_feature_id replaces the default feature "24" with that
                    // feature's menu JSON. A parse error here is not caught locally, so no reply
                    // is sent.
                    if (b.containsKey("app_feature_id")) {
                        String app_feature_id = b.getString("app_feature_id");
                        if (!TextUtils.isEmpty(app_feature_id))
                            tabElement = new JSONObject(pf.getFeatureMenuJson(app_feature_id));
                    }
                    if (tabElement != null) {
                        AppPreferences appPreferences = AppPreferences.getInstance();
                        /*empty caching if 33*/
                        String layoutId = tabElement.isNull("layout_id") ? "" : tabElement.getString("layout_id");
                        // The compare ignores case. A null or missing layout_id becomes "" and
                        // takes the else branch.
                        if (layoutId.equalsIgnoreCase("33")) {
                            // Layout "33" wipes the cached banner and home product responses and
                            // resets the featured flag. It also writes is_first_launch, so the
                            // home screen rebuilds from fresh data.
                            appPreferences.setString(mContext, mContext.getPackageName(), mContext.getString(StringIds.custom_banner_response), "");
                            appPreferences.setString(mContext, mContext.getPackageName(), mContext.getString(StringIds.smart_banner_response), "");
                            appPreferences.setString(mContext, mContext.getPackageName(), mContext.getString(StringIds.home_product_cached_list_json), "");
                            appPreferences.setString(mContext, mContext.getPackageName(), "is_first_launch", "is_first_launch");
                            appPreferences.setBoolean(mContext, mContext.getPackageName(), mContext.getString(StringIds.home_product_cached_list_is_featured), false);
                        } else {
                            // Any other layout clears only home_arrangement, and writes it to the
                            // separate "caching" preferences file, not the package file.
                            appPreferences.setString(mContext, "caching", "home_arrangement", "");
                        }
                        JSONArray elementArray = new JSONArray();
                        try {
                            // A missing elements_json, configuration or arrangement leaves the
                            // empty array. The list is then built from nothing, and the reply is
                            // still sent.
                            elementArray = tabElement.getJSONObject("elements_json").getJSONObject("configuration").getJSONArray("arrangement");
                        } catch (Exception e) {
                        }
                        ArrayList<LayoutModel> layoutModels = getArrangementList(elementArray);
                        replyBundle.putParcelableArrayList(mContext.getString(StringIds.list), layoutModels);
                    }
                }
                replyBundle.putString("TAG", mContext.getString(StringIds.config));
                replyBundle.putBoolean("REQUEST_STATUS", true);
                response.setData(replyBundle);
                msg.replyTo.send(response);
            } else if (tag.equals(mContext.getResources().getString(StringIds. category_tab))) {
                Message response = Message.obtain(null, msg.what);
                Bundle replyBundle = new Bundle();
                if (b.getBoolean("send_list")) {
                    PlobalFunctions pf = PlobalFunctions.getInstance(mContext.getApplicationContext());
                    JSONObject tabElement = pf.findFeatureById("25");
                    // Same override rule as the home tab, with default feature "25".
                    if (b.containsKey("app_feature_id")) {
                        String app_feature_id = b.getString("app_feature_id");
                        if (!TextUtils.isEmpty(app_feature_id)) {
                            String categoryJsonKey = "Category25" + app_feature_id;
                            tabElement = new JSONObject(pf.getFeatureMenuJson(app_feature_id));
                        }
                    }
                    if (tabElement != null) {
                        AppPreferences appPreferences = AppPreferences.getInstance();
                        /*empty caching if 34*/
                        String layoutId = tabElement.isNull("layout_id") ? "" : tabElement.getString("layout_id");
                        // Layout "34" clears the cached category_json so the category tab is
                        // rebuilt.
                        if (layoutId.equalsIgnoreCase("34")) {
                            appPreferences.setString(mContext, mContext.getPackageName(), "category_json", "");
                        }
                        JSONArray elementArray = new JSONArray();
                        // This stays null when elements_json or configuration is missing. If only
                        // arrangement is missing, it is set while elementArray stays empty.
                        JSONObject configJsonObject = null;
                        try {
                            configJsonObject = tabElement.getJSONObject("elements_json").getJSONObject("configuration");
                            elementArray = configJsonObject.getJSONArray("arrangement");

                        } catch (Exception e) {
                        }
                        DynamicLayoutUtility ut = DynamicLayoutUtility.getInstance();
                        ArrayList<LayoutModel> categoryElements = ut.getCategoryElementsList(mContext, elementArray, ("-1"));
                        replyBundle.putParcelableArrayList(mContext.getString(StringIds.list), categoryElements);
                        CategoryConfigModel categoryConfigModel = ut.getCategoryThemeConfig(configJsonObject);
                        // tag_details is added only when a theme config could be built, so readers
                        // must allow it to be absent.
                        if (categoryConfigModel != null) {
                            replyBundle.putParcelable(mContext.getString(StringIds.tag_details), categoryConfigModel);
                        }
                    }
                }
                replyBundle.putString("TAG", mContext.getString(StringIds.config));
                replyBundle.putBoolean("REQUEST_STATUS", true);
                response.setData(replyBundle);
                msg.replyTo.send(response);
            } else if (tag.equals(mContext.getResources().getString(StringIds. more_page))) {
                Message response = Message.obtain(null, msg.what);
                Bundle replyBundle = new Bundle();
                replyBundle.putString("TAG", mContext.getString(StringIds.config));
                SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                // Contact us and "show love" default to shown. Multi-currency defaults to off.
                boolean isContactUs = prefs.getBoolean(mContext.getString(StringIds.tag_showContactUs), true);
                boolean isSayThanks = prefs.getBoolean(mContext.getString(StringIds.tag_show_love), true);
                // The flag is read under tag_show_love but sent under is_show_your_love.
                replyBundle.putBoolean(mContext.getString(StringIds.is_show_your_love), isSayThanks);
                boolean isMulticurrencyEnabled = prefs.getBoolean(mContext.getString(StringIds.tag_multi_currency), false);
                replyBundle.putBoolean(mContext.getString(StringIds.tag_multi_currency), isMulticurrencyEnabled);
                // The currency list is sent only when multi-currency is on. It is the stored
                // string as is, "" if none.
                if (isMulticurrencyEnabled) {
                    String currencyList = prefs.getString(mContext.getString(StringIds.tag_multi_currency_list), "");
                    replyBundle.putString(mContext.getString(StringIds.tag_multi_currency_list), currencyList);
                }
                replyBundle.putBoolean(mContext.getString(StringIds.tag_multi_lang), AppConfig.MultiLanguage.enabled);
                if (AppConfig.MultiLanguage.enabled) {
                    String multiLanguageJson = "";
                    if (!TextUtils.isEmpty(multiLanguageJson)) {
                        try {
                            JSONObject multiLanguageConfig = new JSONObject(multiLanguageJson);
                            if (!multiLanguageConfig.isNull("languages")) {
                                JSONArray languages = multiLanguageConfig.getJSONArray("languages");
                                if (languages.length() > 0) {
                                    replyBundle.putString(mContext.getString(StringIds.tag_multi_lang_list), languages.toString());
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
                String moreTitle = prefs.getString(mContext.getString(StringIds.tag_more_title), "");
                String infoTitle = prefs.getString(mContext.getString(StringIds.tag_info_title), "");
                String lovedTitle = prefs.getString(mContext.getString(StringIds.tag_show_love_title), "");
                String contactTitle = prefs.getString(mContext.getString(StringIds.tag_showContactUs_title), "");

                // A stored literal "null", in any case, counts as no title and the key is left
                // out. An empty stored title is still sent.
                if (moreTitle != null && !moreTitle.equalsIgnoreCase("null")) {
                    replyBundle.putString(mContext.getString(StringIds.tag_more_title), moreTitle);
                }
                if (infoTitle != null && !infoTitle.equalsIgnoreCase("null")) {
                    replyBundle.putString(mContext.getString(StringIds.tag_info_title), infoTitle);
                }
                if (lovedTitle != null && !lovedTitle.equalsIgnoreCase("null")) {
                    replyBundle.putString(mContext.getString(StringIds.tag_show_love_title), lovedTitle);
                }

                if (contactTitle != null && !contactTitle.equalsIgnoreCase("null")) {
                  replyBundle.putString(mContext.getString(StringIds.tag_showContactUs_title), contactTitle);
                }
                replyBundle.putBoolean(mContext.getString(StringIds.is_contact_us), isContactUs);
                replyBundle.putBoolean("REQUEST_STATUS", true);
                response.setData(replyBundle);
                msg.replyTo.send(response);
            } else if (tag.equals(mContext.getResources().getString(StringIds. cart))) {
                Message response = Message.obtain(null, msg.what);
                Bundle replyBundle = new Bundle();
                replyBundle.putString("TAG", mContext.getString(StringIds.config));
                PlobalFunctions pf = PlobalFunctions.getInstance(mContext.getApplicationContext());
                // The cart feature id is itself a string resource, not a fixed number like the
                // tabs.
                JSONObject tabElement = pf.findFeatureById(mContext.getString(StringIds.config_shop_cart));
                if (tabElement != null) {
                    // One try covers all cart parsing. Both lists are put into the bundle only
                    // after all of it finishes. A throw partway, such as a missing "show", "type"
                    // or "label", drops every integration already built. The reply is still sent
                    // with coupon false.
                    try {
                        JSONObject elementJsonObject = tabElement.getJSONObject("elements_json");
                        JSONObject integrationsObject = elementJsonObject.getJSONObject("integrations");
                        if (integrationsObject.has("name")) {
                            replyBundle.putString(mContext.getResources().getString(StringIds.title), integrationsObject.getString("name"));
                        }
                        JSONArray arrangeData = integrationsObject.getJSONArray("arrangement");
                        ArrayList<IntegrationsModel> integrationsModels = new ArrayList<>();
                        for (int i = 0; i < arrangeData.length(); i++) {
                            JSONObject object = arrangeData.getJSONObject(i);
                            String type = object.getString("type");
                            switch (type) {
                                // Entries under note_attributes are added whether or not they
                                // carry "show". Only local_delivery entries get an id (their name)
                                // and, when time_slot_api has a url, a delivery model.
                                case "note_attributes":
                                    JSONArray instructionsArray = object.getJSONArray("integrations");
                                    for (int j = 0; j < instructionsArray.length(); j++) {
                                        IntegrationsModel model = new IntegrationsModel();
                                        JSONObject jsobL = instructionsArray.getJSONObject(j);
                                        if (jsobL.has("required"))
                                            model.setRequired(jsobL.getBoolean("required"));
                                        String detailType = jsobL.getString("type");
                                        model.setType(detailType);
                                        if (detailType.equals("local_delivery")) {
                                            if (jsobL.has("time_slot_api")) {
                                                JSONObject timeJsonObject = jsobL.getJSONObject("time_slot_api");
                                                if (timeJsonObject.has("url")) {
                                                    CartLocalDeliveryModel deliveryModel = new CartLocalDeliveryModel();
                                                    deliveryModel.setUrl(timeJsonObject.getString("url"));
                                                    model.setDetailsObject(deliveryModel);
                                                }
                                            }
                                            model.setId(jsobL.getString("name"));
                                        }
                                        integrationsModels.add(model);
                                    }
                                    break;
                                default:
                                    // Other arrangement types are added only when "show" is true.
                                    // A missing "show" throws and ends all cart parsing.
                                    if (object.getBoolean("show")) {
                                        IntegrationsModel model = new IntegrationsModel();
                                        if (object.has("required"))
                                            model.setRequired(object.getBoolean("required"));
                                        model.setType(type);
                                        switch (type) {
                                            case "text":
                                                // A text field defaults to 3 lines when no_of_lines
                                                // is absent.
                                                int lines = 3;
                                                if (object.has("no_of_lines"))
                                                    lines = object.getInt("no_of_lines");
                                                model.setDetailsObject(lines);
                                                break;
                                            case "checkbox":
                                                if (object.has("attribute_value"))
                                                    model.setDefault_values(object.getString("attribute_value"));
                                                if (object.has("attribute_id"))
                                                    model.setId(object.getString("attribute_id"));
                                                if (object.has("error_message"))
                                                    model.setError_message(object.getString("error_message"));
                                                break;
                                        }
                                        model.setLabel(object.getString("label"));
                                        integrationsModels.add(model);
                                    }
                                    break;
                            }
                        }
                        // LimeSpot entries need both "show" true and a non-null type. They go
                        // under footer_integrations, separate from integrations.
                        if (AppConfig.LimeSpotConfig.isEnabled && integrationsObject.has("limespot")) {
                            ArrayList<IntegrationsModel> limeSpotList = new ArrayList<>();
                            JSONArray limeSpotArray = integrationsObject.getJSONObject("limespot").getJSONArray("arrangement");
                            for (int i = 0; i < limeSpotArray.length(); i++) {
                                JSONObject limeSpotJson = limeSpotArray.getJSONObject(i);
                                if (limeSpotJson.getBoolean("show") && !limeSpotJson.isNull("type")) {
                                    IntegrationsModel limeSpotModel = new IntegrationsModel();
                                    limeSpotModel.setType(limeSpotJson.getString("type"));
                                    limeSpotModel.setLabel(limeSpotJson.getString("label"));
                                    limeSpotList.add(limeSpotModel);
                                }
                            }
                            if (limeSpotList.size() > 0)
                                replyBundle.putSerializable(mContext.getString(StringIds.footer_integrations), limeSpotList);
                        }
                        if (integrationsModels.size() > 0)
                            replyBundle.putSerializable(mContext.getString(StringIds.integrations), integrationsModels);
                    } catch (Exception e) {
                        String s = e.getMessage();
                    }
                }
                replyBundle.putBoolean("REQUEST_STATUS", true);
                replyBundle.putBoolean(mContext.getResources().getString(StringIds.coupon), false);
                response.setData(replyBundle);
                msg.replyTo.send(response);
            } else if (tag.equals(mContext.getResources().getString(StringIds.tag_analytics_pdp))) {
                Message response = Message.obtain(null, msg.what);
                Bundle replyBundle = new Bundle();
                JSONObject jsonObject = new JSONObject();
                replyBundle.putBoolean("REQUEST_STATUS", true);
                SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                // Shipping charges, more info and buy now default to shown. Video defaults to
                // hidden.
                boolean showShippingCharges = prefs.getBoolean(mContext.getString(StringIds.tag_displayShppingCharges), true);
                boolean showMoreInfo = prefs.getBoolean(mContext.getString(StringIds.tag_moreInfoFromPDP), true);
                boolean showBuyNow = prefs.getBoolean(mContext.getString(StringIds.show_buy_now), true);
                boolean showVideo = prefs.getBoolean(mContext.getString(StringIds.show_video), false);
                jsonObject.put(mContext.getString(StringIds.show_video), showVideo);
                jsonObject.put(mContext.getString(StringIds.shipping_charge), showShippingCharges);
                jsonObject.put(mContext.getString(StringIds.is_more_section), showMoreInfo);
                jsonObject.put(mContext.getString(StringIds.show_buy_now), showBuyNow);
                // Entries are added in this fixed order: webviews, LimeSpot, reviews, quantity
                // selector. Each source has its own try, so malformed JSON in one leaves the
                // others intact. A throw mid-loop keeps the entries added before it.
                ArrayList<IntegrationsModel> arrangements = new ArrayList<>();
                // Each PDP source is stored under the tag_analytics_pdp string plus a suffix
                // ("scripts", "LIMESPOT", "reviews", "quantity_selector").
                String analyticsWebview = prefs.getString(mContext.getString(StringIds.tag_analytics_pdp) + "scripts", "");
                if (!TextUtils.isEmpty(analyticsWebview)) {
                    try {
                        JSONObject reviewsObject = new JSONObject(analyticsWebview);
                        if (!reviewsObject.isNull("webviews")) {
                            JSONArray array = reviewsObject.getJSONArray("webviews");
                            if (array != null && array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject reviewDetailsObject = array.getJSONObject(i);
                                    if (reviewDetailsObject.getBoolean("show")) {
                                        IntegrationsModel integrationsModel = new IntegrationsModel();
                                        integrationsModel.setType("webview");
                                        integrationsModel.setValue(reviewDetailsObject.getString("link"));
                                        // A webview whose show is true but which lacks link or
                                        // position throws. This ends the webview loop, but earlier
                                        // webviews are kept.
                                        integrationsModel.setPosition(reviewDetailsObject.getString("position"));
                                        arrangements.add(integrationsModel);
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                    }
                }
                if (AppConfig.LimeSpotConfig.isEnabled) {
                    String limeSpotStrings = prefs.getString(mContext.getString(StringIds.tag_analytics_pdp) + "LIMESPOT", "");
                    if (!TextUtils.isEmpty(limeSpotStrings)) {
                        try {
                            JSONObject limeSpotJson = new JSONObject(limeSpotStrings);
                            if (!limeSpotJson.isNull("arrangement")) {
                                JSONArray limeSpotArray = limeSpotJson.getJSONArray("arrangement");
                                if (limeSpotArray != null && limeSpotArray.length() > 0) {
                                    for (int i = 0; i < limeSpotArray.length(); i++) {
                                        JSONObject limeSpotElement = limeSpotArray.getJSONObject(i);
                                        if (limeSpotElement.getBoolean("show")) {
                                            IntegrationsModel limeSpotIntegration = new IntegrationsModel();
                                            // LimeSpot blocks on the product page are always
                                            // placed below_description.
                                            limeSpotIntegration.setPosition("below_description");
                                            limeSpotIntegration.setType(limeSpotElement.getString("type"));
                                            limeSpotIntegration.setLabel(limeSpotElement.getString("label"));
                                            arrangements.add(limeSpotIntegration);
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                        }
                    }
                }
                String analyticsReviews = prefs.getString(mContext.getString(StringIds.tag_analytics_pdp) + "reviews", "");
                if (!TextUtils.isEmpty(analyticsReviews)) {
                    try {
                        JSONObject reviewsObject = new JSONObject(analyticsReviews);
                        if (!reviewsObject.isNull("show")) {
                            if (reviewsObject.getBoolean("show")) {
                                IntegrationsModel model = new IntegrationsModel();
                                model.setType("reviews");
                                // For reviews the "type" value is stored as the id, while the
                                // model type is the fixed "reviews".
                                model.setId(reviewsObject.getString("type"));
                                model.setPosition("below_description");
                                arrangements.add(model);
                            }
                        }
                    } catch (Exception ex) {
                    }
                }
                String quantityString = prefs.getString(mContext.getString(StringIds.tag_analytics_pdp) + "quantity_selector", "");
                if (!TextUtils.isEmpty(quantityString)) {
                    try {
                        JSONObject quantityObj = new JSONObject(quantityString);
                        // A missing "show" throws here and is caught, so no quantity selector is
                        // added.
                        if (quantityObj.getBoolean("show")) {
                            IntegrationsModel model = new IntegrationsModel();
                            model.setType("quantity_selector");
                            arrangements.add(model);
                        }
                    } catch (Exception ex) {
                    }
                }
                if (arrangements.size() > 0) {
                    replyBundle.putSerializable(mContext.getResources().getString(StringIds.integrations), arrangements);
                }
                // The display flags travel as one JSON string under the config key. This reply
                // carries no TAG, unlike most branches.
                replyBundle.putString(mContext.getString(StringIds.config), jsonObject.toString());
                response.setData(replyBundle);
                msg.replyTo.send(response);
            } else if (tag.equals(mContext.getResources().getString(StringIds.search))) {
                Message response = Message.obtain(null, msg.what);
                Bundle replyBundle = new Bundle();
                replyBundle.putString("TAG", mContext.getString(StringIds.config));
                SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                // The search integration JSON is stored under the integrations string followed by
                // the search string.
                String searchString = prefs.getString(mContext.getString(StringIds.integrations) + mContext.getString(StringIds.search), "");
                if (!TextUtils.isEmpty(searchString)) {
                    try {
                        JSONObject searchJson = new JSONObject(searchString);
                        if (searchJson.has("searchanise")) {
                            JSONObject searchObject = searchJson.getJSONObject("searchanise");
                            // Searchanise is sent only when enabled and with a non-null url. It
                            // goes as a single model, not a list, under the same integrations key
                            // other branches use for lists.
                            if (searchObject.getBoolean("enabled")) {
                                if (!searchObject.isNull("url")) {
                                    IntegrationsModel mode = new IntegrationsModel();
                                    mode.setType("searchanise");
                                    mode.setDetailsObject(searchObject.getString("url"));
                                    replyBundle.putSerializable(mContext.getString(StringIds.integrations), mode);
                                }
                            }
                        }
                    } catch (Exception ex) {

                    }
                }
                // Always sent, as "" when no search feature id was stored.
                replyBundle.putString("app_feature_id", prefs.getString(mContext.getString(StringIds.search) + "app_feature_id", ""));
                replyBundle.putBoolean("REQUEST_STATUS", true);
                response.setData(replyBundle);
                msg.replyTo.send(response);
            } else if (tag.equals(mContext.getResources().getString(StringIds.tag_analytics_checkout))) {
                Message response = Message.obtain(null, msg.what);
                Bundle replyBundle = new Bundle();
                JSONObject jsonObject = new JSONObject();
                replyBundle.putBoolean("REQUEST_STATUS", true);
                SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                // Checkout only offers LimeSpot integrations. With LimeSpot off or unset, the
                // reply carries just the status and an empty "{}" config.
                if (AppConfig.LimeSpotConfig.isEnabled) {
                    String limeSpotStrings = prefs.getString(mContext.getString(StringIds.tag_analytics_checkout) + "LIMESPOT", "");
                    if (!TextUtils.isEmpty(limeSpotStrings)) {
                        try {
                            JSONObject limeSpotObject = new JSONObject(limeSpotStrings);
                            if (!limeSpotObject.isNull("arrangement")) {
                                JSONArray limeSpotArray = limeSpotObject.getJSONArray("arrangement");
                                if (limeSpotArray != null && limeSpotArray.length() > 0) {
                                    ArrayList<IntegrationsModel> limeSpotArrayList = new ArrayList<>();
                                    for (int l = 0; l < limeSpotArray.length(); l++) {
                                        JSONObject limeSpotElement = limeSpotArray.getJSONObject(l);
                                        if (limeSpotElement.getBoolean("show")) {
                                            IntegrationsModel model = new IntegrationsModel();
                                            model.setType(limeSpotElement.getString("type"));
                                            model.setLabel(limeSpotElement.getString("label"));
                                            limeSpotArrayList.add(model);
                                        }
                                    }
                                    if (limeSpotArrayList.size() > 0)
                                        replyBundle.putSerializable(mContext.getResources().getString(StringIds.integrations), limeSpotArrayList);
                                }
                            }
                        } catch (Exception ex) {
                        }
                    }
                }
                replyBundle.putString(mContext.getString(StringIds.config), jsonObject.toString());
                response.setData(replyBundle);
                msg.replyTo.send(response);

            }
        } catch (Exception ex) {
            // Any exception not caught locally ends here. It is reported with the app id, and no
            // reply follows unless one was already sent.
            new ErrorReporter(mContext, ex, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }


}
