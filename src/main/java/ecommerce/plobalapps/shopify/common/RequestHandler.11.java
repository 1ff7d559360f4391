package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import ecommerce.plobalapps.shopify.AppResources;
import ecommerce.plobalapps.shopify.buy3.callback.ApiCallbacks.ProductListCallback;
import ecommerce.plobalapps.shopify.buy3.callback.ApiCallbacks.ResultCallback;
import ecommerce.plobalapps.shopify.buy3.query.ProductByIdRequest;
import ecommerce.plobalapps.shopify.buy3.query.EncodedProductRequest;
import ecommerce.plobalapps.shopify.buy3.query.ProductListFetcher;
import ecommerce.plobalapps.shopify.buy3.query.ProductPageFetcher;
import ecommerce.plobalapps.shopify.buy3.util.CallbackExecutor;
import ecommerce.plobalapps.shopify.service.WebViewRequestTask;
import ecommerce.plobalapps.shopify.service.LoginTask;
import ecommerce.plobalapps.shopify.service.EmailLoginTask;
import ecommerce.plobalapps.shopify.remote.ProductSearchLoader;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.ErrorReporter;
import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.network.ConnectionChecker;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.SortItems;

/*
 * Handles request messages and replies through the caller's messenger.
 */
public class RequestHandler implements Config {
    /**
     * Reused for every resource string lookup, the preference reads and the background tasks; each
     * handler below assumes it is set before a message arrives.
     */
    private Context mContext = null;

    private CartManager appDataHandler;


    /**
     * Branches on the "TAG" string: guest login, login or webview. Any other value sends no reply,
     * so the caller must always send one of the three.
     */
    private void _handlePlaceOrderRequest(Message msg) {
        Bundle bundle;
        AddressModel addressModel;
        String email;
        ArrayList<IntegrationsModel> integrations = null;
        if ((bundle = msg.getData()) != null) {
            email = bundle.getString("TAG");
            // Guest checkout needs the address model in the bundle. Without it, or when it unpacks
            // to null, no task starts and nothing is sent back.
            if (email.equalsIgnoreCase(mContext.getString(AppResources.StringIds.guest_login))) {
                if (bundle.containsKey(mContext.getString(AppResources.StringIds.address_model))) {
                    if (bundle.containsKey(mContext.getString(AppResources.StringIds.integrations))) {
                        integrations = (ArrayList<IntegrationsModel>) bundle.getSerializable(mContext.getString(AppResources.StringIds.integrations));

                    }

                    addressModel = bundle.getParcelable(mContext.getResources().getString(AppResources.StringIds.address_model));

                    if (addressModel != null) {
                        // The guest's email comes from the address model and replaces the TAG
                        // value, which only chose this branch.
                        email = addressModel.getEmail();

                        new LoginTask(msg.what, msg.replyTo, mContext, addressModel, email, integrations).start();

                    }
                }

            } else if (email.equalsIgnoreCase(mContext.getString(AppResources.StringIds.login))) {

                if (bundle.containsKey(mContext.getString(AppResources.StringIds.integrations))) {
                    integrations = (ArrayList<IntegrationsModel>) bundle.getSerializable(mContext.getString(AppResources.StringIds.integrations));
                }

                // A logged-in customer uses the saved address, not one from the request.
                addressModel = appDataHandler.getSavedAddress();

                new LoginTask(msg.what, msg.replyTo, mContext, addressModel, email, integrations).start();
            } else if (email.equalsIgnoreCase(mContext.getString(AppResources.StringIds.webview))) {
                Utility utility = Utility.getInstance(mContext);
                // When the SDK API key or app ID is missing, no webview task starts. The reply
                // still carries REQUEST_STATUS true, so the caller cannot tell this apart from a
                // task that ran.
                if (TextUtils.isEmpty(utility.get_Sdk_api_key()) || TextUtils.isEmpty(utility.get_Sdk_App_ID())) {

                    try {
                        Bundle bdl = new Bundle();
                        Message message = Message.obtain(null, msg.what);

                        bdl.putBoolean("REQUEST_STATUS", true);
                        message.setData(bdl);
                        msg.replyTo.send(message);

                    } catch (Exception e) {
                        new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
                    }
                } else {
                    if (bundle.containsKey(mContext.getString(AppResources.StringIds.integrations))) {
                        integrations = (ArrayList<IntegrationsModel>) bundle.getSerializable(mContext.getString(AppResources.StringIds.integrations));

                    }
                    new WebViewRequestTask(msg.what, msg.replyTo, mContext, integrations).start();
                }
            }

        }
    }


