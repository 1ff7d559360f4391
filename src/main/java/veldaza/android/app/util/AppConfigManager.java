/*
 * Turns cached client configuration into ecommerce settings, routes incoming service Messages to
 * background tasks and picks the fragment for each configured feature. loadEcommConfig reads the
 * client details JSON saved in preferences, records the ecommerce platform in AppConfig, then
 * stores the ecomm block. isEcommAvailable, storeEcommConfig and the ecommerce branch of
 * handleMessage each do nothing until that platform is set. createFragment maps a feature's ids to
 * a new fragment, or to null. Errors are reported through ErrorReporter with the identifiers from
 * getAppId and getApiKey.
 */
package veldaza.android.app.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import ecommerce.plobalapps.shopify.common.RequestHandler;
import ecommerce.plobalapps.shopify.common.Utility;

import veldaza.android.app.R;
import veldaza.android.app.category.CartFragment;
import veldaza.android.app.category.CartLayoutTwoFragment;
import veldaza.android.app.category.CategoryFragment;
import veldaza.android.app.category.CategoryListFragment;
import veldaza.android.app.category.HomeFragment;
import veldaza.android.app.category.HomeLayoutTwoFragment;
import veldaza.android.app.category.MoreFragment;
import veldaza.android.app.category.OrdersFragment;
import veldaza.android.app.category.ProfileFragment;
import veldaza.android.app.category.ProfileFragment2;
import veldaza.android.app.services.AppInitTask;
import veldaza.android.app.services.ServiceRequestTask;

import org.json.JSONObject;

import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.ErrorReporter;
import privaza.android.fragments.WebViewFragment;

public class AppConfigManager {

    /**
     * Created on the first getInstance call and shared for the life of the process.
     */
    private static AppConfigManager instance = null;

    public static AppConfigManager getInstance() {
        if  (instance==null) {
            instance = new AppConfigManager();
        }
        return instance;
    }

    /**
     * Returns a fixed identifier that every ErrorReporter call in this class passes along with
     * getApiKey.
     */
    public String getAppId() {
        return "YOUR_APP_ID";
    }

    public String getApiKey() {
        return "YOUR_API_KEY";
    }
    /**
     * True only when a platform has been recorded and Utility reports stored ecommerce data. Any
     * exception gives false.
     */
    public boolean isEcommAvailable(Context context) {
        try {
            if (!TextUtils.isEmpty(AppConfig.clientBasicInfo.getPlatform())) {
                return Utility.getInstance(context).isEcomDataAvial();
            }
        }catch (Exception x){
            new ErrorReporter(context, x, getAppId(), getApiKey(), "").execute();
        }
        return false;
    }

    public void loadEcommConfig(Context context) {
        // A missing entry gives an empty string. In that case nothing is parsed and the platform
        // stays as it was.
        String responseJson = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(context.getResources().getString(R.string.review_client_details), "");
        try {
            if (!TextUtils.isEmpty(responseJson)) {
                JSONObject response = new JSONObject(responseJson);
                // Expected shape is app, then dependency_json, then ecomm, then platform. A
                // missing app, ecomm or platform key throws and is reported; a missing
                // dependency_json is skipped quietly.
                JSONObject app = response.getJSONObject("app");
                if (app.has("dependency_json")) {
                    JSONObject depJson = app.getJSONObject("dependency_json");
                    JSONObject ecomm = depJson.getJSONObject("ecomm");
                    String platform = ecomm.getString("platform");

                    // Must be set before storeEcommConfig, which stores nothing while the platform
                    // is empty.
                    AppConfig.clientBasicInfo.setPlatform(platform);

                    //store the ecommerce configuration
                    storeEcommConfig(context, ecomm);
                }
            }
        } catch (Exception x) {
            x.printStackTrace();
            new ErrorReporter(context, x, getAppId(), getApiKey(), "").execute();
        }
    }

    public void storeEcommConfig(Context context, JSONObject ecommConfigJson) {
        try {
            if (!TextUtils.isEmpty(AppConfig.clientBasicInfo.getPlatform())) {
                Utility.getInstance(context).storeEcomm(ecommConfigJson);
            }
        }catch (Exception x){
            new ErrorReporter(context,x, getAppId(), getApiKey(), "").execute();
        }
    }

    /**
     * Returns true only for the init request, or when RequestHandler accepts the message. A
     * service request is dispatched but still returns false, as does any other message while no
     * platform is set.
     */
    public boolean handleMessage(Context context, Message msg) {
        try {
            // 54: service request, 1: init request, anything else goes to the ecommerce handler
            if (msg.what == 54) {
                handleServiceRequest(context, msg);
            } else {
                if(msg.what==1){
                    handleInitRequest(context,msg);
                    return true;
                }else {
                    if (!TextUtils.isEmpty(AppConfig.clientBasicInfo.getPlatform())) {
                        return new RequestHandler(context).sendRequest(msg);
                    }
                }
            }
        } catch (Exception x) {
            new ErrorReporter(context, x, getAppId(), getApiKey(), "").execute();
            x.printStackTrace();
        }
        return false;
    }

