package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.helper.CategoryLinker;
import ecommerce.plobalapps.shopify.database.CartHelper;
import ecommerce.plobalapps.shopify.service.AddressRequest;
import ecommerce.plobalapps.shopify.service.AdminLauncher;
import ecommerce.plobalapps.shopify.service.DefaultAddressRequest;
import ecommerce.plobalapps.shopify.service.LoginHandler;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.ErrorReporter;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;

/**
 * Answers requests that arrive as Messages. Every reply copies the request's what and is sent to
 * msg.replyTo, so a request without a replyTo gets no answer.
 */
public class RequestHandler implements Config{
    private Context mContext = null;
    private CartManager appDataHandler;

    private ArrayList<LayoutModel> getArrangementList(JSONArray data) {

        ArrayList<LayoutModel> layoutModels = new ArrayList<>();
        DynamicLayoutUtility dynamicLayoutUtility = DynamicLayoutUtility.getInstance();

        // All parsing sits in one try. The first JSON error ends the loop, and only the rows added
        // before it are returned.
        try {
            CartHelper cartHandler = new CartHelper(mContext);

            Utility objUtility = Utility.getInstance(mContext);
            CategoryLinker linker = new CategoryLinker(mContext);

            int layoutIndex = 0;


            // this menu type gets a dummy search bar as the first row
            if(!TextUtils.isEmpty(AppConfig.clientBasicInfo.getMenu_type()) && AppConfig.clientBasicInfo.getMenu_type().equalsIgnoreCase("7")) {
                LayoutModel dummyLayoutModel = new LayoutModel();
                dummyLayoutModel.setType("HOME_DUMMY_SEARCH_BAR");
                dummyLayoutModel.setPosition(0);
                layoutModels.add(dummyLayoutModel);
                // Data rows are shifted down by one so the dummy search bar keeps position 0.
                layoutIndex = 1;
            }
            for (int j = 0; j < data.length(); j++) {
                JSONObject jsonObject = data.getJSONObject(j);

                boolean show = true;
                // isNull is true both for a missing key and for a JSON null, so either one leaves
                // the default.
                if (!jsonObject.isNull("show")) {
                    show = jsonObject.getBoolean("show");
                }

                if (show) {
                    LayoutModel layoutModel = new LayoutModel();
                    // Position comes from the raw array index, not from how many rows are shown,
                    // so hidden rows leave gaps. With the dummy bar present, showing items 0 and 2
                    // and hiding item 1 gives positions 1 and 3.
                    int position = j + layoutIndex;
                    layoutModel.setPosition(position);


                    int limit = 0;
                    if (!jsonObject.isNull("limit")) {
                        limit = jsonObject.getInt("limit");
                    }
                    layoutModel.setLimit(limit);
                    // The original limit is saved before any clamping below, so the configured
                    // value stays available.
                    layoutModel.setOriginalLimit(limit);

                    String layout_type = "";
                    if (!jsonObject.isNull("type")) {
                        layout_type = jsonObject.getString("type");
                    }
                    layoutModel.setType(layout_type);

                    String id = "";
                    if (!jsonObject.isNull("id")) {
                        id = jsonObject.getString("id");
                    }
                    layoutModel.setId(id);

                    String layout_id = "";
                    if (!jsonObject.isNull("layout_id")) {
                        layout_id = jsonObject.getString("layout_id");
                    }
                    layoutModel.setLayout_id(layout_id);

                    String name = "";
                    if (!jsonObject.isNull("name")) {
                        name = jsonObject.getString("name");
                    }
                    layoutModel.setName(name);
                    boolean cache_disabled = false;
                    if (!jsonObject.isNull("cache_disabled")) {
                        cache_disabled = jsonObject.getBoolean("cache_disabled");
                    }
                    layoutModel.setCache_disabled(cache_disabled);
                    // An unrecognised type matches no case. It is still added with only the common
                    // fields set.
                    switch (layout_type) {

                        case "productcollection":
                            CategoryModel categoryModel = new CategoryModel();
                            categoryModel.setCategory_id(id);
                            categoryModel.setTags("");

                            //sort param
                            if (!jsonObject.isNull("sort_type")) {
                                String sortParam = jsonObject.getString("sort_type");

                                categoryModel.setSortOrder(sortParam);
                            }

                            layoutModel.setCategoryModel(categoryModel);
                            //getting All products type in collection
                            ArrayList<ProductModel> productModelArrayList = null;

                            productModelArrayList = linker.getProducts(cartHandler.getProductIds(id), mContext.getString(R.string.source_screen_home));
                            // The lookup result is stored even when it is null.
                            layoutModel.setProductModel(productModelArrayList);

                            if (productModelArrayList != null) {
                                int tempLimit = productModelArrayList.size();
                                // The limit is cut down to the number of products found, but only
                                // when at least one exists. With limit 10 and 4 products the limit
                                // becomes 4. With limit 10 and 0 products it stays 10.
                                if (layoutModel.getLimit() > tempLimit && tempLimit > 0) {
                                    layoutModel.setLimit(tempLimit);
                                }
                            }

                            break;


                        case "products":
                            ArrayList<ProductModel> collectionProductModelArrayList = null;
                            //getting selected products ID type in colection
                            collectionProductModelArrayList = linker.getProducts(cartHandler.getProductIds(id), mContext.getString(R.string.source_screen_home));
                            // Unlike productcollection, a null lookup leaves the product model
                            // unset.
                            if (collectionProductModelArrayList != null) {

                                //sorted based on id
                                collectionProductModelArrayList = objUtility.sortProductsByIds(id, collectionProductModelArrayList);
                                layoutModel.setProductModel(collectionProductModelArrayList);
                                int tempLimit = collectionProductModelArrayList.size();
                                // Same clamp as productcollection: an empty result keeps the
                                // configured limit.
                                if (layoutModel.getLimit() > tempLimit && tempLimit > 0) {
                                    layoutModel.setLimit(tempLimit);
                                }
                            }
                            break;
                        case "banner":
                            layoutModel.setList(dynamicLayoutUtility.getBannerList(mContext, objUtility, linker, jsonObject));
                            // For banners, a null list forces the limit to 0.
                            if (layoutModel.getList() == null) {
                                layoutModel.setLimit(0);
                            } else {
                                int tempLimit = layoutModel.getList().size();
                                // Unlike product rows, an empty list clamps the limit to 0. With
                                // limit 5 and 3 banners the limit becomes 3.
                                if (layoutModel.getLimit() > tempLimit) {
                                    layoutModel.setLimit(tempLimit);
                                }
                            }

                            // Without a slide_time key, the timer is never set.
                            if (!jsonObject.isNull("slide_time")) {
                                String timer = jsonObject.getString("slide_time");
                                layoutModel.setTimer(timer);
                            }
                            break;
                        case "promo":
                        case "animated_promo":
                        case "announcement_promo":
                            layoutModel.setList(dynamicLayoutUtility.getBannerList(mContext, objUtility, linker, jsonObject));
                            if (layoutModel.getList() == null) {
                                layoutModel.setLimit(0);
                            } else {
                                int tempLimit = layoutModel.getList().size();
                                if (layoutModel.getLimit() > tempLimit) {
                                    layoutModel.setLimit(tempLimit);
                                }
                            }
                            break;
                        case "staggered":
                            ArrayList<LayoutModel> staggeredModels = new ArrayList<>();
                            // A missing data array throws. That ends the whole parse through the
                            // outer catch.
                            JSONArray staggardedArray = jsonObject.getJSONArray("data");


                            for (int k = 0; k < staggardedArray.length(); k++) {
                                JSONObject staggerObject = staggardedArray.getJSONObject(k);
                                LayoutModel staggeredModel = new LayoutModel();

                                // without its own limit an item keeps the last limit read
                                if (!staggerObject.isNull("limit")) {
                                    limit = staggerObject.getInt("limit");
                                }
                                // The first item without its own limit inherits the parent row's
                                // limit.
                                staggeredModel.setLimit(limit);
                                staggeredModel.setList(dynamicLayoutUtility.getBannerList(mContext, objUtility, linker, staggerObject));

                                if (staggeredModel.getList() == null) {
                                    staggeredModel.setLimit(0);
                                } else {
                                    int tempLimit = staggeredModel.getList().size();
                                    if (staggeredModel.getLimit() > tempLimit) {
                                        staggeredModel.setLimit(tempLimit);
                                    }
                                }

                                staggeredModels.add(staggeredModel);

                            }

                            layoutModel.setLayoutModels(staggeredModels);
                            break;


                        case "limespot":

                            if (!jsonObject.isNull("end_point")) {
                                // The end point is stored first because the id fallback below
                                // reads it back.
                                layoutModel.setExtra_details(jsonObject.getString("end_point"));
                            }

                            CategoryModel lCategoryModel = new CategoryModel();
                            // The category keeps the raw id, set before the fallback below, so it
                            // may be empty even when a product lookup happens.
                            lCategoryModel.setCategory_id(id);
                            lCategoryModel.setTags("");

                            //sort param
                            if (!jsonObject.isNull("sort_type")) {
                                String sortParam = jsonObject.getString("sort_type");

                                lCategoryModel.setSortOrder(sortParam);
                            }

                            layoutModel.setCategoryModel(lCategoryModel);

                            ArrayList<ProductModel> list = null;
                            // An empty id falls back to end_point. If end_point was absent too,
                            // the id is whatever getExtra_details returns.
                            if (TextUtils.isEmpty(id)) {
                                id = layoutModel.getExtra_details();
                            }


                            // With caching disabled, no products are loaded, the product model
                            // stays unset and the limit is not clamped.
                            if (!cache_disabled) {
                                // The cache key is the type joined to the id: type "limespot" with
                                // id "abc" looks up "limespotabc".
                                list = linker.getProducts(cartHandler.getProductIds(layoutModel.getType() + id), mContext.getString(R.string.source_screen_home));
                                layoutModel.setProductModel(list);
                                if (list != null) {
                                    int tempLimit = list.size();
                                    if (layoutModel.getLimit() > tempLimit && tempLimit > 0) {
                                        layoutModel.setLimit(tempLimit);
                                    }
                                }
                            }

                            break;
                    }

                    layoutModels.add(layoutModel);
                }
            }
        } catch (Exception e) {

        }

        return layoutModels;
    }



