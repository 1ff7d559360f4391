package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import com.google.gson.Gson;

import ecommerce.plobalapps.shopify.AppResources;
import ecommerce.plobalapps.shopify.buy3.query.ProductListRequest;
import ecommerce.plobalapps.shopify.buy3.query.ProductListFetcher;
import ecommerce.plobalapps.shopify.service.QRCodeTask;
import ecommerce.plobalapps.shopify.service.CardDetailsTask;
import ecommerce.plobalapps.shopify.events.TrackEventRequest;
import ecommerce.plobalapps.shopify.events.IdentifyCustomerRequest;
import ecommerce.plobalapps.shopify.service.GooglePayTask;
import ecommerce.plobalapps.shopify.service.CustomerFetcher;
import ecommerce.plobalapps.shopify.service.FilterListLoader;
import ecommerce.plobalapps.shopify.service.MyOrderTask;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import org.json.JSONObject;

import privaza.android.baselib.utils.ErrorReporter;
import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.network.ConnectionChecker;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;
import ecommerce.plobalapps.shopify.helper.CategoryLinker;
import ecommerce.plobalapps.shopify.database.CartHelper;
import ecommerce.plobalapps.shopify.buy3.util.CallbackExecutor;
import ecommerce.plobalapps.shopify.buy3.callback.GraphCallbacks.ResultCallback;
import ecommerce.plobalapps.shopify.buy3.callback.GraphCallbacks.ProductListCallback;

/**
 * Routes incoming Messages to the matching handler, each of which answers through the sender's
 * replyTo Messenger. Every reply carries a REQUEST_STATUS boolean, and the "what" code (33, 7, 55
 * or 50) tells the receiver which request it answers.
 */
public class RequestHandler implements Config {


    private Context mContext = null;