    public Fragment createFragment(Context context, JSONObject feature) {
        try {
            // Both keys are required. If either is missing, the call throws, the error is reported
            // and the method returns null.
            String featureId = feature.getString("feature_id");
            String layoutId = feature.getString("layout_id");

            if (featureId.equals(context.getResources().getString(R.string.config_webview))) {
                return new WebViewFragment().getFragment(layoutId);
            } else if (featureId.equals(context.getResources().getString(R.string.config_shop_home))) {
                // Each shop feature picks between two fragments by a case-insensitive match on its
                // layout id. For example, the second home layout gives HomeLayoutTwoFragment and
                // any other layout gives HomeFragment.
                return (layoutId.equalsIgnoreCase(context.getString(R.string.layout_id_home_2)))?new HomeLayoutTwoFragment():new HomeFragment();
            } else if (featureId.equals(context.getResources().getString(R.string.config_shop_cart))) {
                return (layoutId.equalsIgnoreCase(context.getString(R.string.layout_id_cart_2)))?new CartLayoutTwoFragment():new CartFragment();
            } else if (featureId.equals(context.getResources().getString(R.string.config_shop_categories))) {
                // Here a match on the second category layout gives CategoryFragment, and any other
                // layout gives CategoryListFragment.
                return (layoutId.equalsIgnoreCase(context.getString(R.string.layout_id_category_2)))?new CategoryFragment():new CategoryListFragment();
            } else if (featureId.equals(context.getResources().getString(R.string.config_shop_profile))) {
                // The profile feature falls back to OrdersFragment unless all of these hold:
                // native profile is enabled, customer account settings are present and not
                // disabled, and the personal details flag (default true) is on.
                boolean isNativeMyProfile = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean(context.getString(R.string.tag_isNativeMyProfile), false);
                if(isNativeMyProfile) {
                    String customerAccountSettings = Utility.getInstance(context).getCustomerAccountSettings();
                    if (!TextUtils.isEmpty(customerAccountSettings)) {
                        if (customerAccountSettings.equalsIgnoreCase(context.getString(R.string.disabled))) {
                            return new OrdersFragment();
                        } else {
                            boolean isPersonalDetails = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean(context.getString(R.string.tag_my_account_show), true);
                            if (isPersonalDetails) {
                                // The second profile layout maps to ProfileFragment, and any other
                                // layout maps to ProfileFragment2.
                                return (layoutId.equalsIgnoreCase(context.getString(R.string.layout_id_profile_2)))?new ProfileFragment():new ProfileFragment2();
                            } else {
                                return new OrdersFragment();
                            }
                        }
                    } else {
                        return new OrdersFragment();
                    }
                }else{
                    return new OrdersFragment();
                }
            } else if (featureId.equals(context.getResources().getString(R.string.config_shop_more))) {
                return new MoreFragment();
            }
        } catch (Exception x) {
            new ErrorReporter(context, x, getAppId(), getApiKey(), "").execute();
        }
        // Reached for an unrecognised feature id as well as after an error, so callers must handle
        // null.
        return null;
    }

    private void handleServiceRequest(Context context, Message message) {
        Bundle b = message.getData();
        // A message with no data bundle is dropped without a reply.
        if (b!=null) {
            // The task receives the message code and replyTo so it can answer the original sender.
            new ServiceRequestTask(message.what, message.replyTo, context, b).execute();
        }
    }

    private void handleInitRequest(Context context, Message message) {
        Bundle b = message.getData();
        if (b!=null) {
            String appDetailsJson = b.getString("app_details");
            try {
                // If app_details cannot be parsed, the error is reported and no init task starts.
                JSONObject appDetails = new JSONObject(appDetailsJson);
                // An ID entry, when present, is forwarded to the task; otherwise the shorter
                // constructor is used.
                if(b.containsKey("ID")){
                    new AppInitTask(message.replyTo,context, appDetails,b.getString("ID")).execute();
                }else{
                    new AppInitTask(message.replyTo, context,appDetails).execute();
                }
            } catch (Exception x) {
                new ErrorReporter(context, x, getAppId(), getApiKey(), "").execute();
            }
        }
    }

    public ProductModel bannerToProduct(BannerModel bannerModel) {
        ProductModel productModel = new ProductModel();
        // Only the id and title are copied, and the banner id is used as the product id.
        productModel.setProduct_id(bannerModel.getBanner_id());
        productModel.setTitle(bannerModel.getBanner_name());
        return productModel;
    }

    public ProductModel categoryToProduct(CategoryModel categoryModel) {
        ProductModel productModel = new ProductModel();
        productModel.setProduct_id(categoryModel.getCategory_id());
        // Marks the product as partial, since only the id and name come from the category.
        productModel.setIsAllDetailsAvailable(false);
        productModel.setTitle(categoryModel.getCategory_name());
        return productModel;
    }

    public JSONObject buildAppInfo(Context context) {
        JSONObject appInfo = new JSONObject();
        try {
            appInfo.put("app_id", getAppId());
            appInfo.put("api_key", getApiKey());
            appInfo.put("app_name", context.getResources().getString(R.string.app_name));
        } catch (Exception x) {
            new ErrorReporter(context, x, getAppId(), getApiKey(), "").execute();
        }
        return appInfo;
    }

}