    /**
     * Dispatches on the bundle's TAG. For list, an empty email takes the login path and an email
     * takes the address request. For add, update and delete, an empty email uses the stored
     * default address and an email uses the parcelled address from the bundle. Config, countries,
     * states and cities are answered right here. A missing bundle gets a failure reply, and a tag
     * that matches nothing gets no reply.
     */
    private void _handleAddressRequest(Message msg) {

        Bundle bundle = msg.getData();

        if (bundle != null) {
            String email = "";
            String tag = bundle.getString("TAG");
            // Without the guest email key the email stays empty, which picks the logged-in branch
            // below.
            if (bundle.containsKey(mContext.getString(R.string.guest_email))) {
                email = bundle.getString(mContext.getString(R.string.guest_email));
            }

            if (tag.equalsIgnoreCase(mContext.getResources().getString(R.string.list))) {
                try {

                    if (TextUtils.isEmpty(email)) {
                        LoginHandler appHandler = new LoginHandler(msg.what, msg.replyTo, mContext, tag);
                        appHandler.login();

                    } else {
                        AddressModel addressModel = new AddressModel();
                        addressModel.setEmail(email);
                        AddressRequest request = new AddressRequest(msg.what, msg.replyTo, mContext, addressModel, tag);
                        request.send();
                    }

                } catch (Exception e) {
                    new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(),"",getClass().getSimpleName()).execute();
                }
            } else if (tag.equalsIgnoreCase(mContext.getResources().getString(R.string.add)) || tag.equalsIgnoreCase(mContext.getResources().getString(R.string.tag_update)) || tag.equalsIgnoreCase(mContext.getResources().getString(R.string.delete))) {

                try {
                    if (TextUtils.isEmpty(email)) {
                        // The address comes from appDataHandler, not from the bundle, so any
                        // address the caller parcelled is ignored on this path.
                        AddressModel addressModel = this.appDataHandler.getDefaultAddress();
                        DefaultAddressRequest request = new DefaultAddressRequest(msg.what, msg.replyTo, mContext, addressModel, tag);
                        request.send();

                    } else {
                        AddressModel addressModel = bundle.getParcelable(mContext.getResources().getString(R.string.address_model));
                        AddressRequest request = new AddressRequest(msg.what, msg.replyTo, mContext, addressModel, tag);
                        request.send();

                    }
                } catch (Exception e) {
                    new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(),"",getClass().getSimpleName()).execute();
                }

            } else if (tag.equalsIgnoreCase(mContext.getResources().getString(R.string.config))) {

                try {


                    Message message = Message.obtain(null, msg.what);
                    Bundle resultBundle = new Bundle();
                    boolean request_successful = true;
                    resultBundle.putBoolean("REQUEST_STATUS", request_successful);
                    // This reply's TAG is the config string. The countries, states and cities
                    // replies echo the caller's tag instead.
                    resultBundle.putString("TAG", mContext.getString(R.string.config));
                    JSONObject config = new JSONObject();

                    // Editing and removing addresses are always reported as available.
                    config.put(mContext.getString(R.string.my_address_edit_avail), true);
                    config.put(mContext.getString(R.string.my_address_remove_avail), true);

                    resultBundle.putString(mContext.getString(R.string.config), config.toString());
                    message.setData(resultBundle);
                    msg.replyTo.send(message);
                } catch (Exception e) {
                    new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(),"",getClass().getSimpleName()).execute();
                }
            } else if (tag.equalsIgnoreCase(mContext.getResources().getString(R.string.countries))) {
                try {


                    Message message = Message.obtain(null, msg.what);
                    Bundle resultBundle = new Bundle();
                    boolean request_successful = true;
                    resultBundle.putBoolean("REQUEST_STATUS", request_successful);
                    resultBundle.putString("TAG", tag);
                    // The list is always empty. The same holds for states and cities below.
                    resultBundle.putSerializable(mContext.getString(R.string.countries), new ArrayList<String>());
                    message.setData(resultBundle);
                    msg.replyTo.send(message);
                } catch (Exception e) {
                    new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(),"",getClass().getSimpleName()).execute();
                }
            } else if (tag.equalsIgnoreCase(mContext.getResources().getString(R.string.states))) {
                try {


                    Message message = Message.obtain(null, msg.what);
                    Bundle resultBundle = new Bundle();
                    boolean request_successful = true;
                    resultBundle.putBoolean("REQUEST_STATUS", request_successful);
                    resultBundle.putString("TAG", tag);
                    resultBundle.putSerializable(mContext.getString(R.string.states), new ArrayList<String>());
                    message.setData(resultBundle);
                    msg.replyTo.send(message);
                } catch (Exception e) {
                    new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(),"",getClass().getSimpleName()).execute();
                }
            } else if (tag.equalsIgnoreCase(mContext.getResources().getString(R.string.cities))) {
                try {


                    Message message = Message.obtain(null, msg.what);
                    Bundle resultBundle = new Bundle();
                    boolean request_successful = true;
                    resultBundle.putBoolean("REQUEST_STATUS", request_successful);
                    resultBundle.putString("TAG", tag);
                    resultBundle.putSerializable(mContext.getString(R.string.cities), new ArrayList<String>());
                    message.setData(resultBundle);
                    msg.replyTo.send(message);
                } catch (Exception e) {
                    new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(),"",getClass().getSimpleName()).execute();
                }
            }

        } else {
            try {

                Message message = Message.obtain(null, msg.what);
                Bundle resultBundle = new Bundle();
                boolean request_successful = false;
                // The failure reply carries no TAG, so the caller cannot tell which request it
                // answers.
                resultBundle.putBoolean("REQUEST_STATUS", request_successful);
                message.setData(resultBundle);
                msg.replyTo.send(message);
            } catch (Exception e) {
                new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(),"",getClass().getSimpleName()).execute();
            }
        }
    }


    /**
     * Replies with the shipping charge and more section flags. Each defaults to true when it was
     * never stored. The reply carries no TAG.
     */
    private void _handleConfigShippingChargeRequest(Message msg) {

        try {


            Message message = Message.obtain(null, msg.what);
            Bundle resultBundle = new Bundle();
            JSONObject config = new JSONObject();
            boolean request_successful = true;
            resultBundle.putBoolean("REQUEST_STATUS", request_successful);
            SharedPreferences sharedPref = this.mContext.getSharedPreferences(this.mContext.getPackageName(), Context.MODE_PRIVATE);
            boolean shippingCharges = sharedPref.getBoolean(this.mContext.getString(R.string.tag_displayShppingCharges), true);
            boolean isMoreSection = sharedPref.getBoolean(this.mContext.getString(R.string.tag_moreInfoFromPDP), true);
            config.put(this.mContext.getString(R.string.shipping_charge), shippingCharges);
            config.put(this.mContext.getString(R.string.is_more_section), isMoreSection);
            resultBundle.putString(mContext.getString(R.string.config), config.toString());
            message.setData(resultBundle);
            msg.replyTo.send(message);
        } catch (Exception e) {
            new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(),"",getClass().getSimpleName()).execute();
        }
    }


    /**
     * Builds the payment result config. When both the SDK key and app id are set, the reply is
     * handed to AdminLauncher and nothing is sent from here. Otherwise a title and message are
     * added and the reply is sent directly.
     */
    private void _handlePaymentSuccessRequest(Message msg) {
        Bundle bundle = msg.getData();
        try {
            Message message = Message.obtain(null, msg.what);
            Bundle resultBundle = new Bundle();

            JSONObject config = new JSONObject();
            boolean request_successful = true;
            resultBundle.putBoolean("REQUEST_STATUS", request_successful);
            resultBundle.putString("TAG", mContext.getString(R.string.config));
            Utility utility = Utility.getInstance(mContext);
            // payment_due is added only when both the SDK key and app id are non-empty.
            if (!TextUtils.isEmpty(utility.get_Sdk_api_key()) && !TextUtils.isEmpty(utility.get_Sdk_App_ID())) {
                String amount = SDKUtility.getInstance(mContext).getCheckoutNew().amount;
                config.put(mContext.getString(R.string.payment_due), amount);
            }

            SharedPreferences sharedPref = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
            // Track order can only be true for a logged-in user, and it defaults to false when
            // never stored.
            if (utility.IsUserLoggedIn()) {
                boolean display_track_order = sharedPref.getBoolean(mContext.getString(R.string.tag_showTrackOrder), false);
                config.put(mContext.getString(R.string.track_order_status), display_track_order);
            } else {
                config.put(mContext.getString(R.string.track_order_status), false);
            }

            // Failure is decided by whether the key is present, not by its value.
            if (bundle.containsKey(mContext.getString(R.string.tag_payment_failure))) {
                if (!TextUtils.isEmpty(utility.get_Sdk_api_key()) && !TextUtils.isEmpty(utility.get_Sdk_App_ID())) {
                    AdminLauncher appHandler = new AdminLauncher(msg.what, msg.replyTo, mContext, config, true);
                    appHandler.launch();
                } else {
                    // The message is the caller's failure text as given. It may be null if the key
                    // was stored with no value.
                    config.put(mContext.getString(R.string.message), bundle.getString(mContext.getString(R.string.tag_payment_failure)));
                    config.put(mContext.getString(R.string.title), mContext.getString(R.string.title_payment_fail));
                    resultBundle.putString(mContext.getString(R.string.config), config.toString());
                    message.setData(resultBundle);
                    msg.replyTo.send(message);
                }
            } else {
                if (!TextUtils.isEmpty(utility.get_Sdk_api_key()) && !TextUtils.isEmpty(utility.get_Sdk_App_ID())) {
                    AdminLauncher appHandler = new AdminLauncher(msg.what, msg.replyTo, mContext, config, true);
                    appHandler.launch();
                } else {
                    config.put(mContext.getString(R.string.message), mContext.getString(R.string.payment_success));
                    config.put(mContext.getString(R.string.title), mContext.getString(R.string.title_thank_you));
                    resultBundle.putString(mContext.getString(R.string.config), config.toString());
                    message.setData(resultBundle);
                    msg.replyTo.send(message);
                }
            }
        } catch (Exception e) {
            new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(),"",getClass().getSimpleName()).execute();
        }
    }

    /**
     * Replies with the featured label when get_featured_title is true, otherwise the all products
     * label. A missing flag counts as false, and a missing label is sent as an empty string.
     */
    private void _handleProductTitleRequest(Message msg) {
        try {
            boolean isFeatured = msg.getData().getBoolean(mContext.getString(R.string.get_featured_title), false);
            Message message = Message.obtain(null, msg.what);
            Bundle resultBundle = new Bundle();
            boolean request_successful = true;
            resultBundle.putBoolean("REQUEST_STATUS", request_successful);
            resultBundle.putString("TAG", mContext.getString(R.string.config));
            JSONObject config = new JSONObject();
            SharedPreferences sharedPref = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
            sharedPref.getBoolean(mContext.getString(R.string.tag_featured_products), true);
            if (isFeatured) {
                String featuredTitle = sharedPref.getString(mContext.getString(R.string.tag_feature_product_label), "");
                config.put(mContext.getString(R.string.message), featuredTitle);
            } else {
                String productTitle = sharedPref.getString(mContext.getString(R.string.tag_all_product_label), "");
                config.put(mContext.getString(R.string.message), productTitle);
            }

            resultBundle.putString(mContext.getString(R.string.config), config.toString());
            message.setData(resultBundle);
            msg.replyTo.send(message);
        } catch (Exception e) {
            new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(),"",getClass().getSimpleName()).execute();
        }
    }

}