    /**
     * The reply always uses what 17, whatever the request's what was, so the caller must listen
     * for 17.
     */
    private void _handleTrackOrderRequest(Message msg) {

        try {
            Message message = Message.obtain(null, 17);
            Bundle dataBundle = msg.getData();
            String order_id = dataBundle.getString("ID");
            Bundle bundle = new Bundle();
            // Only the view-type request is answered with data. Any other ID gets REQUEST_STATUS
            // false.
            if (order_id.equalsIgnoreCase(mContext.getString(AppResources.StringIds.get_view_type))) {
                bundle.putBoolean("REQUEST_STATUS", true);
                bundle.putString("ID", mContext.getString(AppResources.StringIds.get_view_type));
                bundle.putBoolean("TAG", true);
                String url = "https://" + Utility.getInstance(mContext).getShop_url() + "/account/";
                bundle.putString(mContext.getString(AppResources.StringIds.get_url), url);
            } else {
                bundle.putBoolean("REQUEST_STATUS", false);
            }

            message.setData(bundle);
            msg.replyTo.send(message);

        } catch (Exception e) {
            new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Looks up one product by ID when the request model has one, or by handle when it does not.
     * The reply uses the request's what and carries the product under the "list" key.
     */
    private void _handleAllProductRequest(Message msg) {
        try {
            Messenger mMessenger;
            ProductModel productModel ;
             Bundle dataBundle = msg.getData();

            if (dataBundle != null) {
                productModel = dataBundle.getParcelable(mContext.getString(AppResources.StringIds.list));
                // msg.what and msg.replyTo are copied into locals because the callbacks run after
                // this method has returned.
                final int messenger_id = msg.what;
                mMessenger = msg.replyTo;
                if (!TextUtils.isEmpty(productModel.getProduct_id())){
                    new EncodedProductRequest(CallbackExecutor.getInstance(), SDKUtility.graphClient(), mContext)
                            .fetchProduct(productModel.getProduct_id(), new ResultCallback<ProductModel>() {
                                @Override
                                public void onResponse(ProductModel product) {
                                    try {
                                        // The out-of-stock setting is read when the response
                                        // arrives and uses the product-page key, not the search
                                        // key.
                                        boolean isShowOutOfStockProduct = Utility.getInstance(mContext).showOutOfStockProducts(mContext.getString(AppResources.StringIds.show_out_of_stock_products_pdp));
                                        Message message = Message.obtain(null, messenger_id);
                                        Bundle bundle = new Bundle();

                                        bundle.putParcelable(mContext.getString(AppResources.StringIds.list), product);
                                        bundle.putBoolean("REQUEST_STATUS", true);
                                        bundle.putBoolean(mContext.getString(AppResources.StringIds.json_key_show_out_of_stock_products), isShowOutOfStockProduct);

                                        message.setData(bundle);
                                        mMessenger.send(message);
                                    } catch (Exception ignored) {

                                    }
                                }

                                @Override
                                public void onError(Throwable error) {
                                    try {

                                        Message message = Message.obtain(null, messenger_id);
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("REQUEST_STATUS", false);

                                        message.setData(bundle);
                                        mMessenger.send(message);
                                    } catch (Exception e) {
                                        new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
                                    }
                                }
                            });
                    // Stops here so the handle lookup below does not also run and send a second
                    // reply.
                    return;

                }
                new ProductByIdRequest(CallbackExecutor.getInstance(), SDKUtility.graphClient(), mContext)
                        .fetchProduct(productModel.getProductHandle(), new ResultCallback<ProductModel>() {

                            @Override
                            public void onResponse(ProductModel product) {
                                try {

                                    boolean isShowOutOfStockProduct = Utility.getInstance(mContext).showOutOfStockProducts(mContext.getString(AppResources.StringIds.show_out_of_stock_products_pdp));
                                    Message message = Message.obtain(null, messenger_id);
                                    Bundle bundle = new Bundle();

                                    bundle.putParcelable(mContext.getString(AppResources.StringIds.list), product);
                                    bundle.putBoolean("REQUEST_STATUS", true);
                                    bundle.putBoolean(mContext.getString(AppResources.StringIds.json_key_show_out_of_stock_products), isShowOutOfStockProduct);

                                    message.setData(bundle);
                                    mMessenger.send(message);
                                } catch (Exception ignored) {

                                }
                            }

                            @Override
                            public void onError(Throwable error) {
                                try {

                                    Message message = Message.obtain(null, messenger_id);
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("REQUEST_STATUS", false);

                                    message.setData(bundle);
                                    mMessenger.send(message);
                                } catch (Exception e) {
                                    new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
                                }
                            }
                        });

            } else {

                Message message = Message.obtain(null, msg.what);
                Bundle bundle = new Bundle();
                bundle.putBoolean("REQUEST_STATUS", false);

                message.setData(bundle);
                msg.replyTo.send(message);
            }

        } catch (Exception e) {
            new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * The reply always uses what 12, whatever the request's what was.
     */
    private void _handleGetSortingListRequest(Message mesaageObj) {
        Message message;
        try {

            message = Message.obtain(null, 12);
            Bundle dataBundle = new Bundle();
            dataBundle.putBoolean("REQUEST_STATUS", true);
            ArrayList<SortItems> sortItemsList = getSortTypes();
            // sort item list
            dataBundle.putSerializable(mContext.getResources().getString(AppResources.StringIds.avail_soting_type_list), sortItemsList);
            message.setData(dataBundle);
            mesaageObj.replyTo.send(message);

        } catch (Exception e) {
            new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }

    }

    /**
     * Parses the "sorting" preference, a JSON array of objects. Each object needs "id" and "name",
     * and "sort_type" is optional. An empty or missing preference gives an empty list.
     */
    private ArrayList<SortItems> getSortTypes() {

        ArrayList<SortItems> sortList = new ArrayList<SortItems>();
        String sortingList = mContext.getSharedPreferences(mContext.getPackageName(), 0).getString("sorting", "");
        String id = "";
        String name = "";
        String sort_type = "";

        if (!TextUtils.isEmpty(sortingList)) {
            try {
                JSONArray jsonSortingArray = new JSONArray(sortingList);
                for (int i = 0; i < jsonSortingArray.length(); i++) {
                    final JSONObject result = jsonSortingArray.getJSONObject(i);

                    SortItems item = new SortItems();
                    id = result.getString("id");
                    name = result.getString("name");
                    // Sort-by is set only when the entry has "sort_type". The leftover value from
                    // an earlier entry is never applied to this item.
                    if (result.has("sort_type")) {
                        sort_type = result.getString("sort_type");
                        item.setSort_by(sort_type);
                    }
                    item.setId(id);
                    item.setName(name);
                    sortList.add(item);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
        return sortList;
    }

    /**
     * Loads the first page of a category in the requested sort order. Replies always use what 13.
     */
    private void _handleSortedListRequest(Message msg) {
        try {
            final Messenger messenger;
            String sort_by;
            String category_id = "", tag_source;
            Bundle bundle = msg.getData();
            category_id = bundle.getString("CATEGORY_ID");
            sort_by = bundle.getString("SORT_ORDER");
            tag_source = mContext.getString(AppResources.StringIds.source_screen_plp);
            CategoryModel categorymodel = null;
            if (bundle.containsKey(mContext.getString(AppResources.StringIds.categorymodel))) {
                categorymodel = bundle.getParcelable(mContext.getString(AppResources.StringIds.categorymodel));
            }
            messenger = msg.replyTo;
            ProductListFetcher loader = null;
            loader = new ProductListFetcher(CallbackExecutor.getInstance(), SDKUtility.graphClient(),mContext, tag_source);
            // The empty second argument asks for the first page. Later pages are requested with
            // the cursor sent back in "TAG".
            loader.fetchProductsFiltered(category_id, "", sort_by, categorymodel.getTagsForCategory(), new ProductListCallback<ArrayList<ProductModel>, String, Boolean>() {
                @Override
                public void onResponse(ArrayList<ProductModel> productsModels,String paginateBy, Boolean hasNextPage) {
                    try {
                        Message message = Message.obtain(null, 13);
                        Bundle bundle = new Bundle();
                        // "products_end" is the inverse of hasNextPage, e.g. hasNextPage false
                        // gives products_end true.
                        if (!hasNextPage){
                            bundle.putBoolean("products_end",true);
                        }else {
                            bundle.putBoolean("products_end",false);
                        }
                        bundle.putParcelableArrayList(mContext.getResources().getString(AppResources.StringIds.product_list), productsModels);
                        // The pagination cursor returned here is what the caller sends back to
                        // fetch the next page.
                        bundle.putString("TAG", paginateBy);
                        bundle.putBoolean("REQUEST_STATUS", true);
                        message.setData(bundle);
                        messenger.send(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable error) {
                    try {
                        Message message = Message.obtain(null, 13);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("REQUEST_STATUS", false);
                        message.setData(bundle);
                        messenger.send(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            });


        } catch (Exception e) {
            new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }


    /**
     * Searches products. The path depends on whether the request carries an integrations model.
     * Every reply uses what 7.
     */
    private void _handleProductSearchRequest(Message msg) {
        Bundle bundle = msg.getData();
        String keywords, tag;
        final Messenger messanger;


        if (bundle != null) {
            keywords = bundle.getString(mContext.getString(AppResources.StringIds.keywords));
            tag = bundle.getString("TAG");
            // Writes the search source screen into the request bundle itself, before the same
            // bundle is handed to the loader.
            bundle.putString(mContext.getString(AppResources.StringIds.tag_analytics_macro_source_screen), mContext.getString(AppResources.StringIds.source_screen_search));
            messanger = msg.replyTo;
            IntegrationsModel integrationsModel = null;
            if (bundle.containsKey(mContext.getString(AppResources.StringIds.integrations))) {
                integrationsModel = (IntegrationsModel) bundle.getSerializable(mContext.getString(AppResources.StringIds.integrations));
                // The loader runs on the io scheduler and its results are delivered on the main
                // thread, where onNext sends them.
                new ProductSearchLoader(mContext, integrationsModel, bundle, keywords, tag, mContext.getString(AppResources.StringIds.source_screen_search)).loadProducts()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Observer<Bundle>() {

                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(Bundle bundle) {
                                try {
                                    Message message = Message.obtain(null, 7);
                                    // The loader's bundle is forwarded unchanged. Its keys,
                                    // including REQUEST_STATUS, come from the loader.
                                    message.setData(bundle);
                                    messanger.send(message);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                try {
                                    Message message_respone = Message.obtain(null, 7);
                                    Bundle bundle = new Bundle();
                                    bundle.putString(mContext.getString(AppResources.StringIds.keywords), keywords);
                                    // Failure replies echo the keywords and carry status
                                    // "no_api_call", so the caller can match the failure to its
                                    // query.
                                    bundle.putString(mContext.getString(AppResources.StringIds.status), "no_api_call");
                                    bundle.putBoolean("REQUEST_STATUS", false);
                                    message_respone.setData(bundle);
                                    messanger.send(message_respone);

                                } catch (Exception ignored) {

                                }

                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }else {
                 new ProductPageFetcher(CallbackExecutor.getInstance(),SDKUtility.graphClient(),mContext,mContext.getString(AppResources.StringIds.source_screen_search)).fetchProductPage(keywords, tag, new ProductListCallback<ArrayList<ProductModel>, String, Boolean>() {
                    @Override
                    public void onResponse(ArrayList<ProductModel> collection,String paginationBy, Boolean hasNextPage) {
                        try {
                            Message respone = Message.obtain(null, 7);
                            Bundle searchbundle = new Bundle();
                            searchbundle.putString(mContext.getString(AppResources.StringIds.keywords), keywords);
                            if (!hasNextPage){
                                searchbundle.putBoolean("products_end",true);
                            }else {
                                searchbundle.putBoolean("products_end",false);
                            }

                            // Uses the search-screen out-of-stock setting, unlike the product page
                            // lookup.
                            boolean isShowOutOfStockProduct = Utility.getInstance(mContext).showOutOfStockProducts(mContext.getString(AppResources.StringIds.show_out_of_stock_products_search));
                            searchbundle.putBoolean(mContext.getString(AppResources.StringIds.json_key_show_out_of_stock_products), isShowOutOfStockProduct);

                            searchbundle.putParcelableArrayList(mContext.getResources().getString(AppResources.StringIds.product_list), collection);
                            searchbundle.putString("TAG", paginationBy);
                            searchbundle.putBoolean("REQUEST_STATUS", true);
                            respone.setData(searchbundle);
                            messanger.send(respone);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        try {
                            Message message_respone = Message.obtain(null, 7);
                            Bundle bundle = new Bundle();
                            bundle.putString(mContext.getString(AppResources.StringIds.keywords), keywords);
                            bundle.putString(mContext.getString(AppResources.StringIds.status), "no_api_call");
                            bundle.putBoolean("REQUEST_STATUS", false);
                            message_respone.setData(bundle);
                            messanger.send(message_respone);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }

        } else {
            // A request with no data bundle still gets a what 7 reply with REQUEST_STATUS false.
            try {
                Bundle bdl;
                Message message = Message.obtain(null, 7);
                bdl = new Bundle();
                bdl.putBoolean("REQUEST_STATUS", false);
                message.setData(bdl);
                msg.replyTo.send(message);

            } catch (Exception e) {
                new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
            }
        }
    }



    /**
     * With a "TAG" this answers a login-state or config query. Without one it runs an email and
     * password login.
     */
    private void _handleNativeLoginRequest(Message msg) {
        try {
            Bundle bundle = msg.getData();
            Bundle loginBundle;
            if (bundle != null) {
                if (bundle.containsKey("TAG")) {
                    String tag = bundle.getString("TAG");
                    // The login-state reply always uses what 8. The config reply below uses the
                    // request's what.
                    if (tag.equalsIgnoreCase(mContext.getResources().getString(AppResources.StringIds.is_user_loged_in))) {
                        Utility utility = Utility.getInstance(mContext);
                        boolean isLoggdIn = utility.IsUserLoggedIn();
                        Message message = Message.obtain(null, 8);
                        Bundle checkBundle = new Bundle();
                        Utility sharedPrefrences = Utility.getInstance(mContext);
                        // Account settings are sent only when non-empty, so the caller must handle
                        // the key being missing.
                        String accountSettings = sharedPrefrences.getCustomerAccountSettings();

                        if (!TextUtils.isEmpty(accountSettings)) {
                            checkBundle.putString(mContext.getString(AppResources.StringIds.customer_account), accountSettings);

                        }
                        checkBundle.putString("TAG", mContext.getResources().getString(AppResources.StringIds.is_user_loged_in));
                        checkBundle.putBoolean("REQUEST_STATUS", true);
                        checkBundle.putBoolean(mContext.getString(AppResources.StringIds.is_user_loged_in), isLoggdIn);
                        message.setData(checkBundle);
                        msg.replyTo.send(message);
                    } else if (tag.equalsIgnoreCase(mContext.getResources().getString(AppResources.StringIds.config))) {
                        try {
                            // The share text is the app_share_message1 resource formatted with the
                            // app name.
                            String share_int_msg = String.format(mContext.getString(AppResources.StringIds.app_share_message1), AppConfig.clientBasicInfo.getName());
                            Message message = Message.obtain(null, msg.what);
                            loginBundle = new Bundle();
                            loginBundle.putBoolean("REQUEST_STATUS", true);
                            loginBundle.putString("TAG", mContext.getString(AppResources.StringIds.config));
                            JSONObject configobject = new JSONObject();
                            // The native login button is shown only when the native-login
                            // preference is on and the account settings are non-empty and not the
                            // "disabled" value. Any other case leaves it false.
                            boolean nativeflow = false;
                            SharedPreferences sp = mContext.getSharedPreferences(mContext.getPackageName(), 0);
                            if (sp.getBoolean(mContext.getString(AppResources.StringIds.tag_isNativeLogin), false)) {

                                Utility sharedPrefrences = Utility.getInstance(mContext);
                                String accountSettings = sharedPrefrences.getCustomerAccountSettings();
                                if (!TextUtils.isEmpty(accountSettings)) {


                                    if (!accountSettings.equalsIgnoreCase(mContext.getString(AppResources.StringIds.disabled))) {
                                        nativeflow = true;
                                    }
                                }
                            }
                            configobject.put(mContext.getString(AppResources.StringIds.is_login_btn_req), nativeflow);
                            // Guest login is always offered in the config.
                            configobject.put(mContext.getString(AppResources.StringIds.guest_login), true);
                            configobject.put(mContext.getString(AppResources.StringIds.share_app), share_int_msg);
                            loginBundle.putString(mContext.getString(AppResources.StringIds.config), configobject.toString());
                            message.setData(loginBundle);
                            msg.replyTo.send(message);

                        } catch (Exception e) {
                            new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
                        }

                    }





                } else {
                    // The login task runs only when a network is available. Otherwise the caller
                    // gets REQUEST_STATUS false with the check-internet message instead.
                    if (ConnectionChecker.getInstance(mContext).isNetworkAvailable()) {
                        String email = bundle.getString("EMAIL");
                        String pass = bundle.getString("PASSWORD");
                        // The null argument means no integrations are passed for email login.
                        new EmailLoginTask(msg.what, msg.replyTo, mContext, email, pass, null).start();

                    } else {
                        Message message = Message.obtain(null, msg.what);
                        loginBundle = new Bundle();
                        loginBundle.putBoolean("REQUEST_STATUS", false);
                        loginBundle.putString(mContext.getResources().getString(AppResources.StringIds.message), mContext.getResources().getString(AppResources.StringIds.check_internet));
                        message.setData(loginBundle);
                        msg.replyTo.send(message);
                    }
                }

            }

        } catch (Exception e) {
            new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }

}