    /**
     * Handles Klaviyo tracking requests.
     *
     * @param msg
     */
    private void _handleKlaviyoRequest(final Message msg) {

        try {

            final Bundle data = msg.getData();
            // A missing type key gives null, and a switch on a null String throws
            // NullPointerException. The outer catch swallows it, so nothing is tracked and nothing
            // is logged.
            String _type = data.getString(mContext.getString(AppResources.StringIds.type));

            switch (_type) {


                // A login is handled in two passes: first identify the customer, then feed the
                // identify response back into this method as an activity-log event.
                case "User Login":
                    new IdentifyCustomerRequest(mContext, data)
                            .send()
                            .a(AndroidSchedulers.mainThread())
                            .b(Schedulers.c())
                            .a(new Observer<Bundle>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                }

                                @Override
                                public void onNext(Bundle value) {


                                    // The follow-up log is sent only when the identify response
                                    // carries the param key. Without that key the login ends after
                                    // the identify call.
                                    if (value.containsKey(mContext.getString(AppResources.StringIds.param))) {
                                        String log_data = value.getString(mContext.getString(AppResources.StringIds.param));
                                        // The identify response is re-sent as an activity log request
                                        value.putString("TAG", "klaviyo");
                                        value.putString(mContext.getString(AppResources.StringIds.type), "ACTIVTY_LOG");
                                        value.putString("ACTIVTY_LOG", log_data);
                                        // Replacing the message data is what makes the recursive
                                        // call take the "ACTIVTY_LOG" branch. The type string must
                                        // match that case label exactly, including its spelling.
                                        msg.setData(value);
                                        _handleKlaviyoRequest(msg);

                                    }


                                }

                                @Override
                                public void onError(Throwable e) {
                                }

                                @Override
                                public void onComplete() {
                                }
                            });
                    break;

                case "ACTIVTY_LOG":

                    Utility utility = Utility.getInstance(mContext);
                    // Events are sent only when tracking without login is enabled or a user is
                    // logged in. Otherwise the event is dropped and no reply is sent.
                    if (AppConfig.Features.trackWithoutLogin || utility.IsUserLoggedIn()) {
                        new TrackEventRequest(mContext, data)
                                .send()
                                .a(AndroidSchedulers.mainThread())
                                .b(Schedulers.c())
                                .a(new Observer<Bundle>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                    }

                                    @Override
                                    public void onNext(Bundle value) {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                    }

                                    @Override
                                    public void onComplete() {
                                    }
                                });
                    }
                    break;

            }
        } catch (Exception e) {

        }
    }

    /**
     * Loads the filter list for a category or keyword and replies with code 33. The reply carries
     * the list on success, or only a false status on error.
     */
    private void _handleFilterRequest(Message message) {
        try {
            Bundle data = message.getData();
            final Messenger replyto = message.replyTo;
            CategoryModel categoryModel = null;
            String keyword = "";
            FilterModel selectedFilterModel = null;

            String store_Detail = data.getString("app_details");
            // app_details must be a JSON object string. If it does not parse, the exception is
            // swallowed below and the caller gets no reply at all.
            JSONObject app_details = new JSONObject(store_Detail);


            if (data.containsKey(mContext.getString(AppResources.StringIds.categorymodel))) {
                categoryModel = data.getParcelable(mContext.getString(AppResources.StringIds.categorymodel));
            }
            if (data.containsKey(mContext.getString(AppResources.StringIds.filter))) {
                keyword = data.getString(mContext.getString(AppResources.StringIds.filter));
                // A selected filter is read only when the keyword is non-empty. With an empty
                // keyword it stays null, even if the bundle holds one.
                if (!TextUtils.isEmpty(keyword)) {
                    selectedFilterModel = data.getParcelable(mContext.getString(AppResources.StringIds.filter_selected));
                }

            }

            new FilterListLoader(message.replyTo, mContext, app_details, categoryModel, keyword, selectedFilterModel).fetchFilters()
                    .a(AndroidSchedulers.mainThread()).b(Schedulers.b())
                    .a(new Observer<ArrayList<FilterModel>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(ArrayList<FilterModel> filterModels) {

                            try {
                                // Success and failure share code 33 and the same TAG. Receivers
                                // must check REQUEST_STATUS to tell them apart.
                                Message msg = Message.obtain(null, 33);
                                Bundle data = new Bundle();
                                data.putBoolean("REQUEST_STATUS", true);
                                data.putString("TAG", mContext.getString(AppResources.StringIds.list));
                                // The list is stored under the same string that is used as the TAG
                                // value.
                                data.putParcelableArrayList(mContext.getResources().getString(AppResources.StringIds.list), filterModels);
                                msg.setData(data);
                                replyto.send(msg);

                            } catch (Exception e) {
                                e.getMessage();
                            }


                        }

                        @Override
                        public void onError(Throwable e) {

                            try {
                                Message msg = Message.obtain(null, 33);
                                Bundle data = new Bundle();
                                data.putBoolean("REQUEST_STATUS", false);
                                data.putString("TAG", mContext.getString(AppResources.StringIds.list));
                                msg.setData(data);
                                replyto.send(msg);

                            } catch (Exception e1) {

                            }

                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        } catch (Exception e) {

        }
    }


    /**
     * Starts the QR-code task with the caller's what code. A message without data gets an
     * immediate code 7 reply with status false.
     */
    private void _handleQRCodeRequest(Message msg) {

        try {

            Bundle data = msg.getData();
            if (data != null) {
                String TAG = data.getString(mContext.getString(AppResources.StringIds.keywords));
                final Messenger replyto = msg.replyTo;

                QRCodeTask codeLoader = new QRCodeTask(msg.what, msg.replyTo, mContext, TAG, data);
                codeLoader.start();

            } else {

                try {
                    Message reqMsg = Message.obtain(null, 7);
                    Bundle reqBundle = new Bundle();
                    reqBundle.putBoolean("REQUEST_STATUS", false);
                    reqMsg.setData(reqBundle);
                    msg.replyTo.send(reqMsg);
                } catch (Exception e) {
                    // A failure here means even the failure reply could not be delivered, so the
                    // error is only reported.
                    new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
                }

            }


        } catch (Exception e) {

        }
    }

    /**
     * Loads the products of a home-screen collection layout and replies with code 55. Fresh
     * results are cached per layout id, and that cache is used when the fetch fails or the layout
     * has no collection id.
     */
    private void _handleProductIdsRequest(Message msg) {

        try {

            final Bundle data = msg.getData();
            if (data != null) {

                final android.os.Messenger replyto = msg.replyTo;


                // layout_model is required. If it is null, the next line throws, the outer catch
                // swallows it, and no reply is sent.
                final LayoutModel layoutModel = data.getParcelable("layout_model");

                String _colletion_id = layoutModel.getId();
                // A non-empty collection id goes to the network. An empty one goes straight to the
                // cached list for this layout id.
                if (!TextUtils.isEmpty(_colletion_id)) {
                    new ProductListRequest(CallbackExecutor.getInstance(), SDKUtility.graphClient(), mContext, mContext.getString(AppResources.StringIds.source_screen_home))
                            .fetchProducts(_colletion_id, new ResultCallback<ArrayList<ProductModel>>() {
                                @Override
                                public void onResponse(ArrayList<ProductModel> _products) {

                                    try {

                                        CartHelper cartHelper = new CartHelper(mContext);

                                        Gson gson = new Gson();
                                        String productLoadObject = gson.toJson(_products);

                                        // The list is cached before replying, so later error and
                                        // no-id paths can serve it.
                                        cartHelper.saveLayoutProducts(layoutModel.getId(), productLoadObject);
                                        Message msg_product = Message.obtain(null, 55);
                                        layoutModel.setProductModel(_products);

                                        // The limit is only ever lowered to the result size, never
                                        // raised. For example, limit 10 with 4 products becomes 4,
                                        // while limit 3 with 4 products stays 3. An empty or null
                                        // result sets it to 0.
                                        if (_products != null && _products.size() != 0) {
                                            int LIMIT = _products.size();
                                            if (layoutModel.getLimit() > LIMIT) {
                                                layoutModel.setLimit(LIMIT);
                                            }

                                        } else {
                                            layoutModel.setLimit(0);
                                        }


                                        Bundle productbundle = new Bundle();
                                        productbundle.putParcelable("layout_model", layoutModel);
                                        productbundle.putBoolean("REQUEST_STATUS", true);
                                        msg_product.setData(productbundle);
                                        replyto.send(msg_product);
                                    } catch (Exception e) {
                                        new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
                                    }

                                }

                                @Override
                                public void onError(Throwable error) {

                                    try {

                                        Message msg_product = Message.obtain(null, 55);

                                        Bundle productbundle = new Bundle();
                                        CategoryLinker categoryLinker = new CategoryLinker(mContext);

                                        CartHelper cartHelper = new CartHelper(mContext);
                                        String products_json = cartHelper.getLayoutProducts(layoutModel.getId());
                                        ArrayList<ProductModel> productModels = null;
                                        productbundle.putParcelable("layout_model", layoutModel);
                                        // Fall back to the cached product list
                                        if (!TextUtils.isEmpty(products_json)) {
                                            productModels = categoryLinker.parseProducts(products_json, mContext.getString(AppResources.StringIds.source_screen_home));
                                            layoutModel.setProductModel(productModels);
                                            // A non-empty cache still counts as success even if it
                                            // parses to null. In that case the limit becomes 0, so
                                            // nothing is shown.
                                            if (productModels == null) {

                                                layoutModel.setLimit(0);
                                            } else {
                                                int limit = productModels.size();
                                                if (layoutModel.getLimit() > limit) {
                                                    layoutModel.setLimit(limit);
                                                }
                                            }
                                            productbundle.putBoolean("REQUEST_STATUS", true);
                                        } else {
                                            // No cached list means a failed reply, but the layout
                                            // model is still attached.
                                            productbundle.putBoolean("REQUEST_STATUS", false);
                                        }


                                        msg_product.setData(productbundle);
                                        replyto.send(msg_product);

                                    } catch (Exception e) {

                                        new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();

                                    }

                                }
                            });
                } else {


                    // No collection id to fetch, so this takes the same cache fallback as the
                    // network error path.
                    try {

                        Message msg_product = Message.obtain(null, 55);

                        Bundle productbundle = new Bundle();
                        CategoryLinker categoryLinker = new CategoryLinker(mContext);

                        CartHelper cartHelper = new CartHelper(mContext);
                        String products_json = cartHelper.getLayoutProducts(layoutModel.getId());
                        ArrayList<ProductModel> productModels = null;
                        productbundle.putParcelable("layout_model", layoutModel);
                        if (!TextUtils.isEmpty(products_json)) {
                            productModels = categoryLinker.parseProducts(products_json, mContext.getString(AppResources.StringIds.source_screen_home));
                            layoutModel.setProductModel(productModels);
                            if (productModels == null) {

                                layoutModel.setLimit(0);
                            } else {
                                int limit = productModels.size();
                                if (layoutModel.getLimit() > limit) {
                                    layoutModel.setLimit(limit);
                                }
                            }
                            productbundle.putBoolean("REQUEST_STATUS", true);
                        } else {
                            productbundle.putBoolean("REQUEST_STATUS", false);
                        }


                        msg_product.setData(productbundle);
                        replyto.send(msg_product);

                    } catch (Exception e) {

                        new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();

                    }


                }


            }


        } catch (Exception e) {

        }
    }

    /**
     * Loads the first page of a category layout and replies with code 55. Unlike the collection
     * handler, a failure while online clears the cache instead of serving it.
     */
    private void _handleCategoryProductRequest(Message message) {

        try {

            Bundle data = message.getData();
            if (data != null) {

                // layout_model and its category model are required. A null at either level throws,
                // the throw is swallowed, and no reply is sent.
                LayoutModel layoutModel = data.getParcelable("layout_model");
                CategoryModel categoryModel = layoutModel.getCategoryModel();
                String _category_id = categoryModel.getCategory_id();
                String sortby = categoryModel.getSortOrder();

                data.putString(mContext.getString(AppResources.StringIds.tag_analytics_macro_source_screen),
                        mContext.getString(AppResources.StringIds.source_screen_home));
                final android.os.Messenger messanger = message.replyTo;

                // The page size is the original limit plus five; for example, an original limit of
                // 8 requests 13 products.
                new ProductListFetcher(CallbackExecutor.getInstance(), SDKUtility.graphClient(), mContext, mContext.getString(AppResources.StringIds.source_screen_home)).
                        fetchProductsPaged(_category_id, "", sortby,
                                null, layoutModel.getOriginalLimit() + 5,
                                new ProductListCallback<ArrayList<ProductModel>, String, Boolean>() {
                                    @Override
                                    public void onResponse(ArrayList<ProductModel> _products, String TAG, Boolean hasNextPage) {

                                        try {


                                            CartHelper cartHelper = new CartHelper(mContext);

                                            Gson gson = new Gson();
                                            String productLoadObject = gson.toJson(_products);

                                            cartHelper.saveLayoutProducts(layoutModel.getId(), productLoadObject);


                                            Message msg = Message.obtain(null, 55);
                                            Bundle prodbundle = new Bundle();
                                            layoutModel.setProductModel(_products);


                                            // Here the limit is recomputed from the original limit
                                            // rather than the current one, so it can rise again
                                            // after an earlier clamp. Original 8 with 13 products
                                            // gives 8; original 8 with 5 products gives 5.
                                            if (_products == null) {

                                                layoutModel.setLimit(0);
                                            } else {
                                                int limit = _products.size();
                                                if (layoutModel.getOriginalLimit() > limit) {
                                                    layoutModel.setLimit(limit);
                                                } else {
                                                    layoutModel.setLimit(layoutModel.getOriginalLimit());
                                                }
                                            }


                                            prodbundle.putParcelable("layout_model", layoutModel);
                                            // Unlike the collection reply, this one also carries
                                            // the full product list and the callback's TAG.
                                            prodbundle.putParcelableArrayList(mContext.getResources().getString(AppResources.StringIds.product_list), _products);
                                            prodbundle.putString("TAG", TAG);
                                            prodbundle.putBoolean("REQUEST_STATUS", true);
                                            msg.setData(prodbundle);
                                            messanger.send(msg);

                                        } catch (Exception e) {

                                            e.printStackTrace();
                                        }

                                    }

                                    @Override
                                    public void onError(Throwable error) {

                                        try {

                                            Message msg = Message.obtain(null, 55);
                                            Bundle prodbundle = new Bundle();

                                            // Offline: serve the cached list; online: clear the cache
                                            if (!ConnectionChecker.getInstance(mContext).isNetworkAvailable()) {


                                                CategoryLinker categoryLinker = new CategoryLinker(mContext);

                                                CartHelper cartHelper = new CartHelper(mContext);

                                                String products_json = cartHelper.getLayoutProducts(layoutModel.getId());
                                                if (!TextUtils.isEmpty(products_json)) {
                                                    ArrayList<ProductModel> productModels = categoryLinker.parseProducts(products_json, mContext.getString(AppResources.StringIds.source_screen_home));
                                                    layoutModel.setProductModel(productModels);
                                                    if (productModels == null) {

                                                        layoutModel.setLimit(0);
                                                    } else {
                                                        int limit = productModels.size();
                                                        if (layoutModel.getLimit() > limit) {
                                                            layoutModel.setLimit(limit);
                                                        }

                                                    }
                                                    prodbundle.putBoolean("REQUEST_STATUS", true);

                                                } else {
                                                    prodbundle.putBoolean("REQUEST_STATUS", false);
                                                }

                                            } else {

                                                CartHelper cartHelper = new CartHelper(mContext);

                                                // Overwriting the cache with an empty string means a
                                                // later offline failure finds no cache and replies
                                                // with status false.
                                                cartHelper.saveLayoutProducts(layoutModel.getId(), "");
                                                prodbundle.putBoolean("REQUEST_STATUS", false);

                                            }


                                            // The layout model is attached on every error path,
                                            // whatever the status.
                                            prodbundle.putParcelable("layout_model", layoutModel);
                                            msg.setData(prodbundle);
                                            messanger.send(msg);


                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });


            }

        } catch (Exception e) {

        }

    }


    /**
     * Starts the customer fetch only for a logged-in user. Otherwise it replies at once with code
     * 50, status false and an empty message. A message without data gets no reply.
     */
    private void _handleCustomerDetailsRequest(Message msg) {

        Bundle data = msg.getData();
        if (data != null) {
            Utility utility = Utility.getInstance(mContext);
            if (utility.IsUserLoggedIn()) {
                CustomerFetcher customerFetcher = new CustomerFetcher(msg.what, msg.replyTo, mContext);
                customerFetcher.start();
            } else {
                try {
                    Message reqMsg = Message.obtain(null, 50);
                    Bundle reqBundle = new Bundle();
                    reqBundle.putBoolean("REQUEST_STATUS", false);
                    reqBundle.putString(mContext.getResources().getString(AppResources.StringIds.message), "");
                    reqMsg.setData(reqBundle);
                    msg.replyTo.send(reqMsg);
                } catch (Exception e) {

                }

            }

        }


    }

    /**
     * Builds the product description shown on the product page and replies with code 50. The JSON
     * stored under the description tag in the package-named preferences may turn it into a page
     * URL, or wrap it in a CSS template.
     */
    private void _handlePDPDescriptionRequest(Message msg) {


        // An empty stored value skips all customisation and returns the plain or translated
        // description.
        SharedPreferences sharedPrefs = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        String json = sharedPrefs.getString(mContext.getString(AppResources.StringIds.tag_description), "");

        try {

            final Message msg_product = Message.obtain(null, 50);
            Bundle productbundle = new Bundle();

            Bundle data = msg.getData();

            // "product" is required. If it is null, the next line throws, and the outer catch
            // reports the error without replying.
            ProductModel productModel = data.getParcelable("product");
            String description = productModel.getDescription();

            // The translated description wins only when languages are enabled, the language call
            // has run, and the translation is non-empty.
            if (AppConfig.MultiLanguage.enabled && productModel.language_api_called && (!TextUtils.isEmpty(productModel.product_selected_lang_description))) {

                description = productModel.product_selected_lang_description;
            }

            // The status is set to true up front. A JSON error below flips it to false, but the
            // reply still goes out with whatever description was chosen before the error.
            productbundle.putBoolean("REQUEST_STATUS", true);

            if (!TextUtils.isEmpty(json)) {
                try {

                    boolean isUrl = false;
                    Utility utility = Utility.getInstance(mContext);
                    JSONObject pdpObject = new JSONObject(json);
                    // A custom view turns the description into a link to the store's product page
                    if (pdpObject.has("view")) {
                        String view = pdpObject.getString("view");
                        // An empty view, or "default" in any letter case, keeps the text
                        // description.
                        if (!TextUtils.isEmpty(view) && !view.equalsIgnoreCase("default")) {


                            String shop_url = "";
                            String shop_domain = utility.getShopDomain();
                            // The shop domain is preferred, and the shop URL is used only when no
                            // domain is set. For example, handle "shirt" with view "alt" gives the
                            // path /products/shirt with query view=alt on that host.
                            if (TextUtils.isEmpty(shop_domain)) {
                                shop_url = utility.getShop_url();
                            } else {
                                shop_url = shop_domain;
                            }


                            String view_url = "https://" + shop_url +
                                    "/products/" + productModel.getProductHandle() + "?view=" + view;
                            isUrl = true;
                            description = view_url;
                            productbundle.putBoolean(mContext.getResources().getString(AppResources.StringIds.is_desc_url), true);
                        }
                    }


                    // The CSS template is applied only when the description did not become a URL.
                    if (!isUrl && pdpObject.has("default_css")) {

                        String css_string = pdpObject.getString("default_css");
                        if (!TextUtils.isEmpty(css_string)) {

                            // A template without the description macro is ignored, and the css
                            // flag stays unset. replace substitutes every occurrence of the macro.
                            if (css_string.contains(mContext.getString(AppResources.StringIds.pdp_description_macro))) {
                                description = css_string.replace(mContext.getString(AppResources.StringIds.pdp_description_macro), description);
                                productbundle.putBoolean(mContext.getString(AppResources.StringIds.is_desc_with_css), true);
                            }


                        }
                    }

                } catch (Exception e) {

                    productbundle.putBoolean("REQUEST_STATUS", false);
                    e.printStackTrace();
                }


            }

            productbundle.putString(mContext.getResources().getString(AppResources.StringIds.bundle_pdp_desc), description);
            msg_product.setData(productbundle);
            msg.replyTo.send(msg_product);

        } catch (Exception e) {

            new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();

        }


    }

    /**
     * Starts the order task with the caller's what code. A message without data is dropped with no
     * reply.
     */
    private void _handleMyOrderRequest(Message msg) {

        Bundle data = msg.getData();
        if (data != null) {


            MyOrderTask myOrderTask = new MyOrderTask(msg.what, msg.replyTo, mContext);
            myOrderTask.start();

        }


    }

    private void _handleCardDetailsRequest(Message msg) {

        Bundle data = msg.getData();
        if (data != null) {
            // A missing TAG throws NullPointerException out of this method, because nothing here
            // catches it.
            String TAG = data.getString("TAG");

            // Only the "add" tag is handled. Any other tag is ignored and gets no reply.
            if (TAG.equalsIgnoreCase(mContext.getString(AppResources.StringIds.add))) {
                CardDetailsTask addCardTask = new CardDetailsTask(msg.what, msg.replyTo, mContext, data);
                addCardTask.run();

            }


        }
    }

    /**
     * Hands the whole bundle to the Google Pay task. A message without data is dropped with no
     * reply.
     */
    private void _handleGooglePayRequest(Message msg) {

        Bundle data = msg.getData();
        if (data != null) {


            GooglePayTask googlePayTask = new GooglePayTask(msg.what, msg.replyTo, mContext, data);
            googlePayTask.run();

        }

    }


}
