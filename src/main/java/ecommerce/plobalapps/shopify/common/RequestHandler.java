package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.Html;
import android.text.TextUtils;
import ecommerce.plobalapps.shopify.AppResources;
import ecommerce.plobalapps.shopify.remote.DeliverySlotsLoader;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import privaza.android.baselib.network.translation.CurrencyRateLoader;
import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.ErrorReporter;
import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.Logger;
import privaza.android.baselib.utils.PlobalFunctions;
import privaza.android.baselib.model.CurrencyModel;
import privaza.android.baselib.model.IntegrationsModel;
import com.google.gson.Gson;
import ecommerce.plobalapps.shopify.buy3.callback.Callbacks.ResultCallback;
import ecommerce.plobalapps.shopify.buy3.query.ProductListRequest;
import ecommerce.plobalapps.shopify.buy3.util.CallbackExecutor;
import ecommerce.plobalapps.shopify.database.CartHelper;
import ecommerce.plobalapps.shopify.helper.CategoryLinker;
import ecommerce.plobalapps.shopify.activity.IdentifierProductLoader;
import ecommerce.plobalapps.shopify.activity.PostActivityLogRequest;
import ecommerce.plobalapps.shopify.activity.ProductLoader;
import ecommerce.plobalapps.shopify.activity.RecommendationLoader;
import ecommerce.plobalapps.shopify.activity.UserAuthenticator;
import ecommerce.plobalapps.shopify.activity.UserRegistrar;
import privaza.android.baselib.network.ConnectionChecker;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;
import ecommerce.plobalapps.shopify.buy3.query.ProductListFetcher;
import ecommerce.plobalapps.shopify.service.QRCodeTask;
import ecommerce.plobalapps.shopify.service.CardDetailsTask;
import ecommerce.plobalapps.shopify.events.TrackEventRequest;
import ecommerce.plobalapps.shopify.events.IdentifyCustomerRequest;
import ecommerce.plobalapps.shopify.service.GooglePayTask;
import ecommerce.plobalapps.shopify.service.CustomerFetcher;
import ecommerce.plobalapps.shopify.service.FilterListLoader;
import ecommerce.plobalapps.shopify.service.MyOrderTask;
import org.json.JSONObject;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.FilterModel;
import ecommerce.plobalapps.shopify.buy3.callback.Callbacks.ProductListCallback;
import ecommerce.plobalapps.shopify.service.CouponRemoveTask;
import ecommerce.plobalapps.shopify.service.GiftCardRemoveTask;
import ecommerce.plobalapps.shopify.service.ShippingChargeTask;
import ecommerce.plobalapps.shopify.service.CustomerAccountTask;
import ecommerce.plobalapps.shopify.service.CouponApplyTask;
import ecommerce.plobalapps.shopify.service.GiftCardApplyTask;
import privaza.android.baselib.utils.LogoutTask;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.model.Checkout.CheckoutLineItem;
import ecommerce.plobalapps.shopify.buy3.model.Checkout.CheckoutVariant;
import ecommerce.plobalapps.shopify.buy3.model.Checkout.CheckoutShippingRate;
import ecommerce.plobalapps.shopify.buy3.model.LocalDiscount;
import java.io.Serializable;
import java.util.List;
import org.json.JSONArray;
import privaza.android.baselib.model.OrderDetailsItemModel;
import privaza.android.baselib.model.PaymentOptionsModel;
import ecommerce.plobalapps.shopify.AppResources.StringIds;
import ecommerce.plobalapps.shopify.service.CategoryLoader;
import ecommerce.plobalapps.shopify.service.BannerLoader;
import ecommerce.plobalapps.shopify.service.FormSubmitter;
import privaza.android.baselib.utils.AppPreferences;
import privaza.android.baselib.model.CategoryConfigModel;
import privaza.android.baselib.model.integrations.CartLocalDeliveryModel;
import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.service.AddressRequest;
import ecommerce.plobalapps.shopify.service.AdminLauncher;
import ecommerce.plobalapps.shopify.service.DefaultAddressRequest;
import ecommerce.plobalapps.shopify.service.AddressBookLoader;
import privaza.android.baselib.model.AddressModel;
import ecommerce.plobalapps.shopify.buy3.model.Shop;
import ecommerce.plobalapps.shopify.service.CustomCollectionTask;
import ecommerce.plobalapps.shopify.service.HomeProductTask;
import ecommerce.plobalapps.shopify.service.PagesTask;
import ecommerce.plobalapps.shopify.service.PolicyTask;
import ecommerce.plobalapps.shopify.service.SmartCollectionTask;
import ecommerce.plobalapps.shopify.checkout.ShopFetcher;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import ecommerce.plobalapps.shopify.buy3.callback.Callbacks.PagedResultCallback;
import ecommerce.plobalapps.shopify.buy3.query.ProductSearchRequest;
import ecommerce.plobalapps.shopify.service.WishListResponder;
import ecommerce.plobalapps.shopify.service.ProductListLoader;
import privaza.android.baselib.model.FilterValueModel;
import privaza.android.baselib.model.WishListItem;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import ecommerce.plobalapps.shopify.service.CartValidationTask;
import ecommerce.plobalapps.shopify.service.ProductDetailsLoader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import ecommerce.plobalapps.shopify.buy3.query.ProductByHandleRequest;
import ecommerce.plobalapps.shopify.buy3.query.EncodedProductRequest;
import ecommerce.plobalapps.shopify.buy3.query.ProductPageFetcher;
import ecommerce.plobalapps.shopify.service.WebViewRequestTask;
import ecommerce.plobalapps.shopify.service.PlaceOrderTask;
import ecommerce.plobalapps.shopify.service.EmailLoginTask;
import ecommerce.plobalapps.shopify.remote.ProductSearchLoader;
import org.json.JSONException;
import privaza.android.baselib.model.SortItems;
import com.facebook.FacebookSdk;
import ecommerce.plobalapps.shopify.service.CountriesFetcher;
import ecommerce.plobalapps.shopify.service.RenewSessionTask;
import ecommerce.plobalapps.shopify.service.ResetPasswordPublisher;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;


/**
 * Dispatches request messages by their what code to per-feature handlers; each handler replies
 * through the request's replyTo messenger with the same what code.
 */
public class RequestHandler implements Config {

    private Context mContext = null;
    private static final String TAG = RequestHandler.class.getSimpleName();
    private CartManager appDataHandler;

    /**
     * Keeps the application context rather than the passed one, so an Activity or Service context
     * is not held for the life of this handler; CartManager is bound to that same context.
     */
    public RequestHandler(Context mContext) {
        this.mContext = mContext.getApplicationContext();
        appDataHandler = CartManager.getInstance(this.mContext);
    }

    /**
     * Routes the request to its handler according to its {@code what} code.
     */
    public boolean sendRequest(Message request) {
        // Stays false for unlisted codes and for cases that never set it (3 sets it, 20, 28, 29,
        // 31, 32, 36, 43, 44, 53 do not, 18 in both branches), so the return value does not say
        // whether a reply was sent.
        boolean result = false;
        // Feature flags read below default to true, so a missing preference enables the feature.
        SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        switch (request.what) {
            // Code 3 is acknowledged with true but does no work and sends no reply.
            case 3:
                result = true;
                break;
            case 2:
                result = true;
                _handleBannerDataRequest(request);
                break;
            case 4:
                Logger.log(TAG, "ALL_CATEGORY_REQUEST");
                // When the category feature is switched off, the caller still gets a reply under
                // the same code, marked REQUEST_STATUS false, instead of waiting.
                if (preferences.getBoolean(mContext.getString(AppResources.StringIds.tag_is_category), true)) {
                    _handleCategoryRequest(request);
                } else {
                    Message response = Message.obtain(null, 4);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("REQUEST_STATUS", false);
                    response.setData(bundle);
                    try {
                        // replyTo must be non-null here; only RemoteException is caught, so a
                        // missing messenger throws out of sendRequest.
                        request.replyTo.send(response);
                    } catch (RemoteException e) {
                        new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
                    }
                }


                result = true;
                break;
            case 5:
                _handleProductRequest(request);
                result = true;
                break;
            case 6:
                _handleAllProductRequest(request);
                result = true;
                break;
            case 7:
                _handleProductSearchRequest(request);
                result = true;
                break;
            case 8:
                _handleNativeLoginRequest(request);
                result = true;
                break;
            case 9:
                _handleCartRequest(request);
                result = true;
                break;
            case 10:
                if (preferences.getBoolean(mContext.getString(AppResources.StringIds.tag_favourites), true)) {
                    _handleWishListRequest(request);
                } else {
                    Message response = Message.obtain(null, 10);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("REQUEST_STATUS", false);
                    response.setData(bundle);
                    try {
                        request.replyTo.send(response);
                    } catch (RemoteException e) {
                        new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
                    }
                }

                result = true;
                break;
            case 11:
                if (preferences.getBoolean(mContext.getString(AppResources.StringIds.tag_info), true)) {
                    _handlePagesRequest(request);
                } else {
                    Message response = Message.obtain(null, 11);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("REQUEST_STATUS", false);
                    response.setData(bundle);
                    try {
                        request.replyTo.send(response);
                    } catch (RemoteException e) {
                        new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
                    }
                }

                result = true;
                break;
            case 12:
                _handleGetSortingListRequest(request);
                result = true;
                break;
            case 13:
                _handleSortedListRequest(request);
                result = true;
                break;
            case 14:
                initLibData(request);
                result = true;
                break;
            case 15:
                if (preferences.getBoolean(mContext.getString(AppResources.StringIds.tag_my_account_show), true)) {
                    _handleMyAccountsRequest(request);
                } else {
                    Message response = Message.obtain(null, 15);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("REQUEST_STATUS", false);
                    response.setData(bundle);
                    try {
                        request.replyTo.send(response);
                    } catch (RemoteException e) {
                        new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
                    }
                }

                result = true;
                break;
            case 16:
                _handleCheckoutRequest(request);

                result = true;
                break;
            case 17:
                _handleTrackOrderRequest(request);
                result = true;
                break;
            case 18:
                // Only the featured-products flag and the collection id decide the path; both must
                // be set for a network request to be made.
                String products = mContext.getString(AppResources.StringIds.tag_all_products);
                boolean boolFeatured = preferences.getBoolean(mContext.getString(AppResources.StringIds.tag_featured_products), true);
                boolean boolAllProducts = preferences.getBoolean(products, true);
                String collectionId = preferences.getString(mContext.getString(AppResources.StringIds.tag_feature_collection_id), "");
                // An empty collection id is treated like a disabled feature, because there is
                // nothing to load.
                if (!boolFeatured || TextUtils.isEmpty(collectionId)) {
                    // Replies success with an empty list and products_end true, and status
                    // "no_api_call", so the caller can stop paging without treating it as an
                    // error.
                    Message response = Message.obtain(null, 18);
                    Bundle bundle = new Bundle();
                    bundle.putString(mContext.getString(AppResources.StringIds.status), "no_api_call");
                    bundle.putBoolean("REQUEST_STATUS", true);
                    bundle.putBoolean("products_end", true);
                    bundle.putParcelableArrayList(mContext.getString(AppResources.StringIds.product_list), new ArrayList<>());
                    response.setData(bundle);
                    try {
                        request.replyTo.send(response);
                    } catch (RemoteException e) {
                        new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
                    }
                } else {
                    // Message.getData creates an empty Bundle when none was set, so this is never
                    // null; the flag is written into the request so the handler sees it.
                    Bundle bundle = request.getData();
                    bundle.putBoolean(mContext.getString(AppResources.StringIds.tag_featured_products), boolFeatured);
                    request.setData(bundle);
                    _handleHomeProductRequest(request);
                }
                // Result stays false on both paths of code 18.
                break;
            case 19:
                try {
                    // Code 19 always replies REQUEST_STATUS false; catching Exception also covers
                    // a null replyTo.
                    Message response = Message.obtain(null, request.what);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("REQUEST_STATUS", false);
                    response.setData(bundle);
                    request.replyTo.send(response);
                } catch (Exception e) {
                    new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
                }

                result = true;
                break;
            case 20:
                _handleNativeRegisterRequest(request);
                break;
            case 21:
                if (preferences.getBoolean(mContext.getString(AppResources.StringIds.tag_showContactUs), true))
                    handleContactUsRequest(request);
                else {
                    Message response = Message.obtain(null, 21);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("REQUEST_STATUS", false);
                    response.setData(bundle);
                    try {
                        request.replyTo.send(response);
                    } catch (RemoteException e) {
                        new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
                    }
                }
                result = true;
                break;
            case 22:
                _handleAddressRequest(request);
                // Codes 22, 39 and 40 still run their handler but report false.
                result = false;
                break;
            case 23:
                _handleNativeLogoutRequest(request);
                result = true;
                break;
            case 24:
                _handlePreviewLogoutRequest(request);
                result = true;
                break;
            case 26:
                _handlePaymentOperationRequest(request);
                result = true;
                break;
            case 27:
                handleOrderDetailRequest(request);
                result = true;
                break;
            case 28:
                _handlePaymentSuccessRequest(request);
                break;
            case 29:
                _handleProductTitleRequest(request);
                break;
            case 31:
                _handleValidateRequest(request);
                break;
            case 32:
                _handleConfigShippingChargeRequest(request);
                break;
            case 33:
                _handleFilterRequest(request);
                result = true;
                break;
            case 34:
                _handleConfigRequest(request);
                result = true;
                break;
            case 35:
                handleCouponRequest(request);
                result = true;
                break;
            case 36:
                // Code 36 is accepted silently: no handler, no reply, result false.
                break;
            case 37:
                _handleGuestLoginRequest(request);
                result = true;
                break;
            case 38:
                if (preferences.getBoolean(mContext.getString(AppResources.StringIds.tag_more), true)) {
                    _handlePolicyRequest(request);
                } else {
                    Message response = Message.obtain(null, 38);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("REQUEST_STATUS", false);
                    response.setData(bundle);
                    try {
                        request.replyTo.send(response);
                    } catch (RemoteException e) {
                        new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
                    }
                }


                result = true;
                break;
            case 39:
                _handleCustomCollectionWithCategoryRequest(request);
                result = false;
                break;
            case 40:
                _handleSmartCollectionWithCategoryRequest(request);
                result = false;
                break;
            case 42:
                _handleCustomerAccountRequest(request);
                result = true;
                break;
            case 43:
                _handlePlaceOrderRequest(request);
                break;
            case 44:
                _handleShippingChargeRequest(request);
                break;
            case 45:
                handleGiftCardRequest(request);
                result = true;
                break;
            case 46:
                _handleCardDetailsRequest(request);
                result = true;
                break;
            case 47:
                _handleCompleteCheckoutRequest(request);
                result = true;
                break;
            case 48:
                _handleMyOrderRequest(request);
                result = true;
                break;
            case 49:
                _handleCustomerDetailsRequest(request);
                result = true;
                break;
            case 50:
                _handlePDPDescriptionRequest(request);
                result = true;
                break;
            case 51:
                _handleGetCountryList(request);
                result = true;
                break;
            case 52:
                result = true;
                _handleForgetPasswordRequest(request);
                break;
            case 53:
                _handleRenewSessionRequest(request);
                break;
            case 55:
                _handleCategoryProductRequest(request);
                result = true;
                break;
            case 56:
                _handleProductIdsRequest(request);
                result = true;
                break;
            case 57:
                _handleQRCodeRequest(request);
                result = true;
                break;
            case 58:
                _handleGooglePayRequest(request);
                result = true;
                break;
            case 59:
                _handleIntegrationsRequest(request);
                result = true;
                break;
            case 60:
                _handleCurrencyRequest(request);
                result = true;
                break;
            case 61:
                _handleShopRequest(request);
                result = true;
                break;
        }
        return result;
    }

    /**
     * Replies once per loader emission with REQUEST_STATUS true, or once with false on loader
     * error; any exception thrown before subscribing is swallowed and no reply is sent.
     */
    private void _handleCurrencyRequest(final Message request) {
        try {
            final Bundle bundle = request.getData();
            // Rebuilds the currency format from the currently selected currency before loading
            // rates, so formatting matches the selection even if the load fails. HTML entities in
            // the stored format are decoded and surrounding whitespace trimmed first.
            if (AppConfig.clientBasicInfo.getSelectedCurrency() != null) {
                final String format = PlobalFunctions.getInstance(mContext).buildCurrencyFormat(Html.fromHtml(AppConfig.clientBasicInfo.getSelectedCurrency().getCurrency_format()).toString().trim());
                AppConfig.clientBasicInfo.setCurrency_format(format);
            }

            // replyTo and what are copied into locals because the callbacks run after sendRequest
            // returns, when the Message may already have been recycled and its fields cleared.
            final Messenger replyTo = request.replyTo;
            final int what = request.what;
            new CurrencyRateLoader(mContext, bundle).fetchCurrencyRates()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Bundle>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Bundle bundle) {
                            try {
                                final Message response = Message.obtain(null, what);
                                // The loader's own bundle is sent back, with the status flag added
                                // to it.
                                bundle.putBoolean("REQUEST_STATUS", true);
                                // When the result carries a CurrencyModel under "ID", its format
                                // replaces the one set from the selected currency; the model must
                                // be non-null or the reply is dropped.
                                if (bundle.containsKey("ID")) {
                                    final CurrencyModel currencyModel = bundle.getParcelable("ID");
                                    final String format = PlobalFunctions.getInstance(mContext).buildCurrencyFormat(Html.fromHtml(currencyModel.getCurrency_format()).toString().trim());
                                    AppConfig.clientBasicInfo.setCurrency_format(format);

                                }
                                response.setData(bundle);
                                replyTo.send(response);
                            } catch (Exception e) {

                            }


                        }

                        @Override
                        public void onError(Throwable e) {
                            try {
                                // A fresh Bundle is sent on error, so none of the request's fields
                                // are echoed back.
                                Message response = Message.obtain(null, what);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("REQUEST_STATUS", false);
                                response.setData(bundle);
                                replyTo.send(response);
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
     * Routes by the "TAG" string in the request bundle. A missing TAG or a missing type throws
     * inside the try and is swallowed, and an unmatched tag or type falls through; in all these
     * cases no reply is sent.
     */
    private void _handleIntegrationsRequest(Message request) {
        try {
            final Bundle bundle = request.getData();
            if (bundle != null) {
                final Messenger replyTo = request.replyTo;
                final int what = request.what;
                String tag = bundle.getString("TAG");
                // The cart tag is compared against the localized resource string, while the other
                // tags are fixed literals compared case-sensitively.
                if (tag.equals(mContext.getString(AppResources.StringIds.cart))) {
                    // Only the "local_delivery" type is handled for the cart; the
                    // IntegrationsModel is read from the same key as a Serializable.
                    if (bundle.getString(mContext.getString(AppResources.StringIds.type)).equals("local_delivery")) {
                        final IntegrationsModel integrationsModel = (IntegrationsModel) bundle.getSerializable("local_delivery");
                        new DeliverySlotsLoader(mContext, integrationsModel, bundle).loadTimeSlots()
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                                .subscribe(new Observer<Bundle>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onNext(Bundle _bundle) {
                                        try {
                                            Message response = Message.obtain(null, what);
                                            // The loader's bundle is forwarded as is; any
                                            // REQUEST_STATUS in it comes from the loader.
                                            response.setData(_bundle);
                                            replyTo.send(response);
                                        } catch (Exception e) {

                                        }


                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        try {
                                            Message response = Message.obtain(null, what);
                                            // Unlike the success path, the error reply reuses the
                                            // request's own bundle, so the caller gets its
                                            // original fields back with REQUEST_STATUS set to
                                            // false. The request bundle itself is changed by this.
                                            bundle.putBoolean("REQUEST_STATUS", false);
                                            response.setData(bundle);
                                            replyTo.send(response);
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });

                    }
                } else if (tag.equals("LIMESPOT")) {
                    // LimeSpot and Klaviyo requests are passed on whole, so those handlers read
                    // replyTo and what from the request themselves.
                    _handleLimeSpotRequest(request);
                } else if (tag.equals("klaviyo")) {
                    _handleKlaviyoRequest(request);
                }


            }
        } catch (Exception e) {

        }
    }


    /**
     * Dispatches one request by the type string in its data bundle. Branches that reply do so
     * later, from observer or callback code, by sending a Message with the request's what code to
     * msg.replyTo. For that reason the request data, the what code and the reply messenger are
     * held in final locals first.
     */
    private void _handleLimeSpotRequest(Message msg){
        // extract data from bundle object
        try{

            final Bundle msgData = msg.getData();
            // The bundle key is itself a string resource, so the sender must fill the bundle using
            // the same resource text as the key.
            final String type = msgData.getString(mContext.getString(AppResources.StringIds.type));
            final Messenger requestMessenger = msg.replyTo;
            final int what = msg.what;
            // A missing type makes this switch throw NullPointerException, which the outer catch
            // swallows. An unknown type matches no case. Both end with no reply to the sender.
            switch (type){

                // Replies with the loader's result bundle as it is. On failure it replies with the
                // original request bundle, with REQUEST_STATUS set to false.
                case "RecentViews":
                    new ProductLoader(mContext, msgData, type).load().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<Bundle>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Bundle value) {
                            try {
                                // Keeping the request's what code lets the sender match this reply
                                // to its request.
                                Message reply = Message.obtain(null, what);
                                reply.setData(value);
                                // If the sender's process is gone, send throws RemoteException and
                                // the reply is simply dropped.
                                requestMessenger.send(reply);

                            } catch (Exception e) {

                            }
                        }


                        @Override
                        public void onError(Throwable e) {
                            try {
                                Message reply = Message.obtain(null, what);
                                // The failure reply sends the request bundle back rather than a
                                // new one, so the sender sees its own keys plus REQUEST_STATUS.
                                msgData.putBoolean("REQUEST_STATUS", false);
                                reply.setData(msgData);
                                requestMessenger.send(reply);
                            } catch (Exception rex) {
                                rex.printStackTrace();
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                    break;


                // First loads an id list. For home and listing screens it then resolves that list
                // into products with a second request. Results and failures are cached per layout,
                // so a device without network can still fill the layout from the last good list.
                case "YouMayLike":
                    new ecommerce.plobalapps.shopify.activity.ProductListLoader(mContext, msgData, type).fetchProducts().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<Bundle>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(final Bundle value) {
                            // An exception thrown here before a send is swallowed by the catch at
                            // the end of this method, and the sender then gets no reply.
                            try {
                                // Defaults to empty so the equals checks below cannot throw when
                                // the source-screen key is absent.
                                String sourceScreen = "";
                                if (value.containsKey(mContext.getString(AppResources.StringIds.tag_analytics_macro_source_screen))) {
                                    sourceScreen = value.getString(mContext
                                            .getString(AppResources.StringIds.tag_analytics_macro_source_screen));
                                }
                                // only the home and listing screens resolve the id list into products
                                if (sourceScreen.equals(mContext.getString(AppResources.StringIds.source_screen_home))
                                        || sourceScreen.equals(mContext.getString(AppResources.StringIds.source_screen_plp))) {
                                    final String idList = value.getString(mContext
                                            .getString(AppResources.StringIds.id_list));
                                    // An empty id list skips the product request and takes the
                                    // same cache fallback as a failed request.
                                    if (!TextUtils.isEmpty(idList)) {
                                        new ProductListRequest(CallbackExecutor.getInstance(), SDKUtility.graphClient(), mContext,
                                                value.getString(mContext.getString(AppResources.StringIds.tag_analytics_macro_source_screen)))
                                                .fetchProducts(idList, new ResultCallback<ArrayList<ProductModel>>() {
                                                    @Override
                                                    public void onResponse(ArrayList<ProductModel> productArrayList) {
                                                        // The reply still goes out without a layout model.
                                                        // Only the cache and the limit need one.
                                                        if (value.containsKey("layout_model")){
                                                            LayoutModel layoutModel = (LayoutModel) value.getParcelable("layout_model");
                                                            CartHelper helper = new CartHelper(mContext);
                                                            Gson gson = new Gson();
                                                            String id = layoutModel.getId();
                                                            // The cache key is the layout type followed by its
                                                            // id, or by its extra details when the id is empty.
                                                            // For example, type "grid" with an empty id and
                                                            // extra details "7" is stored under "grid7". Every
                                                            // read and write for a layout must build the key the
                                                            // same way, or the offline paths will miss the saved
                                                            // list.
                                                            if (TextUtils.isEmpty(id))
                                                                id = String.valueOf(layoutModel.getExtra_details());
                                                            // The list is saved before the limit is adjusted, so
                                                            // the offline paths below can rebuild the layout
                                                            // from this JSON.
                                                            helper.saveData(layoutModel.getType() + id, gson.toJson(productArrayList));
                                                            if (productArrayList != null && productArrayList.size() != 0) {
                                                                int cacheSize = productArrayList.size();
                                                                // The limit becomes the smaller of the original
                                                                // limit and the number of products fetched. An
                                                                // original limit of 10 with 4 products gives 4; with
                                                                // 12 products it gives 10. An empty or null list
                                                                // gives 0. Because this starts from the original
                                                                // limit and not the current one, a limit cut down
                                                                // earlier does not carry into this result.
                                                                if (layoutModel.getOriginalLimit() > cacheSize) {
                                                                    layoutModel.setLimit(cacheSize);
                                                                } else {
                                                                    layoutModel.setLimit(layoutModel.getOriginalLimit());
                                                                }
                                                            } else {
                                                                layoutModel.setLimit(0);
                                                            }
                                                            layoutModel.setProductModel(productArrayList);
                                                        }
                                                        boolean showOutOfStockProduct = Utility.getInstance(mContext)
                                                                .showOutOfStockProducts(mContext.getString(AppResources.StringIds.tag_analytics_macro_source_screen));
                                                        value.putBoolean(mContext.getResources().getString(AppResources.StringIds.json_key_show_out_of_stock_products),
                                                                showOutOfStockProduct);
                                                        // This path does not set REQUEST_STATUS itself.
                                                        value.putBoolean("products_end", true);
                                                        // The list is put in the reply even when it is null
                                                        // or empty.
                                                        value.putParcelableArrayList(mContext.getString(AppResources.StringIds.product_list), productArrayList);
                                                        try {
                                                            Message reply = Message.obtain(null, what);
                                                            reply.setData(value);
                                                            requestMessenger.send(reply);
                                                        } catch (Exception rex) {

                                                        }
                                                    }

                                                    @Override
                                                    public void onError(Throwable e) {
                                                        try {
                                                            Message reply = Message.obtain(null, what);
                                                            // Network state at failure time decides between
                                                            // reading the cache and clearing it.
                                                            ConnectionChecker cc = ConnectionChecker.getInstance(mContext);
                                                            if (value.containsKey("layout_model")) {
                                                                LayoutModel layoutModel = (LayoutModel) value.getParcelable("layout_model");
                                                                CartHelper helper = new CartHelper(mContext);
                                                                String id = layoutModel.getId();
                                                                if (TextUtils.isEmpty(id))
                                                                    id = String.valueOf(layoutModel.getExtra_details());
                                                                // offline: fall back to the cached product list
                                                                if (!cc.isNetworkAvailable()) {
                                                                    CategoryLinker linker = new CategoryLinker(mContext);
                                                                    String response = helper.getData(layoutModel.getType()
                                                                            + id);
                                                                    // Offline with no saved list reports REQUEST_STATUS
                                                                    // false. With a saved list it reports true, even
                                                                    // though the fetch itself failed.
                                                                    if (!TextUtils.isEmpty(response)) {
                                                                        // Saved JSON is always parsed as a home-screen list,
                                                                        // whichever screen asked.
                                                                        ArrayList<ProductModel> productArrayList = linker.parseProducts(
                                                                                response, mContext.getString(AppResources.StringIds.source_screen_home));
                                                                        layoutModel.setProductModel(productArrayList);
                                                                        if (productArrayList == null) {
                                                                            layoutModel.setLimit(0);
                                                                        } else {
                                                                            int cacheSize = productArrayList.size();
                                                                            // Here the limit is only lowered to the cache size,
                                                                            // never raised. A limit of 8 with 5 cached products
                                                                            // becomes 5; with 9 cached it stays 8. A null parse
                                                                            // result sets it to 0.
                                                                            if (layoutModel.getLimit() > cacheSize) {
                                                                                layoutModel.setLimit(cacheSize);
                                                                            }
                                                                        }
                                                                        value.putBoolean("REQUEST_STATUS", true);
                                                                    } else {
                                                                        value.putBoolean("REQUEST_STATUS", false);
                                                                    }

                                                                } else {
                                                                    // Failing while online clears the saved list. A
                                                                    // later offline failure for this layout then finds
                                                                    // nothing and reports REQUEST_STATUS false.
                                                                    helper.saveData(layoutModel.getType()
                                                                            + id, "");
                                                                    value.putBoolean("REQUEST_STATUS", false);
                                                                }

                                                            } else {
                                                                // Without a layout model there is nothing to cache,
                                                                // so the reply only carries a user message. It is
                                                                // the no-products message when online and the
                                                                // connectivity prompt when offline.
                                                                if (cc.isNetworkAvailable()) {
                                                                    value.putString(
                                                                            mContext.getString(AppResources.StringIds.message),
                                                                            mContext.getString(AppResources.StringIds.no_prod_for_category));
                                                                } else {
                                                                    value.putString(
                                                                            mContext.getString(AppResources.StringIds.message),
                                                                            mContext.getString(AppResources.StringIds.check_internet));
                                                                }
                                                                value.putBoolean("REQUEST_STATUS", false);
                                                            }
                                                            reply.setData(value);
                                                            requestMessenger.send(reply);
                                                        } catch (Exception rex) {
                                                            rex.printStackTrace();
                                                        }
                                                    }
                                                });
                                    } else {
                                        // Same cache fallback as a failed product request, applied
                                        // here because the id list is empty.
                                        try {
                                            Message reply = Message.obtain(null, what);
                                            ConnectionChecker cc = ConnectionChecker.getInstance(mContext);
                                            if (value.containsKey("layout_model")) {
                                                LayoutModel layoutModel = (LayoutModel) value.getParcelable("layout_model");
                                                CartHelper helper = new CartHelper(mContext);
                                                String id = layoutModel.getId();
                                                if (TextUtils.isEmpty(id))
                                                    id = String.valueOf(layoutModel.getExtra_details());
                                                if (!cc.isNetworkAvailable()) {
                                                    CategoryLinker linker = new CategoryLinker(mContext);
                                                    String response = helper.getData(layoutModel.getType()
                                                            + id);
                                                    if (!TextUtils.isEmpty(response)) {
                                                        ArrayList<ProductModel> productArrayList = linker.parseProducts(
                                                                response, mContext.getString(AppResources.StringIds.source_screen_home));
                                                        layoutModel.setProductModel(productArrayList);
                                                        if (productArrayList == null) {
                                                            layoutModel.setLimit(0);
                                                        } else {
                                                            int cacheSize = productArrayList.size();
                                                            if (layoutModel.getLimit() > cacheSize) {
                                                                layoutModel.setLimit(cacheSize);
                                                            }
                                                        }
                                                        value.putBoolean("REQUEST_STATUS", true);
                                                    } else {
                                                        value.putBoolean("REQUEST_STATUS", false);
                                                    }

                                                } else {
                                                    helper.saveData(layoutModel.getType()
                                                            + id, "");
                                                    value.putBoolean("REQUEST_STATUS", false);
                                                }

                                            } else {
                                                if (cc.isNetworkAvailable()) {
                                                    value.putString(
                                                            mContext.getString(AppResources.StringIds.message),
                                                            mContext.getString(AppResources.StringIds.no_prod_for_category));
                                                } else {
                                                    value.putString(
                                                            mContext.getString(AppResources.StringIds.message),
                                                            mContext.getString(AppResources.StringIds.check_internet));
                                                }
                                                value.putBoolean("REQUEST_STATUS", false);
                                            }
                                            reply.setData(value);
                                            requestMessenger.send(reply);
                                        } catch (Exception rex) {
                                            rex.printStackTrace();
                                        }
                                    }
                                } else {
                                    // Screens other than home and listing get the loader's bundle
                                    // unchanged, with no product request and no caching.
                                    Message reply = Message.obtain(null, what);
                                    reply.setData(value);
                                    requestMessenger.send(reply);
                                }
                            }catch (Exception e){

                            }
                        }

                        // The loader itself failed, so there is no result bundle and the request
                        // bundle is answered instead. Screens other than home and listing get a
                        // plain failure. Home and listing go through the cache fallback.
                        @Override
                        public void onError(Throwable e) {
                            try {
                                String sourceScreen = "";
                                if (msgData.containsKey(mContext.getString(AppResources.StringIds.tag_analytics_macro_source_screen))) {
                                    sourceScreen = msgData.getString(mContext
                                            .getString(AppResources.StringIds.tag_analytics_macro_source_screen));
                                }
                                if (!sourceScreen.equals(mContext.getString(AppResources.StringIds.source_screen_home))
                                        && !sourceScreen.equals(mContext.getString(AppResources.StringIds.source_screen_plp))) {
                                    Message reply = Message.obtain(null, what);
                                    msgData.putBoolean("REQUEST_STATUS", false);
                                    reply.setData(msgData);
                                    requestMessenger.send(reply);
                                } else {
                                    Message reply = Message.obtain(null, what);
                                    ConnectionChecker cc = ConnectionChecker.getInstance(mContext);
                                    // Same cache fallback as a failed product request, but the
                                    // layout model comes from the request bundle.
                                    if (msgData.containsKey("layout_model")) {
                                        LayoutModel layoutModel = (LayoutModel) msgData.getParcelable("layout_model");
                                        CartHelper helper = new CartHelper(mContext);
                                        String id = layoutModel.getId();
                                        if (TextUtils.isEmpty(id))
                                            id = String.valueOf(layoutModel.getExtra_details());
                                        if (!cc.isNetworkAvailable()) {
                                            CategoryLinker linker = new CategoryLinker(mContext);
                                            String response = helper.getData(layoutModel.getType() + id);
                                            if (!TextUtils.isEmpty(response)) {
                                                ArrayList<ProductModel> productArrayList = linker.parseProducts(response,
                                                        mContext.getString(AppResources.StringIds.source_screen_home));
                                                layoutModel.setProductModel(productArrayList);
                                                if (productArrayList == null) {
                                                    layoutModel.setLimit(0);
                                                } else {
                                                    int cacheSize = productArrayList.size();
                                                    if (layoutModel.getLimit() > cacheSize) {
                                                        layoutModel.setLimit(cacheSize);
                                                    }
                                                }
                                                msgData.putBoolean("REQUEST_STATUS", true);
                                            } else {
                                                msgData.putBoolean("REQUEST_STATUS", false);
                                            }

                                        } else {
                                            helper.saveData(layoutModel.getType() + id, "");
                                            msgData.putBoolean("REQUEST_STATUS", false);
                                        }

                                    } else {
                                        if (cc.isNetworkAvailable()) {
                                            msgData.putString(mContext.getString(AppResources.StringIds.message),
                                                    mContext.getString(AppResources.StringIds.no_prod_for_category));
                                        } else {
                                            msgData.putString(mContext.getString(AppResources.StringIds.message),
                                                    mContext.getString(AppResources.StringIds.check_internet));
                                        }
                                        msgData.putBoolean("REQUEST_STATUS", false);
                                    }
                                    reply.setData(msgData);
                                    requestMessenger.send(reply);
                                }
                            } catch (Exception rex) {
                                rex.printStackTrace();
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                    break;


                // These four types share one loader. The type string is passed on to it, and
                // replies are handled as for RecentViews.
                case "Upsell":
                case "CrossSell":
                case "BoughtTogether":
                case "Related":
                    new IdentifierProductLoader(mContext, msgData, type).load().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<Bundle>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Bundle value) {
                            try {
                                Message reply = Message.obtain(null, what);
                                reply.setData(value);
                                requestMessenger.send(reply);
                            } catch (Exception e) {

                            }
                        }


                        @Override
                        public void onError(Throwable e) {
                            try {
                                Message reply = Message.obtain(null, what);
                                msgData.putBoolean("REQUEST_STATUS", false);
                                reply.setData(msgData);
                                requestMessenger.send(reply);
                            } catch (Exception rex) {
                                rex.printStackTrace();
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                        break;


                // The observers ignore every outcome, so the sender never gets a reply for this
                // type.
                case "ACTIVTY_LOG":
                    new PostActivityLogRequest(mContext, msgData).send().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<Bundle>() {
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
                    break;

                // Nothing from the request bundle is passed on, and no reply is sent whatever the
                // outcome.
                case "Users":
                    new UserRegistrar(mContext).register().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<Bundle>() {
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
                    break;

                // Nothing from the request bundle is passed on, and no reply is sent whatever the
                // outcome.
                case "AUTHENTICATION":
                    new UserAuthenticator(mContext).authenticate().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<Bundle>() {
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
                    break;

                // Same two-step flow and cache fallback as YouMayLike, but for every source
                // screen, with no home or listing check.
                case "Popular":
                    new RecommendationLoader(mContext, msgData, type).load().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<Bundle>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(final Bundle value) {
                            try {
                                final String idList = value.getString(mContext
                                        .getString(AppResources.StringIds.id_list));
                                if (!TextUtils.isEmpty(idList)) {
                                    new ProductListRequest(CallbackExecutor.getInstance(), SDKUtility.graphClient(), mContext,
                                            value.getString(mContext.getString(AppResources.StringIds.tag_analytics_macro_source_screen)))
                                            .fetchProducts(idList, new ResultCallback<ArrayList<ProductModel>>() {
                                                @Override
                                                public void onResponse(ArrayList<ProductModel> productArrayList) {
                                                    if (value.containsKey("layout_model")) {
                                                        LayoutModel layoutModel = (LayoutModel) value.getParcelable("layout_model");
                                                        CartHelper helper = new CartHelper(mContext);
                                                        Gson gson = new Gson();
                                                        String id = layoutModel.getId();
                                                        // The extra details are used here without
                                                        // String.valueOf. A null value still gives the same
                                                        // cache key as in the other branches, because string
                                                        // concatenation and String.valueOf both render null
                                                        // as "null".
                                                        if (TextUtils.isEmpty(id))
                                                            id = layoutModel.getExtra_details();
                                                        helper.saveData(layoutModel.getType() + id, gson.toJson(productArrayList));
                                                        if (productArrayList != null && productArrayList.size() != 0) {
                                                            int cacheSize = productArrayList.size();
                                                            if (layoutModel.getOriginalLimit() > cacheSize) {
                                                                layoutModel.setLimit(cacheSize);
                                                            } else {
                                                                layoutModel.setLimit(layoutModel.getOriginalLimit());
                                                            }
                                                        } else {
                                                            layoutModel.setLimit(0);
                                                        }
                                                        layoutModel.setProductModel(productArrayList);
                                                    }
                                                    boolean showOutOfStockProduct = Utility.getInstance(mContext)
                                                            .showOutOfStockProducts(mContext.getString(AppResources.StringIds.tag_analytics_macro_source_screen));
                                                    value.putBoolean(mContext.getResources().getString(AppResources.StringIds.json_key_show_out_of_stock_products),
                                                            showOutOfStockProduct);
                                                    value.putBoolean("products_end", true);
                                                    value.putParcelableArrayList(mContext.getString(AppResources.StringIds.product_list), productArrayList);
                                                    try {
                                                        Message reply = Message.obtain(null, what);
                                                        reply.setData(value);
                                                        requestMessenger.send(reply);
                                                    } catch (Exception rex) {

                                                    }
                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    try {
                                                        Message reply = Message.obtain(null, what);
                                                        ConnectionChecker cc = ConnectionChecker.getInstance(mContext);
                                                        if (value.containsKey("layout_model")) {
                                                            LayoutModel layoutModel = (LayoutModel) value.getParcelable("layout_model");
                                                            CartHelper helper = new CartHelper(mContext);
                                                            String id = layoutModel.getId();
                                                            if (TextUtils.isEmpty(id))
                                                                id = layoutModel.getExtra_details();
                                                            if (!cc.isNetworkAvailable()) {
                                                                CategoryLinker linker = new CategoryLinker(mContext);
                                                                String response = helper.getData(layoutModel.getType()
                                                                        + id);
                                                                if (!TextUtils.isEmpty(response)) {
                                                                    ArrayList<ProductModel> productArrayList = linker.parseProducts(
                                                                            response, mContext.getString(AppResources.StringIds.source_screen_home));
                                                                    layoutModel.setProductModel(productArrayList);
                                                                    if (productArrayList == null) {
                                                                        layoutModel.setLimit(0);
                                                                    } else {
                                                                        int cacheSize = productArrayList.size();
                                                                        if (layoutModel.getLimit() > cacheSize) {
                                                                            layoutModel.setLimit(cacheSize);
                                                                        }
                                                                    }
                                                                    value.putBoolean("REQUEST_STATUS", true);
                                                                } else {
                                                                    value.putBoolean("REQUEST_STATUS", false);
                                                                }

                                                            } else {
                                                                helper.saveData(layoutModel.getType()
                                                                        + id, "");
                                                                value.putBoolean("REQUEST_STATUS", false);
                                                            }

                                                        } else {
                                                            if (cc.isNetworkAvailable()) {
                                                                value.putString(
                                                                        mContext.getString(AppResources.StringIds.message),
                                                                        mContext.getString(AppResources.StringIds.no_prod_for_category));
                                                            } else {
                                                                value.putString(
                                                                        mContext.getString(AppResources.StringIds.message),
                                                                        mContext.getString(AppResources.StringIds.check_internet));
                                                            }
                                                            value.putBoolean("REQUEST_STATUS", false);
                                                        }
                                                        reply.setData(value);
                                                        requestMessenger.send(reply);
                                                    } catch (Exception rex) {
                                                        rex.printStackTrace();
                                                    }
                                                }
                                            });
                                } else {
                                    try {
                                        Message reply = Message.obtain(null, what);
                                        ConnectionChecker cc = ConnectionChecker.getInstance(mContext);
                                        if (value.containsKey("layout_model")) {
                                            LayoutModel layoutModel = (LayoutModel) value.getParcelable("layout_model");
                                            CartHelper helper = new CartHelper(mContext);
                                            String id = layoutModel.getId();
                                            if (TextUtils.isEmpty(id))
                                                id = layoutModel.getExtra_details();
                                            if (!cc.isNetworkAvailable()) {
                                                CategoryLinker linker = new CategoryLinker(mContext);
                                                String response = helper.getData(layoutModel.getType()
                                                        + id);
                                                if (!TextUtils.isEmpty(response)) {
                                                    ArrayList<ProductModel> productArrayList = linker.parseProducts(
                                                            response, mContext.getString(AppResources.StringIds.source_screen_home));
                                                    layoutModel.setProductModel(productArrayList);
                                                    if (productArrayList == null) {
                                                        layoutModel.setLimit(0);
                                                    } else {
                                                        int cacheSize = productArrayList.size();
                                                        if (layoutModel.getLimit() > cacheSize) {
                                                            layoutModel.setLimit(cacheSize);
                                                        }
                                                    }
                                                    value.putBoolean("REQUEST_STATUS", true);
                                                } else {
                                                    value.putBoolean("REQUEST_STATUS", false);
                                                }

                                            } else {
                                                helper.saveData(layoutModel.getType()
                                                        + id, "");
                                                value.putBoolean("REQUEST_STATUS", false);
                                            }

                                        } else {
                                            if (cc.isNetworkAvailable()) {
                                                value.putString(
                                                        mContext.getString(AppResources.StringIds.message),
                                                        mContext.getString(AppResources.StringIds.no_prod_for_category));
                                            } else {
                                                value.putString(
                                                        mContext.getString(AppResources.StringIds.message),
                                                        mContext.getString(AppResources.StringIds.check_internet));
                                            }
                                            value.putBoolean("REQUEST_STATUS", false);
                                        }
                                        reply.setData(value);
                                        requestMessenger.send(reply);
                                    } catch (Exception rex) {
                                        rex.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {

                            }
                        }


                        // With no result bundle, the request bundle goes through the cache
                        // fallback, for every source screen.
                        @Override
                        public void onError(Throwable e) {
                            try {
                                Message reply = Message.obtain(null, what);
                                ConnectionChecker cc = ConnectionChecker.getInstance(mContext);
                                if (msgData.containsKey("layout_model")) {
                                    LayoutModel layoutModel = (LayoutModel) msgData.getParcelable("layout_model");
                                    CartHelper helper = new CartHelper(mContext);
                                    String id = layoutModel.getId();
                                    if (TextUtils.isEmpty(id))
                                        id = layoutModel.getExtra_details();
                                    if (!cc.isNetworkAvailable()) {
                                        CategoryLinker linker = new CategoryLinker(mContext);
                                        String response = helper.getData(layoutModel.getType()
                                                + id);
                                        if (!TextUtils.isEmpty(response)) {
                                            ArrayList<ProductModel> productArrayList = linker.parseProducts(
                                                    response, mContext.getString(AppResources.StringIds.source_screen_home));
                                            layoutModel.setProductModel(productArrayList);
                                            if (productArrayList == null) {
                                                layoutModel.setLimit(0);
                                            } else {
                                                int cacheSize = productArrayList.size();
                                                if (layoutModel.getLimit() > cacheSize) {
                                                    layoutModel.setLimit(cacheSize);
                                                }
                                            }
                                            msgData.putBoolean("REQUEST_STATUS", true);
                                        } else {
                                            msgData.putBoolean("REQUEST_STATUS", false);
                                        }

                                    } else {
                                        helper.saveData(layoutModel.getType()
                                                + id, "");
                                        msgData.putBoolean("REQUEST_STATUS", false);
                                    }

                                } else {
                                    if (cc.isNetworkAvailable()) {
                                        msgData.putString(
                                                mContext.getString(AppResources.StringIds.message),
                                                mContext.getString(AppResources.StringIds.no_prod_for_category));
                                    } else {
                                        msgData.putString(
                                                mContext.getString(AppResources.StringIds.message),
                                                mContext.getString(AppResources.StringIds.check_internet));
                                    }
                                    msgData.putBoolean("REQUEST_STATUS", false);
                                }
                                reply.setData(msgData);
                                requestMessenger.send(reply);
                            } catch (Exception rex) {
                                rex.printStackTrace();
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                        break;


                // Same flow as Popular, starting from a different loader. The extra details are
                // wrapped in String.valueOf here, which gives the same cache key.
                case "NewArrival":
                    new ecommerce.plobalapps.shopify.activity.ProductListFetcher(mContext, msgData, type).fetch().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<Bundle>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(final Bundle value) {
                            try {
                                final String idList = value.getString(mContext
                                        .getString(AppResources.StringIds.id_list));
                                if (!TextUtils.isEmpty(idList)) {
                                    new ProductListRequest(CallbackExecutor.getInstance(), SDKUtility.graphClient(), mContext,
                                            value.getString(mContext.getString(AppResources.StringIds.tag_analytics_macro_source_screen)))
                                            .fetchProducts(idList, new ResultCallback<ArrayList<ProductModel>>() {
                                                @Override
                                                public void onResponse(ArrayList<ProductModel> productArrayList) {
                                                    if (value.containsKey("layout_model")) {
                                                        LayoutModel layoutModel = (LayoutModel) value.getParcelable("layout_model");
                                                        CartHelper helper = new CartHelper(mContext);
                                                        Gson gson = new Gson();
                                                        String id = layoutModel.getId();
                                                        if (TextUtils.isEmpty(id))
                                                            id = String.valueOf(layoutModel.getExtra_details());
                                                        helper.saveData(layoutModel.getType() + id, gson.toJson(productArrayList));
                                                        if (productArrayList != null && productArrayList.size() != 0) {
                                                            int cacheSize = productArrayList.size();
                                                            if (layoutModel.getOriginalLimit() > cacheSize) {
                                                                layoutModel.setLimit(cacheSize);
                                                            } else {
                                                                layoutModel.setLimit(layoutModel.getOriginalLimit());
                                                            }
                                                        } else {
                                                            layoutModel.setLimit(0);
                                                        }
                                                        layoutModel.setProductModel(productArrayList);
                                                    }
                                                    boolean showOutOfStockProduct = Utility.getInstance(mContext)
                                                            .showOutOfStockProducts(mContext.getString(AppResources.StringIds.tag_analytics_macro_source_screen));
                                                    value.putBoolean(mContext.getResources().getString(AppResources.StringIds.json_key_show_out_of_stock_products),
                                                            showOutOfStockProduct);
                                                    value.putBoolean("products_end", true);
                                                    value.putParcelableArrayList(mContext.getString(AppResources.StringIds.product_list), productArrayList);
                                                    try {
                                                        Message reply = Message.obtain(null, what);
                                                        reply.setData(value);
                                                        requestMessenger.send(reply);
                                                    } catch (Exception rex) {

                                                    }
                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    try {
                                                        Message reply = Message.obtain(null, what);
                                                        ConnectionChecker cc = ConnectionChecker.getInstance(mContext);
                                                        if (value.containsKey("layout_model")) {
                                                            LayoutModel layoutModel = (LayoutModel) value.getParcelable("layout_model");
                                                            CartHelper helper = new CartHelper(mContext);
                                                            String id = layoutModel.getId();
                                                            if (TextUtils.isEmpty(id))
                                                                id = String.valueOf(layoutModel.getExtra_details());
                                                            if (!cc.isNetworkAvailable()) {
                                                                CategoryLinker linker = new CategoryLinker(mContext);
                                                                String response = helper.getData(layoutModel.getType()
                                                                        + id);
                                                                if (!TextUtils.isEmpty(response)) {
                                                                    ArrayList<ProductModel> productArrayList = linker.parseProducts(
                                                                            response, mContext.getString(AppResources.StringIds.source_screen_home));
                                                                    layoutModel.setProductModel(productArrayList);
                                                                    if (productArrayList == null) {
                                                                        layoutModel.setLimit(0);
                                                                    } else {
                                                                        int cacheSize = productArrayList.size();
                                                                        if (layoutModel.getLimit() > cacheSize) {
                                                                            layoutModel.setLimit(cacheSize);
                                                                        }
                                                                    }
                                                                    value.putBoolean("REQUEST_STATUS", true);
                                                                } else {
                                                                    value.putBoolean("REQUEST_STATUS", false);
                                                                }

                                                            } else {
                                                                helper.saveData(layoutModel.getType()
                                                                        + id, "");
                                                                value.putBoolean("REQUEST_STATUS", false);
                                                            }

                                                        } else {
                                                            if (cc.isNetworkAvailable()) {
                                                                value.putString(
                                                                        mContext.getString(AppResources.StringIds.message),
                                                                        mContext.getString(AppResources.StringIds.no_prod_for_category));
                                                            } else {
                                                                value.putString(
                                                                        mContext.getString(AppResources.StringIds.message),
                                                                        mContext.getString(AppResources.StringIds.check_internet));
                                                            }
                                                            value.putBoolean("REQUEST_STATUS", false);
                                                        }
                                                        reply.setData(value);
                                                        requestMessenger.send(reply);
                                                    } catch (Exception rex) {
                                                        rex.printStackTrace();
                                                    }
                                                }
                                            });
                                } else {
                                    try {
                                        Message reply = Message.obtain(null, what);
                                        ConnectionChecker cc = ConnectionChecker.getInstance(mContext);
                                        if (value.containsKey("layout_model")) {
                                            LayoutModel layoutModel = (LayoutModel) value.getParcelable("layout_model");
                                            CartHelper helper = new CartHelper(mContext);
                                            String id = layoutModel.getId();
                                            if (TextUtils.isEmpty(id))
                                                id = String.valueOf(layoutModel.getExtra_details());
                                            if (!cc.isNetworkAvailable()) {
                                                CategoryLinker linker = new CategoryLinker(mContext);
                                                String response = helper.getData(layoutModel.getType()
                                                        + id);
                                                if (!TextUtils.isEmpty(response)) {
                                                    ArrayList<ProductModel> productArrayList = linker.parseProducts(
                                                            response, mContext.getString(AppResources.StringIds.source_screen_home));
                                                    layoutModel.setProductModel(productArrayList);
                                                    if (productArrayList == null) {
                                                        layoutModel.setLimit(0);
                                                    } else {
                                                        int cacheSize = productArrayList.size();
                                                        if (layoutModel.getLimit() > cacheSize) {
                                                            layoutModel.setLimit(cacheSize);
                                                        }
                                                    }
                                                    value.putBoolean("REQUEST_STATUS", true);
                                                } else {
                                                    value.putBoolean("REQUEST_STATUS", false);
                                                }

                                            } else {
                                                helper.saveData(layoutModel.getType()
                                                        + id, "");
                                                value.putBoolean("REQUEST_STATUS", false);
                                            }

                                        } else {
                                            if (cc.isNetworkAvailable()) {
                                                value.putString(
                                                        mContext.getString(AppResources.StringIds.message),
                                                        mContext.getString(AppResources.StringIds.no_prod_for_category));
                                            } else {
                                                value.putString(
                                                        mContext.getString(AppResources.StringIds.message),
                                                        mContext.getString(AppResources.StringIds.check_internet));
                                            }
                                            value.putBoolean("REQUEST_STATUS", false);
                                        }
                                        reply.setData(value);
                                        requestMessenger.send(reply);
                                    } catch (Exception rex) {
                                        rex.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {

                            }
                        }


                        // With no result bundle, the request bundle goes through the cache
                        // fallback, for every source screen.
                        @Override
                        public void onError(Throwable e) {
                            try {
                                Message reply = Message.obtain(null, what);
                                ConnectionChecker cc = ConnectionChecker.getInstance(mContext);
                                if (msgData.containsKey("layout_model")) {
                                    LayoutModel layoutModel = (LayoutModel) msgData.getParcelable("layout_model");
                                    CartHelper helper = new CartHelper(mContext);
                                    String id = layoutModel.getId();
                                    if (TextUtils.isEmpty(id))
                                        id = String.valueOf(layoutModel.getExtra_details());
                                    if (!cc.isNetworkAvailable()) {
                                        CategoryLinker linker = new CategoryLinker(mContext);
                                        String response = helper.getData(layoutModel.getType()
                                                + id);
                                        if (!TextUtils.isEmpty(response)) {
                                            ArrayList<ProductModel> productArrayList = linker.parseProducts(
                                                    response, mContext.getString(AppResources.StringIds.source_screen_home));
                                            layoutModel.setProductModel(productArrayList);
                                            if (productArrayList == null) {
                                                layoutModel.setLimit(0);
                                            } else {
                                                int cacheSize = productArrayList.size();
                                                if (layoutModel.getLimit() > cacheSize) {
                                                    layoutModel.setLimit(cacheSize);
                                                }
                                            }
                                            msgData.putBoolean("REQUEST_STATUS", true);
                                        } else {
                                            msgData.putBoolean("REQUEST_STATUS", false);
                                        }

                                    } else {
                                        helper.saveData(layoutModel.getType()
                                                + id, "");
                                        msgData.putBoolean("REQUEST_STATUS", false);
                                    }

                                } else {
                                    if (cc.isNetworkAvailable()) {
                                        msgData.putString(
                                                mContext.getString(AppResources.StringIds.message),
                                                mContext.getString(AppResources.StringIds.no_prod_for_category));
                                    } else {
                                        msgData.putString(
                                                mContext.getString(AppResources.StringIds.message),
                                                mContext.getString(AppResources.StringIds.check_internet));
                                    }
                                    msgData.putBoolean("REQUEST_STATUS", false);
                                }
                                reply.setData(msgData);
                                requestMessenger.send(reply);
                            } catch (Exception rex) {
                                rex.printStackTrace();
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                    break;
            }
        }catch (Exception e){

        }
    }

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
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(new Observer<Bundle>() {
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
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                                .subscribe(new Observer<Bundle>() {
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
                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                    .subscribe(new Observer<ArrayList<FilterModel>>() {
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
                String keywords = data.getString(mContext.getString(AppResources.StringIds.keywords));
                final Messenger replyto = msg.replyTo;

                QRCodeTask codeLoader = new QRCodeTask(msg.what, msg.replyTo, mContext, keywords, data);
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



  /**
   * Dispatches on the "TAG" string, compared case-insensitively with string resources. A null data
   * bundle, an empty TAG or an unmatched TAG sends no reply. Any failure, including sending to the
   * reply messenger, goes to ErrorReporter instead of being thrown.
   */
  private void _handleShippingChargeRequest(Message message) {
    try {
      String TAG;
      Message reply;
      Bundle mBundle;
      Bundle data = message.getData();
      if (data != null) {
        TAG = data.getString("TAG");
        if (!TextUtils.isEmpty(TAG)) {
          if (TAG.equalsIgnoreCase(mContext.getString(AppResources.StringIds.list))) {

            // The summary is built now, so the task works from the checkout cached at the time of
            // the request.
            Bundle mResultBundle = getOrderDetailsFromCheckOut();

              new ShippingChargeTask(message.what, message.replyTo, mContext, TAG, mResultBundle).execute();
          }
          else if (TAG.equalsIgnoreCase(mContext.getString(AppResources.StringIds.set_shipping_charge))) {
            // The selected rate arrives as JSON under the set_shipping_charge key and is parsed
            // with Gson.
            String SELECTED_CHARGE = data.getString(mContext.getString(AppResources.StringIds.set_shipping_charge));
            Gson mGson = new Gson();
            CheckoutShippingRate mShippingCharge = mGson.fromJson(SELECTED_CHARGE, CheckoutShippingRate.class);
            new ShippingChargeTask(message.what, message.replyTo, mContext, TAG,
                mShippingCharge).execute();
          }
          else if (TAG.equalsIgnoreCase(mContext.getString(AppResources.StringIds.cart_order_details))) {
            // The reply reuses the request's what so the client can match it.
            reply = Message.obtain(null, message.what);
            mBundle = new Bundle();
            Bundle mOrderDetailItems = getOrderDetailsFromCheckOut();
            mBundle.putBoolean("REQUEST_STATUS", true);
            mBundle.putString("TAG", mContext.getString(AppResources.StringIds.cart_order_details));
            mBundle.putBundle(mContext.getString(AppResources.StringIds.cart_order_details), mOrderDetailItems);
            reply.setData(mBundle);
            message.replyTo.send(reply);
          }else if(TAG.equalsIgnoreCase(mContext.getString(AppResources.StringIds.shipping_charge_id))){
            reply = Message.obtain(null, message.what);
            mBundle = new Bundle();
            try {
              SDKUtility mSDKUtility = SDKUtility.getInstance(mContext);
              Checkout checkout = mSDKUtility.getCheckoutNew();
              // "-1" is sent when there is no checkout or no shipping rate chosen, so the client
              // always gets a string.
              String shippingId = "-1";
              if (checkout != null) {
                CheckoutShippingRate shippingRate = checkout.shippingRate;
                if(shippingRate != null){
                  shippingId = shippingRate.id;
                }
              }
              mBundle.putBoolean("REQUEST_STATUS", true);
              mBundle.putString(mContext.getString(AppResources.StringIds.shipping_charge_id), shippingId);
              mBundle.putString("TAG", mContext.getString(AppResources.StringIds.shipping_charge_id));
              reply.setData(mBundle);
              message.replyTo.send(reply);
            }catch (Exception e){
              // This catch sends no reply, so the client gets no answer when reading the checkout
              // or sending fails.
              new ErrorReporter(mContext,e,AppConfig.clientBasicInfo.getApp_id(), "",getClass().getSimpleName()).execute();
            }

          }else if (TAG.equalsIgnoreCase(mContext.getString(AppResources.StringIds.config))){
            reply = Message.obtain(null, message.what);
            mBundle = new Bundle();
            // Shop settings come from the app-private preferences file named after the package.
            SharedPreferences mSharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
            String response = mSharedPreferences.getString("SHOP_RESPONSE", "");
            if (!TextUtils.isEmpty(response)) {
              try {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject mShopObject = jsonObject.getJSONObject("shop");
                if(!mShopObject.isNull("has_gift_cards")) {
                  boolean mHasGiftCard = mShopObject.getBoolean("has_gift_cards");
                  mBundle.putBoolean(mContext.getString(AppResources.StringIds.has_gift_card), mHasGiftCard);
                }

                // A stored plobal_has_discounts preference overrides the shop response's
                // has_discounts flag, which is read only when that key is absent.
                if(mSharedPreferences.contains("plobal_has_discounts")){
                  boolean mHas_discounts = mSharedPreferences.getBoolean("plobal_has_discounts", false);
                  mBundle.putBoolean(mContext.getString(AppResources.StringIds.has_discount_coupon), mHas_discounts);
                }else {
                  if (!mShopObject.isNull("has_discounts")) {
                    boolean mHasDiscountsCode = mShopObject.getBoolean("has_discounts");
                    mBundle.putBoolean(mContext.getString(AppResources.StringIds.has_discount_coupon), mHasDiscountsCode);
                  }
                }
                // REQUEST_STATUS is set only after the whole shop object has parsed. If parsing
                // throws, the reply below still goes out, without any REQUEST_STATUS entry.
                mBundle.putBoolean("REQUEST_STATUS", true);

              }catch (Exception e){
                new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
              }
            }else {
              mBundle.putBoolean("REQUEST_STATUS", false);
            }
            // Default shipping is sent even without a shop response, as an empty string when
            // unset.
            mBundle.putString(mContext.getString(AppResources.StringIds.tag_default_shipping), mSharedPreferences.getString(mContext.getString(AppResources.StringIds.tag_default_shipping), ""));

            mBundle.putString("TAG", mContext.getString(AppResources.StringIds.config));
            reply.setData(mBundle);
            message.replyTo.send(reply);
          }
        }
      }
    } catch (Exception e) {
      new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
    }
  }

  /**
   * With a data bundle, one reply is sent whatever the TAG, an empty bundle for an unmatched TAG.
   * With no data bundle, the reply carries REQUEST_STATUS false.
   */
  private void _handlePaymentOperationRequest(Message message) {
    Bundle data = message.getData();
    if (data != null) {
      String TAG = data.getString("TAG");

      final Message reply = Message.obtain(null, message.what);
      try {
        Bundle mBundle = new Bundle();
        if (TAG.equalsIgnoreCase(mContext.getString(AppResources.StringIds.list))) {
          ArrayList<PaymentOptionsModel> mOptionsModels = new ArrayList<PaymentOptionsModel>();
            SDKUtility mSDKUtility = SDKUtility.getInstance(mContext);
            Checkout checkout = mSDKUtility.getCheckoutNew();
            if (checkout != null) {
              SharedPreferences mSharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
              String payment_options = mSharedPreferences.getString(mContext.getString(AppResources.StringIds.tag_payment_options), "");
              if(!TextUtils.isEmpty(payment_options)) {
                JSONArray options = new JSONArray(payment_options);
                // Each option must have "id", "status" and "Label". A missing key makes getString
                // throw, which ends the loop and skips the reply.
                for (int i = 0; i < options.length(); i++) {
                  JSONObject object = options.getJSONObject(i);
                  String id = object.getString("id");
                  String status = object.getString("status");
                  String androidPayKey = "";
                  if (object.has("android_pay_key")) {
                    androidPayKey = object.getString("android_pay_key");
                    // Options with an Android Pay key are only listed when launched from the preview activity
                    if (!mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName()).getComponent().getClassName().contains(
                      "PreviewMainActivity")) {
                      continue;
                    }
                  }
                  // The Apple Pay entry is always dropped, whatever its status.
                  if(id.equalsIgnoreCase(mContext.getString(AppResources.StringIds.apple_pay))){
                    continue;
                  }
                  // Only options whose status is "active", in any case, are listed. The Android
                  // Pay key travels in the label field and is empty when the option has none.
                  if (status.equalsIgnoreCase("active")) {
                    PaymentOptionsModel paymentOptionsModel = new PaymentOptionsModel();
                    paymentOptionsModel.setName(object.getString("Label"));
                    paymentOptionsModel.setId(id);
                    paymentOptionsModel.setLabel(androidPayKey);
                    mOptionsModels.add(paymentOptionsModel);
                  }
                }
                // The order summary bundle replaces mBundle, so the payment list is added on top
                // of the order details in the same reply.
                mBundle = getOrderDetailsFromCheckOut();
                mBundle.putBoolean("REQUEST_STATUS", true);
                mBundle.putString("TAG", mContext.getString(AppResources.StringIds.list));
                mBundle.putParcelableArrayList(mContext.getString(AppResources.StringIds.list), mOptionsModels);
              }else{
                mBundle.putBoolean("REQUEST_STATUS", false);
                mBundle.putString("TAG", mContext.getString(AppResources.StringIds.list));
              }
            }
        } else if (TAG.equalsIgnoreCase(mContext.getString(AppResources.StringIds.config))) {
          SharedPreferences mSharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
          String response = mSharedPreferences.getString("SHOP_RESPONSE", "");
          if (!TextUtils.isEmpty(response)) {
            try {
              JSONObject jsonObject = new JSONObject(response);
              JSONObject mShopObject = jsonObject.getJSONObject("shop");
              if(!mShopObject.isNull("has_gift_cards")) {
                boolean mHasGiftCard = mShopObject.getBoolean("has_gift_cards");
                mBundle.putBoolean(mContext.getString(AppResources.StringIds.has_gift_card), mHasGiftCard);
              }

              if(mSharedPreferences.contains("plobal_has_discounts")){
                boolean mHas_discounts = mSharedPreferences.getBoolean("plobal_has_discounts", false);
                mBundle.putBoolean(mContext.getString(AppResources.StringIds.has_discount_coupon), mHas_discounts);
              }else {
                if (!mShopObject.isNull("has_discounts")) {
                  boolean mHasDiscountsCode = mShopObject.getBoolean("has_discounts");
                  mBundle.putBoolean(mContext.getString(AppResources.StringIds.has_discount_coupon), mHasDiscountsCode);
                }
              }
              mBundle.putBoolean("REQUEST_STATUS", true);

            }catch (Exception e){
              new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
            }
          }else {
            mBundle.putBoolean("REQUEST_STATUS", false);
          }
          mBundle.putString("TAG", mContext.getString(AppResources.StringIds.config));
        }
        reply.setData(mBundle);
        message.replyTo.send(reply);
      } catch (Exception e) {
        new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
      }
    } else {
      try {
        final Message reply = Message.obtain(null, message.what);
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("REQUEST_STATUS", false);
        reply.setData(mBundle);
        message.replyTo.send(reply);
      } catch (Exception e) {
        new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
      }
    }
  }

  /**
   * Builds the order summary rows in a fixed order: order total, shipping, each gift card, the
   * local discount, then tax. Rows with isAdd true add to the sum and rows with isAdd false are
   * deductions. With no checkout an empty bundle is returned; on any exception, whatever keys were
   * put so far are returned.
   */
  private Bundle getOrderDetailsFromCheckOut() {
    String mTotalPrice = "";
    Bundle mBundle = new Bundle();
    try {
      SDKUtility mSDKUtility = SDKUtility.getInstance(mContext);
      Checkout mCheckout = mSDKUtility.getCheckoutNew();
      Gson mGson = new Gson();
      if (mCheckout != null) {
        LocalDiscount localDiscount = mSDKUtility.getLocalDiscount();
        ArrayList<OrderDetailsItemModel> mOrderDetailsModels = new ArrayList<>();
        if (mCheckout.shippingAddress != null) {
          String mAddressModelJson = mGson.toJson(mCheckout.shippingAddress);
          mBundle.putString(mContext.getString(AppResources.StringIds.address_model), mAddressModelJson);
        }
        if (mCheckout.totalPrice != null) {
          OrderDetailsItemModel mItemModel = new OrderDetailsItemModel();
          mItemModel.setName(mContext.getString(AppResources.StringIds.order_total));
          // Amounts go through String.valueOf and Float.parseFloat, so their string form must be a
          // plain number. For example, a total of 90.00 with an applicable discount of 10 gives a
          // total row of 100.0, and the discount row below lists 10 as a deduction.
          float mOrderAmount = Float.parseFloat(String.valueOf(mCheckout.totalPrice));
          float mFinalAmount = mOrderAmount;
          float discountAmount = 0;
          if (localDiscount != null && !TextUtils.isEmpty(localDiscount.code) && localDiscount.enabled) {
            // The discount amount is a string; a non-numeric value throws and is caught at the end
            // of the method.
            discountAmount = Float.parseFloat(localDiscount.amount);
            // An applicable local discount is added back to the order total
            if(localDiscount.isApplicable()) {
              mFinalAmount = mOrderAmount + discountAmount;
            }
          }
          mItemModel.setAmount(mFinalAmount);
          mItemModel.setIsAdd(true);
          mOrderDetailsModels.add(mItemModel);
        }

        if (mCheckout.shippingRate != null) {
          CheckoutShippingRate mShippingCharge = mCheckout.shippingRate;
          if (mShippingCharge != null) {
            float mShippingRate = 0;
            if (mShippingCharge != null) {
              mShippingRate = Float.parseFloat(String.valueOf(mShippingCharge.price));
            }
            // A rate of 0 still gets a row; only values of -1 or lower are left out.
            if (mShippingRate > -1) {
              OrderDetailsItemModel mShippingRateItem = new OrderDetailsItemModel();
              mShippingRateItem.setId(mContext.getString(AppResources.StringIds.tag_shipping_rate));
              mShippingRateItem.setName(mContext.getString(AppResources.StringIds.title_shipping_charge));
              mShippingRateItem.setAmount(mShippingRate);
              mShippingRateItem.setIsAdd(true);
              mOrderDetailsModels.add(mShippingRateItem);
            }
          }
        }

        if (mCheckout.giftCards != null) {
          List<CheckoutLineItem> mGiftCardApplied = mCheckout.giftCards;
          if (mGiftCardApplied.size() > 0) {
            for (int i = 0; i < mGiftCardApplied.size(); i++) {
              CheckoutLineItem mGiftCard = mGiftCardApplied.get(i);
              if (mGiftCard != null) {
                // The row name carries the gift card serialized as JSON, not display text; the
                // discount row below does the same.
                String mGiftCardJson = mGson.toJson(mGiftCard);
                OrderDetailsItemModel mGiftCardItem = new OrderDetailsItemModel();
                mGiftCardItem.setId(mContext.getString(AppResources.StringIds.tag_gift_card));
                mGiftCardItem.setName(mGiftCardJson);
                mGiftCardItem.setIsAdd(false);
                // The gift card amount must be non-null, or the whole summary stops here.
                mGiftCardItem.setAmount(mGiftCard.amount.floatValue());
                mOrderDetailsModels.add(mGiftCardItem);
              }
            }
          }
        }

        if (localDiscount != null && !TextUtils.isEmpty(localDiscount.code) && localDiscount.enabled) {
          String json = mGson.toJson(localDiscount);
          OrderDetailsItemModel local = new OrderDetailsItemModel();
          local.setId(mContext.getString(AppResources.StringIds.tag_discount_coupon));
          local.setName(json);
          local.setIsAdd(false);
          local.setAmount(Float.parseFloat(localDiscount.amount));
          mOrderDetailsModels.add(local);
        }
        if(mCheckout.taxAmount!= null) {
          Logger.debug(TAG, "Is tax included " + mCheckout.taxIncluded);
          // A tax row is added only when the tax is positive and not already included in prices.
          if(Float.parseFloat(String.valueOf(mCheckout.taxAmount))>0 && !mCheckout.taxIncluded) {
            OrderDetailsItemModel mItemModel = new OrderDetailsItemModel();
            mItemModel.setName(mContext.getString(AppResources.StringIds.tax_title));
            mItemModel.setAmount(Float.parseFloat(String.valueOf(mCheckout.taxAmount)));
            mItemModel.setIsAdd(true);
            mOrderDetailsModels.add(mItemModel);
          }
        }
        // The cart manager keeps the same list object that is sent to the client.
        appDataHandler.setOrderDetails(mOrderDetailsModels);
        mBundle.putParcelableArrayList(mContext.getString(AppResources.StringIds.cart_order_details), mOrderDetailsModels);
        if (mCheckout.lineItems != null) {
          List<CheckoutVariant> mLineItemModel = mCheckout.lineItems;
          mBundle.putSerializable(mContext.getString(AppResources.StringIds.line_item_model), (Serializable) mLineItemModel);
          // Total quantity is the sum of line quantities, sent as a string; lines of 2 and 3 give
          // "5".
          int quantity = 0;
          for (int i = 0; i < mLineItemModel.size(); i++) {
            quantity += mLineItemModel.get(i).quantity;
          }
          mBundle.putString(mContext.getString(AppResources.StringIds.total_quantity), String.valueOf(quantity));
        }


        mTotalPrice = mCheckout.formattedTotal;
        if (!TextUtils.isEmpty(mTotalPrice)) {
          mBundle.putString(mContext.getString(AppResources.StringIds.total_price), mTotalPrice);

        }
      }
    } catch (Exception e) {
      new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
    }
    return mBundle;
  }

  /**
   * The task runs on the io scheduler and its results arrive on the main thread. Each emitted
   * bundle is forwarded with what 42, not the request's what, and is dropped when replyTo is null.
   * An error replies REQUEST_STATUS false.
   */
  private void _handleCustomerAccountRequest(Message message) {
      try {
          final Messenger replyTo = message.replyTo;
          new CustomerAccountTask(message.what, replyTo, mContext)
                  .execute()
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribeOn(Schedulers.io())
                  .subscribe(new Observer<Bundle>() {
                      @Override
                      public void onSubscribe(Disposable d) {

                      }

                      @Override
                      public void onNext(Bundle bundle) {
                          try {
                              final Message reply = Message.obtain(null, 42);
                              if (replyTo != null) {
                                  reply.setData(bundle);
                                  replyTo.send(reply);
                              }
                          } catch (Exception e) {
                          }
                      }

                      @Override
                      public void onError(Throwable e) {
                          try {
                              final Message reply = Message.obtain(null, 42);
                              Bundle errorBundle = new Bundle();
                              errorBundle.putBoolean("REQUEST_STATUS", false);
                              reply.setData(errorBundle);
                              if (replyTo != null) {
                                  replyTo.send(reply);
                              }
                          } catch (RemoteException e1) {
                              e1.printStackTrace();
                          }
                      }

                      @Override
                      public void onComplete() {

                      }
                  });
      } catch (Exception e) {
          new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
      }
  }

  /**
   * Apply or remove is chosen by TAG and the whole data bundle goes to the task. Any other TAG
   * sends no reply.
   */
  private void handleGiftCardRequest(Message message) {
    Bundle data = message.getData();
    if (data != null) {
      String TAG = data.getString("TAG");

      if (TAG.equalsIgnoreCase(mContext.getString(AppResources.StringIds.tag_apply))) {
        new GiftCardApplyTask(message.what, message.replyTo, mContext, data).execute();
      } else if (TAG.equalsIgnoreCase(mContext.getString(AppResources.StringIds.remove))) {
        new GiftCardRemoveTask(message.what, message.replyTo, mContext, data).execute();
      }
    }
  }

  /**
   * Same dispatch as gift cards: apply or remove by TAG, with no reply for other values.
   */
  private void handleCouponRequest(Message message) {
    Bundle data = message.getData();
    if (data != null) {
      String TAG = data.getString("TAG");

      if (TAG.equalsIgnoreCase(mContext.getString(AppResources.StringIds.tag_apply))) {
        new CouponApplyTask(message.what, message.replyTo, mContext, data).execute();
      } else if (TAG.equalsIgnoreCase(mContext.getString(AppResources.StringIds.remove))) {
        new CouponRemoveTask(message.what, message.replyTo, mContext, data).execute();
      }
    }
  }

  private void _handleGuestLoginRequest(Message message) {
    Bundle data = message.getData();
    if (data != null) {
      String TAG = data.getString("TAG");

      if (TAG.equalsIgnoreCase(mContext.getResources().getString(AppResources.StringIds.init))) {
        _handleInitGuestLoginRequest(message);
      } else if (TAG.equalsIgnoreCase(mContext.getResources().getString(AppResources.StringIds.guest_login))) {
        if (ConnectionChecker.getInstance(mContext).isNetworkAvailable()) {

          ArrayList mCheckoutInputModels = (ArrayList) data.getSerializable(mContext.getResources().getString(AppResources.StringIds.list));

        } else {
          // Offline, the reply echoes the request's TAG with REQUEST_STATUS false and the
          // check_internet message.
          try {
            Message reply = Message.obtain(null, message.what);
            Bundle mBundle = new Bundle();
            mBundle.putBoolean("REQUEST_STATUS", false);
            mBundle.putString("TAG", TAG);
            mBundle.putString(mContext.getResources().getString(AppResources.StringIds.message), mContext.getResources().getString(AppResources.StringIds.check_internet));
            reply.setData(mBundle);
            message.replyTo.send(reply);
          } catch (Exception e) {
            new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
          }
        }
      }
    }
  }

  private void _handleInitGuestLoginRequest(Message message) {
    try {
      // This reply always uses what 37 instead of the request's what. The form definition goes out
      // as a JSON string resource under the list key.
      Message reply = Message.obtain(null, 37);
      Bundle mBundle = new Bundle();
      mBundle.putBoolean("REQUEST_STATUS", true);
      mBundle.putString("TAG", mContext.getString(AppResources.StringIds.init));
      mBundle.putString(mContext.getString(AppResources.StringIds.list), mContext.getString(AppResources.StringIds.guest_login_form_json));
      reply.setData(mBundle);
      message.replyTo.send(reply);
    } catch (Exception e) {
      new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
    }
  }

  private void _handleNativeLogoutRequest(Message message) {
    try {
      Bundle data = message.getData();

      // The source screen defaults to an empty string when the data or the key is absent.
      String sourceScreen = "";
      if (data != null && data.containsKey(mContext.getString(AppResources.StringIds.tag_analytics_macro_source_screen))) {
        sourceScreen = data.getString(mContext.getString(AppResources.StringIds.tag_analytics_macro_source_screen), "");
      }
      new LogoutTask(message.what, message.replyTo, mContext, sourceScreen).execute();
    } catch (Exception e) {
      new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
    }
  }

    /**Helper to fetch data*/
    /**Context of current service*/

    /**Handle request for NATIVE_REGISTER
     * @param msg request object
     * */
    private void _handleNativeRegisterRequest(Message msg) {
        Bundle bundle = msg.getData();
        if(bundle!=null) {
            // The TAG picks the action. A tag that is neither init nor register, or a message with
            // no bundle, gets no reply.
            String reqTag = bundle.getString("TAG");

            //Request to fetch dynamic registrations form
            if (reqTag.equalsIgnoreCase(mContext.getResources().getString(AppResources.StringIds.init))) {
                _handleInitRegisterFormRequest(msg);
            }

            //Request to submit the registration form
            else if(reqTag.equalsIgnoreCase(mContext.getResources().getString(AppResources.StringIds.register))) {
                //Check if the internet connection is available or not
                boolean netAvailable = ConnectionChecker.getInstance(mContext).isNetworkAvailable();
                // The form is only handed to FormSubmitter when a network is available. Otherwise
                // a failure reply goes out at once.
                if (netAvailable) {
                    //Values of the registration form
                    ArrayList<privaza.android.baselib.model.FormModel> values = (ArrayList<privaza.android.baselib.model.FormModel>) bundle.getSerializable(mContext.getResources().getString(StringIds.list));
                    new FormSubmitter(msg.what, msg.replyTo, mContext, values, null).submit();
                }

                //Send response saying no internet connection
                else {
                    try {
                        // The offline reply echoes the request's what code and TAG, so the
                        // requester can match it to its submission.
                        Message rMsg = Message.obtain(null, msg.what);
                        Bundle rBundle = new Bundle();
                        rBundle.putBoolean("REQUEST_STATUS", false);
                        rBundle.putString("TAG", reqTag);
                        rBundle.putString(mContext.getResources().getString(StringIds.message), mContext.getResources().getString(StringIds.check_internet));
                        rMsg.setData(rBundle);
                        msg.replyTo.send(rMsg);
                    } catch (Exception se) {
                        new ErrorReporter(mContext, se, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
                    }
                }
            }
        }
    }

    /**Constructs form for the registration screen depending on the form data
     * received from config
     * @param msg request object
     * */
    private void _handleInitRegisterFormRequest(Message msg){
        try {
            // This reply always uses what code 20, not the request's code, so the requester must
            // listen on 20 for the form.
            Message rMsg = Message.obtain(null, 20);
            Bundle rBundle = new Bundle();
            rBundle.putBoolean("REQUEST_STATUS", true);
            rBundle.putString("TAG", mContext.getString(AppResources.StringIds.init));

            // The base form is parsed fresh from the resource on every call, so saved extras are
            // appended to a new copy each time and never pile up.
            JSONObject config = new JSONObject(mContext.getString(AppResources.StringIds.register_form_json));
            SharedPreferences sharedPreferences = mContext.getSharedPreferences(
                    mContext.getPackageName(), Context.MODE_PRIVATE);
            String extraFormStr = sharedPreferences.getString(
                    mContext.getString(AppResources.StringIds.tag_register_extra_form), "");
            // If the extra-form preference is missing or empty, the base form is sent unchanged.
            if (!TextUtils.isEmpty(extraFormStr)) {
                try {
                    // This is the live array inside config, so items put here appear in
                    // config.toString() below.
                    JSONArray form_array = config.getJSONArray("form");
                    JSONArray extra_array = new JSONArray(extraFormStr);
                    for (int i = 0; i < extra_array.length(); ++i) {
                        JSONObject extraFormItem = extra_array.getJSONObject(i);
                        // Only items with "show" true are appended, in stored order, after the
                        // base fields. If an item has no "show" key, or the stored string does not
                        // parse, merging stops there and the base form plus any items already
                        // added is still sent.
                        if (extraFormItem.getBoolean("show"))
                            form_array.put(extraFormItem);
                    }
                } catch (Exception ue) {
                }
            }
            rBundle.putString(mContext.getString(StringIds.list), config.toString());
            rMsg.setData(rBundle);

            msg.replyTo.send(rMsg);
        } catch (Exception ue) {
            new ErrorReporter(mContext, ue, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**Replies to a custom collection request with a failed status
     * @param msg request object
     * */
    private void _handleCustomCollectionRequest(Message msg){
        try{
            // This handler always replies with a failed status under the request's what code.
            Message rmsg = Message.obtain(null, msg.what);
            Bundle rBundle = new Bundle();
            rBundle.putBoolean("REQUEST_STATUS", false);
            rmsg.setData(rBundle);
            msg.replyTo.send(rmsg);
        }
        catch(Exception e){
            new ErrorReporter(mContext,e,"shopify","",getClass().getSimpleName()).execute();
        }
    }

    /**Fetch banner/promo image data
     * @param msg request object
     * */
    // get banner and promo offers list
    private void _handleBannerDataRequest(Message msg){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(
                mContext.getPackageName(), Context.MODE_PRIVATE);
        boolean promoOnHome = sharedPreferences.getBoolean(mContext.getString(StringIds.tag_show_promo_images_on_home), true);
        boolean bannerImagesOnHome = sharedPreferences.getBoolean(mContext.getString(StringIds.tag_show_banner_images_on_home), true);
        // Both flags default to true, so the loader is skipped only when both are explicitly
        // turned off.
        if(!promoOnHome && !bannerImagesOnHome) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("REQUEST_STATUS", false);
            bundle.putBoolean("SHOW", false);
            Message responseMessage = Message.obtain(null, msg.what);
            responseMessage.setData(bundle);

            //Also send the banner response
            Message bMessage = Message.obtain(null, 3);
            // Both replies share one bundle, so each carries REQUEST_STATUS false and SHOW false.
            bMessage.setData(bundle);
            try {
                // The request's own reply goes first. If it fails, the banner reply is not
                // attempted.
                msg.replyTo.send(responseMessage);
                msg.replyTo.send(bMessage);
            } catch (RemoteException se) {
                new ErrorReporter(mContext,se, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
            }
        }
        else {
            new BannerLoader(msg.what, msg.replyTo, mContext).load();
        }
    }

    /**Reads the variant ids of the cart out-of-stock request
     * @param msg request object
     * */
    private void _handleCartOutOfStockRequest(Message msg){
        try {
            msg.getData().getStringArrayList(mContext.getString(StringIds.list));
        }
        catch(Exception se){
            new ErrorReporter(mContext, se, AppConfig.clientBasicInfo.getApp_id(),"", getClass().getSimpleName()).execute();
        }
    }

    /**Loads the categories and sends each result back to the requester
     * @param msg request object
     * */
    private void _handleCategoryRequest(Message msg){

        // Message objects are recycled after the handler returns, so the what code and reply
        // Messenger are copied before the asynchronous load starts.
        final int id = msg.what;
        final Messenger replyTo = msg.replyTo;
        new CategoryLoader(mContext).load().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).
                subscribe(new Observer<Bundle>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Bundle bundle) {
                try {
                    // Each emitted bundle becomes its own reply under the request's what code.
                    Message message = Message.obtain(null, id);
                    message.setData(bundle);
                    replyTo.send(message);
                }
                catch (Exception e) {

                }
            }

            @Override
            public void onError(Throwable e) {
                // The shared cart state is marked failed and no longer loading before the failure
                // reply, so it holds even if that send throws.
                CartManager.hasError = true;
                appDataHandler.getCartItems().clear();
                appDataHandler.setLoading(false);

                try {
                    Message message = Message.obtain(null, id);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("REQUEST_STATUS", false);
                    message.setData(bundle);
                    replyTo.send(message);

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }




	/**
	 * Sends one reply, picked by the request's TAG string, and fills it from preferences or
	 * feature JSON. Most branches reply with REQUEST_STATUS true even when their JSON section is
	 * missing or malformed; that data is just left out. A failure outside a local try (a null TAG
	 * value, a null replyTo, an unparsable feature menu) goes to the outer catch, and no reply is
	 * sent.
	 */
	private void _handleConfigRequest(Message msg) {
        try {
            Bundle data = msg.getData();
            // A request with no bundle or no TAG gets no reply at all, so the sender must not
            // block waiting for one.
            if (data == null || !data.containsKey("TAG")) {
                return;
            }
            String tag = data.getString("TAG");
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
                if (data.getBoolean("send_list")) {
                    PlobalFunctions pf = PlobalFunctions.getInstance(mContext.getApplicationContext());
                    JSONObject tabElement = pf.getFeatureById("24");
                    // A non-empty app_feature_id replaces the default feature "24" with that
                    // feature's menu JSON. A parse error here is not caught locally, so no reply
                    // is sent.
                    if (data.containsKey("app_feature_id")) {
                        String app_feature_id = data.getString("app_feature_id");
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
                if (data.getBoolean("send_list")) {
                    PlobalFunctions pf = PlobalFunctions.getInstance(mContext.getApplicationContext());
                    JSONObject tabElement = pf.getFeatureById("25");
                    // Same override rule as the home tab, with default feature "25".
                    if (data.containsKey("app_feature_id")) {
                        String app_feature_id = data.getString("app_feature_id");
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
                        DynamicLayoutUtility layoutUtility = DynamicLayoutUtility.getInstance();
                        ArrayList<LayoutModel> categoryElements = layoutUtility.getCategoryElementsList(mContext, elementArray, ("-1"));
                        replyBundle.putParcelableArrayList(mContext.getString(StringIds.list), categoryElements);
                        CategoryConfigModel categoryConfigModel = layoutUtility.getCategoryThemeConfig(configJsonObject);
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
                JSONObject tabElement = pf.getFeatureById(mContext.getString(StringIds.config_shop_cart));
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
                                        JSONObject integrationJson = instructionsArray.getJSONObject(j);
                                        if (integrationJson.has("required"))
                                            model.setRequired(integrationJson.getBoolean("required"));
                                        String detailType = integrationJson.getString("type");
                                        model.setType(detailType);
                                        if (detailType.equals("local_delivery")) {
                                            if (integrationJson.has("time_slot_api")) {
                                                JSONObject timeJsonObject = integrationJson.getJSONObject("time_slot_api");
                                                if (timeJsonObject.has("url")) {
                                                    CartLocalDeliveryModel deliveryModel = new CartLocalDeliveryModel();
                                                    deliveryModel.setUrl(timeJsonObject.getString("url"));
                                                    model.setDetailsObject(deliveryModel);
                                                }
                                            }
                                            model.setId(integrationJson.getString("name"));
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
                        JSONObject scriptsObject = new JSONObject(analyticsWebview);
                        if (!scriptsObject.isNull("webviews")) {
                            JSONArray array = scriptsObject.getJSONArray("webviews");
                            if (array != null && array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject webviewObject = array.getJSONObject(i);
                                    if (webviewObject.getBoolean("show")) {
                                        IntegrationsModel integrationsModel = new IntegrationsModel();
                                        integrationsModel.setType("webview");
                                        integrationsModel.setValue(webviewObject.getString("link"));
                                        // A webview whose show is true but which lacks link or
                                        // position throws. This ends the webview loop, but earlier
                                        // webviews are kept.
                                        integrationsModel.setPosition(webviewObject.getString("position"));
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
                                    IntegrationsModel model = new IntegrationsModel();
                                    model.setType("searchanise");
                                    model.setDetailsObject(searchObject.getString("url"));
                                    replyBundle.putSerializable(mContext.getString(StringIds.integrations), model);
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



    private ArrayList<LayoutModel> getArrangementList(JSONArray data) {

        ArrayList<LayoutModel> layoutModels = new ArrayList<>();
        DynamicLayoutUtility dynamicLayoutUtility = DynamicLayoutUtility.getInstance();

        // All parsing sits in one try. The first JSON error ends the loop, and only the rows added
        // before it are returned.
        try {
            CartHelper cartHandler = new CartHelper(mContext);

            Utility utility = Utility.getInstance(mContext);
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

                            productModelArrayList = linker.getProducts(cartHandler.getCachedProducts(id), mContext.getString(R.string.source_screen_home));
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
                            collectionProductModelArrayList = linker.getProducts(cartHandler.getCachedProducts(id), mContext.getString(R.string.source_screen_home));
                            // Unlike productcollection, a null lookup leaves the product model
                            // unset.
                            if (collectionProductModelArrayList != null) {

                                //sorted based on id
                                collectionProductModelArrayList = utility.sortProductsByIds(id, collectionProductModelArrayList);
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
                            layoutModel.setList(dynamicLayoutUtility.getBannerList(mContext, utility, linker, jsonObject));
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
                            layoutModel.setList(dynamicLayoutUtility.getBannerList(mContext, utility, linker, jsonObject));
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
                                staggeredModel.setList(dynamicLayoutUtility.getBannerList(mContext, utility, linker, staggerObject));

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
                                list = linker.getProducts(cartHandler.getCachedProducts(layoutModel.getType() + id), mContext.getString(R.string.source_screen_home));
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
            new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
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
                        AddressBookLoader addressBookLoader = new AddressBookLoader(msg.what, msg.replyTo, mContext, tag);
                        addressBookLoader.load();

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


    private void handleOrderDetailRequest(Message msg) {
        try {
            Bundle data = msg.getData();
            if (data != null) //有数据
            {
                // A successful reply always has what 27, whatever the request's what was. The
                // empty-data reply below uses the request's what.
                Message mObjMessage = Message.obtain(null, 27);
                data.getString("TAG");
                try {
                    ArrayList<ShoppingCartItem> cartItems = appDataHandler.getCartItems();
                    ArrayList<OrderDetailsItemModel> orderDetailList = new ArrayList<>();
                    orderDetailList.clear();
                    OrderDetailsItemModel orderDetailsItemModel = new OrderDetailsItemModel();
                    OrderDetailsItemModel orderDetailsItemModel_discount = new OrderDetailsItemModel();
                    orderDetailsItemModel.setName(mContext.getString(AppResources.StringIds.sub_total_text));
                    orderDetailsItemModel_discount.setName(mContext.getString(AppResources.StringIds.discount));
                    // isAdd marks the discount row as subtracted and the sub total row as added.
                    orderDetailsItemModel_discount.setIsAdd(false);
                    orderDetailsItemModel.setIsAdd(true);

                    boolean REQUEST_STATUS = true;
                    if (cartItems != null && cartItems.size() > 0) {
                        float total_price = 0;
                        float compare_total = 0;
                        Utility utility = Utility.getInstance(mContext);

                        for (int i = 0; i < cartItems.size(); i++) {
                            try {
                                ShoppingCartItem item = cartItems.get(i);
                                Variant indexedVariant = item.getProduct().getVariantList().get(item.getVariantIndex());
                                Variant selected_Variant = utility.getVariantByVariantId(item.getVariant_id(), item.getProduct().getVariantList());
                                float temp_price = selected_Variant.getPrice();
                                // An exception for one item skips only that item: it is added to
                                // neither total, the loop goes on with the next and the reply
                                // carries REQUEST_STATUS false.
                                total_price = total_price + (temp_price * item.getQuantity());
                                float temp_compare_price = selected_Variant.getOriginal_price();
                                // The compare-at price counts only when it is above the actual
                                // price, so compare_total never falls below total_price. Example:
                                // price 8, compare-at 10, quantity 2 gives total 16, compare 20,
                                // sub total 20, discount 4.
                                if (temp_compare_price > 0 && temp_compare_price > temp_price) {
                                    float discount_price = temp_compare_price;
                                    compare_total = compare_total + (discount_price * item.getQuantity());
                                } else {
                                    compare_total = compare_total + (temp_price * item.getQuantity());
                                }
                            } catch (Exception e) {
                                REQUEST_STATUS = false;
                                e.printStackTrace();
                                new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
                            }
                        }

                        // the subtotal uses the compare-at prices, the discount is their difference to the actual prices
                        float discount_amount = compare_total > total_price ? compare_total - total_price : 0;
                        if (compare_total > total_price)
                            orderDetailsItemModel.setAmount(compare_total);
                        else
                            orderDetailsItemModel.setAmount(total_price);
                        orderDetailsItemModel_discount.setAmount(discount_amount);
                        orderDetailList.add(orderDetailsItemModel);
                        orderDetailList.add(orderDetailsItemModel_discount);
                    }
                    else //cart items are null or empty
                    {
                        // An empty or missing cart still replies with both rows, each with amount
                        // 0.
                        orderDetailsItemModel.setAmount(0);
                        orderDetailsItemModel_discount.setAmount(0);
                        orderDetailList.add(orderDetailsItemModel);
                        orderDetailList.add(orderDetailsItemModel_discount);

                    }

                    // The reply reuses the request Bundle, so any keys the sender put in it go
                    // back with the list.
                    data.putParcelableArrayList(mContext.getString(AppResources.StringIds.list), orderDetailList);
                    // TAG carries the key under which the list was stored.
                    data.putString("TAG", mContext.getString(AppResources.StringIds.list));
                    data.putBoolean("REQUEST_STATUS", REQUEST_STATUS);
                    mObjMessage.setData(data);

                    msg.replyTo.send(mObjMessage);

                } catch (Exception ex) {
                    new ErrorReporter(mContext, ex, AppConfig.clientBasicInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();

                }
            } else//没有任何数据
            {
                try {
                    Message mObjMessage = Message.obtain(null, msg.what);
                    Bundle mObjBundle = new Bundle();
                    mObjBundle.putBoolean("REQUEST_STATUS", false);
                    mObjMessage.setData(mObjBundle);
                    msg.replyTo.send(mObjMessage);
                } catch (Exception ex) {
                    new ErrorReporter(mContext, ex, AppConfig.clientBasicInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
                }
            }
        } catch (Exception e) {
            new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }


    private void handleContactUsRequest(Message msg) {
        try {


            SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
            // The contact details come from the cached shop JSON. Without a cache the shop is
            // fetched instead, and that reply only carries REQUEST_STATUS, not the contact data.
            String shop = sharedPreferences.getString("SHOP_RESPONSE", "");
            if (!TextUtils.isEmpty(shop)) {
                Message returnObj = Message.obtain(null, msg.what);
                Bundle mObjBundle = new Bundle();
                try {

                    JSONObject jshop = new JSONObject(shop).getJSONObject("shop");
                    String phone = (!jshop.isNull("phone")) ? (jshop.getString("phone")) : "";
                    String address = "";
                    if (!jshop.isNull("address1")) {
                        // Fields are joined with "<br>", and zip follows city after a space.
                        // Example: address1 A, city B, zip Z, country C gives "A<br>B Z<br>C".
                        // Without address1 the text starts with "<br>".
                        address += jshop.getString("address1");
                    }

                    if (!jshop.isNull("city")) {
                        address += "<br>" + jshop.getString("city");
                    }

                    if (!jshop.isNull("zip")) {
                        address += " " + jshop.getString("zip");
                    }

                    if (!jshop.isNull("province")) {
                        address += "<br>" + jshop.getString("province");
                    }

                    if (!jshop.isNull("country_name")) {
                        address += "<br>" + jshop.getString("country_name");
                    }
                    // The JSON keys are string resources, and empty address or phone values are
                    // left out, so TAG may be "{}".
                    JSONObject jData = new JSONObject();
                    if (!TextUtils.isEmpty(address)) {
                        jData.put(mContext.getResources().getString(AppResources.StringIds.contact_address), address);
                    }

                    if (!TextUtils.isEmpty(phone)) {
                        jData.put(mContext.getResources().getString(AppResources.StringIds.contact_number), phone);
                    }

                    mObjBundle.putBoolean("REQUEST_STATUS", true);
                    mObjBundle.putString("TAG", jData.toString());
                } catch (Exception ex) {
                    // A parse failure still sends a reply, with status false.
                    mObjBundle.putBoolean("REQUEST_STATUS", false);
                    new ErrorReporter(mContext, ex, AppConfig.clientBasicInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
                }
                returnObj.setData(mObjBundle);
                msg.replyTo.send(returnObj); //返回缓存数据
            } else {

                _handleShopRequest(msg);

            }
        } catch (Exception ex) {
            new ErrorReporter(mContext, ex, AppConfig.clientBasicInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }


    public void _handleCustomCollectionWithCategoryRequest(Message msg)
    {
        Logger.log(TAG, "CUSTOM_COLLECTION_REQUEST");
        // The task replies to msg.replyTo using the request's what.
        CustomCollectionTask customCollectionTask = new CustomCollectionTask(msg.what, msg.replyTo, mContext);
        customCollectionTask.start();
    }

    public void _handleSmartCollectionWithCategoryRequest(Message msg) {
        Logger.log(TAG, "SMART_COLLECTION_REQUEST");

        SmartCollectionTask smartCollectionTask = new SmartCollectionTask(msg.what, msg.replyTo, mContext);
        smartCollectionTask.start();
    }


    private void _handleShopRequest(final Message msg) {
        // With no network the reply is an immediate REQUEST_STATUS false, with no fetch.
        if (ConnectionChecker.getInstance(mContext).isNetworkAvailable()) {

            // The Looper recycles a Message once its handler returns, so what and replyTo are
            // copied here before the fetch completes asynchronously.
            final int mResponseId = msg.what;
            final Messenger mReplyTo = msg.replyTo;
            final SDKUtility sdkUtility = SDKUtility.getInstance(mContext);
            ShopFetcher shopFetcher = new ShopFetcher(SDKUtility.graphClient());
            // Results are delivered on the main thread. Send failures in the callbacks are
            // swallowed without a report.
            shopFetcher.fetchShop().toObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Shop>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Shop shop) {
                    // The shop is stored before the reply goes out, so a receiver reacting to
                    // REQUEST_STATUS true can already read it; the reply itself carries no shop
                    // data.
                    sdkUtility.setShop(shop);
                    try {
                        Message returnObj = Message.obtain(null, mResponseId);
                        Bundle mObjBundle = new Bundle();
                        mObjBundle.putBoolean("REQUEST_STATUS", true);
                        returnObj.setData(mObjBundle);
                        mReplyTo.send(returnObj);
                    } catch (Exception ex) {

                    }
                }

                @Override
                public void onError(Throwable e) {
                    try {
                        Message returnObj = Message.obtain(null, mResponseId);
                        Bundle mObjBundle = new Bundle();
                        mObjBundle.putBoolean("REQUEST_STATUS", false);
                        returnObj.setData(mObjBundle);
                        mReplyTo.send(returnObj);
                    } catch (Exception ex) {

                    }
                }

                @Override
                public void onComplete() {

                }
            });
        } else {

            try {
                Message returnObj = Message.obtain(null, msg.what);
                Bundle mObjBundle = new Bundle();
                mObjBundle.putBoolean("REQUEST_STATUS", false);
                returnObj.setData(mObjBundle);
                msg.replyTo.send(returnObj);
            } catch (Exception ex) {
                new ErrorReporter(mContext, ex, AppConfig.clientBasicInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
            }
        }
    }


    private void _handlePolicyRequest(Message msg) {
        Message returnObj;
        String policy_response;
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        policy_response = sharedPreferences.getString("POLICIES_RESPONSE", "");
        try {
            if (!TextUtils.isEmpty(policy_response)) {
                // The result is discarded; the parse only makes sure the cache is a JSON array.
                // Invalid JSON throws to the outer catch, which sends no reply and does not start
                // PolicyTask.
                new JSONArray(policy_response);
                returnObj = Message.obtain(null, 38);
                Bundle mObjBundle = new Bundle();
                try {
                    // The page container value "policies" lets the receiver tell this reply apart
                    // from the pages reply, which sends "pages".
                    mObjBundle.putString(mContext.getResources().getString(AppResources.StringIds.bundle_page_container), "policies");
                    mObjBundle.putBoolean("REQUEST_STATUS", true);
                    mObjBundle.putString("TAG", policy_response);
                    returnObj.setData(mObjBundle);
                    msg.replyTo.send(returnObj);
                    // The cached policies are sent first, then PolicyTask fetches fresh ones for
                    // the same replyTo, so the receiver may get a second reply.
                    PolicyTask policyTask = new PolicyTask(msg.replyTo, mContext);// 获取最新policy
                    policyTask.start();
                } catch (Exception ex) {
                    // If the first send failed this retries it with status false. A second failure
                    // goes to the outer catch.
                    mObjBundle.putBoolean("REQUEST_STATUS", false);
                    new ErrorReporter(mContext, ex, AppConfig.clientBasicInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
                    returnObj.setData(mObjBundle);
                    msg.replyTo.send(returnObj);
                }
            } else {

                PolicyTask policyTask = new PolicyTask(msg.replyTo, mContext);// 获取最新policy
                policyTask.start();
            }
        } catch (Exception ex) {

            new ErrorReporter(mContext, ex, AppConfig.clientBasicInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }

    }


    private void _handlePagesRequest(final Message msg) {
        Message returnObj;
        String page_resp;
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        page_resp = sharedPreferences.getString("PAGE_RESPONSE", "");
        try {
            if (!TextUtils.isEmpty(page_resp)) {
                JSONArray pageArray = new JSONArray(page_resp);
                returnObj = Message.obtain(null, 11);
                Bundle mObjBundle = new Bundle();
                // A cached empty array replies with status false; the fresh fetch below still
                // runs.
                if (pageArray.length() > 0) {
                    try {
                        mObjBundle.putString(mContext.getResources().getString(AppResources.StringIds.bundle_page_container), "pages");
                        mObjBundle.putBoolean("REQUEST_STATUS", true);
                        mObjBundle.putString("TAG", pageArray.toString());
                        returnObj.setData(mObjBundle);
                        msg.replyTo.send(returnObj);
                    } catch (Exception ex) {
                        mObjBundle.putBoolean("REQUEST_STATUS", false);
                        new ErrorReporter(mContext, ex, AppConfig.clientBasicInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
                        returnObj.setData(mObjBundle);
                        msg.replyTo.send(returnObj);
                    }
                } else {
                    mObjBundle.putBoolean("REQUEST_STATUS", false);
                    returnObj.setData(mObjBundle);
                    msg.replyTo.send(returnObj);
                }
            }

            // This fetch runs whether or not a cached reply was sent above, so a receiver with a
            // cache gets two replies with what 11: the cached one, then the fresh one. Invalid
            // cached JSON throws at the parse above and skips this fetch and any reply.
            final Messenger replyTo = msg.replyTo;
            PagesTask pagesTask = new PagesTask(mContext); //   开始获取page
            pagesTask.fetch().
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribeOn(Schedulers.io()).
                    subscribe(new Observer<Bundle>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Bundle d) {
                            try {
                                Message returnObj = Message.obtain(null, 11);
                                // The task's Bundle is forwarded unchanged, so it must already
                                // hold REQUEST_STATUS and TAG.
                                returnObj.setData(d);
                                replyTo.send(returnObj);
                            } catch (Exception ex) {

                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            try {
                                Message returnObj = Message.obtain(null, 11);
                                Bundle mObjBundle = new Bundle();
                                mObjBundle.putBoolean("REQUEST_STATUS", false);
                                returnObj.setData(mObjBundle);
                                replyTo.send(returnObj);
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception ex) {
            new ErrorReporter(mContext, ex, AppConfig.clientBasicInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }


    /**
     * Handles the home products request: starts a HomeProductTask for the next page of the featured
     * collection, which replies to the sender of the message.
     *
     * @param msg request message; its data holds the current page under "TAG" and the products loaded so far
     */
    private void _handleHomeProductRequest(final Message msg) {

        try {
            final Bundle mObjBundle = msg.getData();
            // Null data sends no reply at all.
            if (mObjBundle != null) {
                mObjBundle.getBoolean(mContext.getString(AppResources.StringIds.tag_featured_products), true);
                SharedPreferences mSharedPref = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                String firstCollectionId = mSharedPref.getString(mContext.getString(AppResources.StringIds.tag_feature_collection_id), "");
                String firstCollectionSortType = mSharedPref.getString(mContext.getString(AppResources.StringIds.tag_feature_collection_sort_type), "");
                // TAG is the last loaded page number. Missing or empty means 0, and a non-numeric
                // value throws, is reported, and starts no task.
                String mTag = mObjBundle.getString("TAG");
                int mCurrentPage = 0;
                if (!TextUtils.isEmpty(mTag))
                    mCurrentPage = Integer.parseInt(mTag);

                int nextPage = mCurrentPage + 1;
                String cursor = "";
                // Only later pages use a cursor: the one of the last loaded product. Example: TAG
                // "2" gives page 3 after the last product's cursor, while TAG empty gives page 1
                // with an empty cursor.
                if (mObjBundle.containsKey(mContext.getString(AppResources.StringIds.list)) && nextPage > 1) {
                    ArrayList<ProductModel> products = (ArrayList<ProductModel>) mObjBundle.getSerializable(mContext.getString(AppResources.StringIds.list));
                    if (products != null && products.size() > 0)
                        cursor = products.get(products.size() - 1).getCursor();
                }

                // The source screen travels in the Bundle handed to the task.
                mObjBundle.putString(mContext.getString(AppResources.StringIds.tag_analytics_macro_source_screen), mContext.getString(AppResources.StringIds.source_screen_home));
                final HomeProductTask mHomeProductTask = new HomeProductTask(msg.what, msg.replyTo, mContext, firstCollectionId,
                        cursor, String.valueOf(nextPage), mObjBundle, firstCollectionSortType);
                mHomeProductTask.start(); // 获取数据
            }
        } catch (Exception e) {
            new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }

    }

    private void _handleCategoryTopBannerRequest(Message msg) {

        // Both branches reply REQUEST_STATUS false with the request's what; no banner data is
        // sent.
        if (msg.getData() != null) {

            try {
                Message returnObj = Message.obtain(null, msg.what);
                Bundle mObjBundle = new Bundle();
                mObjBundle.putBoolean("REQUEST_STATUS", false);
                returnObj.setData(mObjBundle);
                msg.replyTo.send(returnObj);

            } catch (Exception ex) {
                new ErrorReporter(mContext, ex, AppConfig.clientBasicInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
            }

        } else {

            try {
                Message returnObj = Message.obtain(null, msg.what);
                Bundle mObjBundle = new Bundle();
                mObjBundle.putBoolean("REQUEST_STATUS", false);
                returnObj.setData(mObjBundle);
                msg.replyTo.send(returnObj);

            } catch (Exception ex) {
                new ErrorReporter(mContext, ex, AppConfig.clientBasicInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
            }
        }
    }



    /**
     * Routes a product-list request one of three ways. A non-empty filter query goes to
     * ProductListLoader. A category with an empty id but a handle goes to a handle search.
     * Anything else goes to a filtered fetch by categoryId. The "SORT_ORDER" value is held in
     * sortOrder and the "TAG" value, the page key, in pageKey.
     */
    private void _handleProductRequest(Message msg) {
        Bundle dataObject = msg.getData();
        if (dataObject != null) {
            String categoryId = dataObject.getString("ID");
            String sortOrder = dataObject.getString("SORT_ORDER");
            String pageKey = dataObject.getString("TAG");
            CategoryModel catModel = dataObject.getParcelable(mContext.getString(R.string.categorymodel));
            dataObject.putString(mContext.getString(R.string.tag_analytics_macro_source_screen), mContext.getString(R.string.source_screen_plp));

            // replyTo and what are copied into finals because the callbacks below run after this
            // method returns. By then the Looper may have recycled msg, so its fields cannot be
            // read.
            final Messenger messanger = msg.replyTo;
            final int what = msg.what;

            // Filter query: values of one filter joined with OR, filters joined with AND
            String query = "";
            // Builds the filter query. Values within one filter are joined with OR and each group
            // is wrapped in parentheses. Groups from different filters are joined with AND. For
            // example, colour red/blue plus size M gives "(c==red OR c==blue) AND (s==M)".
            if (dataObject.containsKey(mContext.getString(R.string.filter))) {
                ArrayList<FilterModel> filterModels = dataObject.getParcelableArrayList(mContext.getString(R.string.filter));
                if (filterModels != null) {
                    for (int i = 0; i < filterModels.size(); i++) {
                        FilterModel filterModel = filterModels.get(i);
                        // Filters with no selected values add nothing to the query.
                        if (filterModel.getValues_selected_count() > 0) {
                            String tempQuery1 = "";
                            // Explicitly selected values take precedence. Only when there are none
                            // are the values flagged as required used instead.
                            if (filterModel.getSelectedValues().size() > 0) {
                                String tempQuery2 = "";
                                for (int j = 0; j < filterModel.getSelectedValues().size(); j++) {
                                    FilterValueModel filterValueModel = filterModel.getSelectedValues().get(j);
                                    if (!TextUtils.isEmpty(tempQuery2)) {
                                        tempQuery2 = tempQuery2 + " OR ";
                                    }
                                    String name = filterValueModel.getValue();
                                    tempQuery2 = tempQuery2 + filterValueModel.getId() + "==" + name;
                                }
                                tempQuery1 = tempQuery1 + tempQuery2;
                            } else if (filterModel.getValues() != null) {
                                String tempQuery2 = "";
                                for (int j = 0; j < filterModel.getValues().size(); j++) {
                                    FilterValueModel filterValueModel = filterModel.getValues().get(j);
                                    if (filterValueModel.isRequired()) {
                                        if (!TextUtils.isEmpty(tempQuery2)) {
                                            tempQuery2 = tempQuery2 + " OR ";
                                        }
                                        String name = filterValueModel.getValue();

                                        tempQuery2 = tempQuery2 + filterValueModel.getId() + "==" + name;
                                    }
                                }
                                tempQuery1 = tempQuery1 + tempQuery2;
                            }

                            // A filter whose count is above zero but yields no terms still appends
                            // an empty "()" group.
                            if (!TextUtils.isEmpty(query)) {
                                query = query + " AND ";
                            }
                            query = query + "(" + tempQuery1 + ")";
                        }
                    }
                }
            }
            // A non-empty query means at least one filter contributed, so the loader path is
            // taken. Any exception in this block, including a null catModel or app_details text
            // that is not valid JSON, gets a failure reply.
            if (!TextUtils.isEmpty(query)) {
                try {
                    SharedPreferences myPrefs = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                    String coll_key = myPrefs.getString(mContext.getString(R.string.filters_collection_key), "");
                    // Restricts the filtered results to the current category. If the stored key is
                    // "coll" and the category id is "42", this appends " AND (coll ==42)". The key
                    // falls back to an empty string when it was never saved.
                    query = query + " AND " + "(" + coll_key + " ==" + catModel.getCategory_id() + ")";
                    // The "app_details" key holds JSON and is different from the "TAG" value held
                    // in pageKey.
                    String appDetails = dataObject.getString("app_details");
                    JSONObject mJsonObject = new JSONObject(appDetails);
                    ProductListLoader productListLoader = new ProductListLoader(mContext, mJsonObject, mContext.getString(R.string.source_screen_plp), pageKey, sortOrder, query);
                    productListLoader.fetchProducts().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<Bundle>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        // Each Bundle the loader emits is forwarded unchanged under the original
                        // what code.
                        @Override
                        public void onNext(Bundle data) {

                            try {
                                Message message = Message.obtain(null, what);
                                message.setData(data);
                                messanger.send(message);

                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            try {
                                Message message = Message.obtain(null, what);
                                Bundle respData = new Bundle();
                                // Marks the failure with status "no_api_call" so the receiver can
                                // tell it apart from other errors.
                                respData.putString(mContext.getString(R.string.status), "no_api_call");
                                respData.putString(mContext.getString(R.string.message), mContext.getString(R.string.no_prod_for_category));
                                respData.putBoolean("REQUEST_STATUS", false);

                                message.setData(respData);
                                messanger.send(message);


                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
                } catch (Exception e) {
                    try {
                        Message message = Message.obtain(null, what);
                        Bundle respData = new Bundle();
                        respData.putBoolean("REQUEST_STATUS", false);
                        message.setData(respData);
                        messanger.send(message);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            } else {

                // Handle search is used only when the category has no id but does have a handle.
                if (catModel != null && TextUtils.isEmpty(catModel.getCategory_id()) && !TextUtils.isEmpty(catModel.getHandle())) {
                    ProductSearchRequest productSearchRequest = new ProductSearchRequest(CallbackExecutor.getExecutor(), SDKUtility.graphClient(), mContext, mContext.getString(R.string.source_screen_plp));
                    productSearchRequest.searchProducts(catModel.getHandle(), pageKey, new PagedResultCallback<ArrayList<ProductModel>, String, Boolean, String>() {
                        @Override
                        public void onResponse(ArrayList<ProductModel> products, String app_details, Boolean canGoNext, String message) {
                            try {
                                Message message1 = Message.obtain(null, what);
                                Bundle data = new Bundle();
                                boolean showOutOfStockProducts = Utility.getInstance(mContext).showOutOfStockProducts(mContext.getString(R.string.show_out_of_stock_products_plp));
                                // products_end is the inverse of canGoNext. A false canGoNext
                                // marks the last page, so the receiver stops paging.
                                if (!canGoNext) {
                                    data.putBoolean("products_end", true);
                                } else {
                                    data.putBoolean("products_end", false);
                                }
                                data.putParcelableArrayList(mContext.getResources().getString(R.string.product_list), products);
                                data.putString("TAG", app_details);
                                // Only the handle-search reply carries a title, taken from the
                                // callback's message.
                                data.putString(mContext.getString(R.string.title), message);
                                data.putBoolean(mContext.getResources().getString(R.string.json_key_show_out_of_stock_products), showOutOfStockProducts);
                                data.putBoolean("REQUEST_STATUS", true);
                                message1.setData(data);
                                messanger.send(message1);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable t) {
                            try {
                                Message message1 = Message.obtain(null, what);
                                Bundle data = new Bundle();
                                data.putString(mContext.getString(R.string.message), mContext.getString(R.string.no_prod_for_category));
                                data.putBoolean("REQUEST_STATUS", false);
                                message1.setData(data);
                                messanger.send(message1);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    });
                } else {
                    // This branch also covers a null catModel, which then filters by no tags.
                    ProductListFetcher productListFetcher = new ProductListFetcher(CallbackExecutor.getExecutor(), SDKUtility.graphClient(), mContext, mContext.getString(R.string.source_screen_plp));
                    productListFetcher.fetchProductsFiltered(categoryId, pageKey, sortOrder, catModel != null ? catModel.getTagsForCategory() : null, new ProductListCallback<ArrayList<ProductModel>, String, Boolean>() {
                        @Override
                        public void onResponse(ArrayList<ProductModel> products, String app_details, Boolean canGoNext) {
                            try {
                                Message message1 = Message.obtain(null, what);
                                Bundle data = new Bundle();
                                boolean showOutOfStockProducts = Utility.getInstance(mContext).showOutOfStockProducts(mContext.getString(R.string.show_out_of_stock_products_plp));
                                if (!canGoNext) {
                                    data.putBoolean("products_end", true);
                                } else {
                                    data.putBoolean("products_end", false);
                                }
                                data.putParcelableArrayList(mContext.getResources().getString(R.string.product_list), products);
                                data.putString("TAG", app_details);
                                data.putBoolean(mContext.getResources().getString(R.string.json_key_show_out_of_stock_products), showOutOfStockProducts);
                                data.putBoolean("REQUEST_STATUS", true);
                                message1.setData(data);
                                messanger.send(message1);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable t) {
                            try {
                                Message message1 = Message.obtain(null, what);
                                Bundle data = new Bundle();
                                data.putString(mContext.getString(R.string.message), mContext.getString(R.string.no_prod_for_category));
                                data.putBoolean("REQUEST_STATUS", false);
                                message1.setData(data);
                                messanger.send(message1);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    });
                }
            }
        } else {
            // A request without a data Bundle is answered at once with REQUEST_STATUS false.
            try {
                Message message = Message.obtain(null, msg.what);
                Bundle respData = new Bundle();
                respData.putBoolean("REQUEST_STATUS", false);
                message.setData(respData);
                msg.replyTo.send(message);
            } catch (Exception e) {
                new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
            }
        }
    }


    /**
     * Replies with what 15 whatever the incoming what was. The status is true only when a shop URL
     * is known.
     */
    private void _handleMyAccountsRequest(Message msg) {
        try {
            Utility mUtility = Utility.getInstance(mContext);
            Message message = Message.obtain(null, 15);
            Bundle bundle = new Bundle();
            if (!TextUtils.isEmpty(mUtility.getShop_url())) {
                bundle.putBoolean("REQUEST_STATUS", true);
                bundle.putString("TAG", "https://" + mUtility.getShop_url() + "/account/");
                SharedPreferences myPrefs = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                // Account visibility defaults to true. A customer-account setting equal to the
                // "disabled" string, ignoring case, always hides it.
                boolean myAccountVisibility = myPrefs.getBoolean(mContext.getString(R.string.tag_my_account_show), true);
                String account_settings = Utility.getInstance(mContext).getCustomerAccountSettings();
                if (!TextUtils.isEmpty(account_settings) && account_settings.equalsIgnoreCase(mContext.getString(R.string.disabled))) {
                    myAccountVisibility = false;
                }
                bundle.putBoolean(mContext.getString(R.string.tag_my_account_show), myAccountVisibility);
            } else {
                bundle.putBoolean("REQUEST_STATUS", false);
            }
            message.setData(bundle);
            msg.replyTo.send(message);
        } catch (Exception e) {
            new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Serves wishlist requests selected by the "TAG" string. A missing TAG throws, and the
     * exception goes to ErrorReporter.
     */
    private void _handleWishListRequest(Message msg) {
        try {
            Bundle paramsBundle = msg.getData();
            if (paramsBundle != null) {
                String wishListTag = paramsBundle.getString("TAG");
                // The add tag toggles the item. A product not in the list is stored in the
                // database and the in-memory list. Otherwise it is removed from both.
                if (wishListTag.equalsIgnoreCase(mContext.getString(R.string.add))) {
                    ProductModel wlProductModel = paramsBundle.getParcelable(mContext.getResources().getString(R.string.wish_list));
                    int wlIndex = appDataHandler.indexOfWishListItem(wlProductModel);
                    CartHelper cartHelper = new CartHelper(mContext);
                    if (wlIndex == -1) {
                        cartHelper.addToWishList(wlProductModel.getProduct_id(), wlProductModel.getJsonObject());
                        WishListItem newWishListItem = new WishListItem();
                        newWishListItem.setProduct(wlProductModel);
                        newWishListItem.setIsAvailable_onStore(true);
                        appDataHandler.addWishListItem(newWishListItem);
                        // Assumes the product has at least one variant, and the first one is used.
                        Variant tempVar = wlProductModel.getVariantList().get(0);
                        PlobalFunctions mPlobalFunctions = PlobalFunctions.getInstance(mContext.getApplicationContext());
                        float newPrice = tempVar.getPrice();
                        String prodId = wlProductModel.getProduct_id() + "_" + (mPlobalFunctions.formatCurrency((newPrice <= 0 ? tempVar.getOriginal_price() : newPrice) + ""));
                        String cartKey = prodId + "_1";
                        // Analytics failures on add are caught here so the reply below is still
                        // sent.
                        try {
                            Variant selectedVariant = wlProductModel.getVariantList().get(0);
                            sendCleverTapWishlistAddAnalytics(paramsBundle, wlProductModel, selectedVariant, mContext.getString(R.string.tag_clever_tap_favourite_added), msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        cartHelper.removeFromWishList(wlProductModel.getProduct_id());
                        appDataHandler.removeWishListItem(wlIndex);
                        boolean send_remove_from_cart = true;
                        // Removal analytics are sent unless the request explicitly passes false.
                        if (paramsBundle.containsKey(mContext.getString(R.string.send_remove_from_cart_analytics))) {
                            send_remove_from_cart = paramsBundle.getBoolean(mContext.getString(R.string.send_remove_from_cart_analytics));
                        }
                        // Unlike the add path, an exception here skips the reply and goes to
                        // ErrorReporter.
                        if (send_remove_from_cart) {
                            Variant selectedVariant = wlProductModel.getVariantList().get(0);
                            sendCleverTapWishlistAddAnalytics(paramsBundle, wlProductModel, selectedVariant, mContext.getString(R.string.tag_clever_tap_favourite_removed), msg);
                        }
                    }
                    // Replies with what 10. "ID" is the index found before the change, so it is -1
                    // after an add and the former position after a removal.
                    Message reply = Message.obtain(null, 10);
                    Bundle wlBundle = new Bundle();
                    wlBundle.putBoolean("REQUEST_STATUS", true);
                    wlBundle.putInt("ID", wlIndex);
                    // Adapter and product positions are echoed back only when the request supplied
                    // them, so the receiver can update the right row.
                    if(paramsBundle.containsKey("adapter_position")) {
                        int adapterPosition = paramsBundle.getInt("adapter_position");
                        wlBundle.putInt("adapter_position", adapterPosition);
                    }
                    if(paramsBundle.containsKey("product_position")) {
                        int productPosition = paramsBundle.getInt("product_position");
                        wlBundle.putInt("product_position", productPosition);
                    }
                    boolean showOutOfStockProducts = Utility.getInstance(mContext).showOutOfStockProducts(mContext.getString(R.string.show_out_of_stock_products_account));
                    wlBundle.putBoolean(mContext.getString(R.string.json_key_show_out_of_stock_products), showOutOfStockProducts);
                    reply.setData(wlBundle);
                    msg.replyTo.send(reply);
                } else if (wishListTag.equalsIgnoreCase(mContext.getString(R.string.add_all))) {
                } else if (wishListTag.equalsIgnoreCase(mContext.getString(R.string.clear_list))) {
                    // Clears the database copy and the in-memory copy together so they stay in
                    // step. No reply is sent for this tag.
                    CartHelper cartHelper = new CartHelper(mContext);
                    cartHelper.clearWishList();
                    appDataHandler.clearWishList();

                } else if (wishListTag.equalsIgnoreCase(mContext.getString(R.string.list))) {
                    CartHelper cartHelper = new CartHelper(mContext);
                    // Refreshes the customer id from the database before reading the in-memory
                    // list.
                    long customerId = cartHelper.getCustomerId();
                    appDataHandler.setCustomerId(customerId);
                    ArrayList<WishListItem> wishListItems = appDataHandler.getWishListItems();
                    // A non-empty list is answered by WishListResponder under the original what.
                    // An empty list gets an immediate what-10 reply with status true and no items.
                    if (wishListItems.size() > 0) {
                        WishListResponder responder = new WishListResponder(msg.what, msg.replyTo, mContext, wishListItems);
                        responder.respond();
                    } else {
                        boolean showOutOfStockProducts = Utility.getInstance(mContext).showOutOfStockProducts(mContext.getString(R.string.show_out_of_stock_products_account));
                        Message reply = Message.obtain(null, 10);
                        Bundle aBundle = new Bundle();
                        aBundle.putBoolean("REQUEST_STATUS", true);
                        aBundle.putBoolean(mContext.getString(R.string.json_key_show_out_of_stock_products), showOutOfStockProducts);
                        reply.setData(aBundle);
                        msg.replyTo.send(reply);
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }

    }


    /**
     * Sets the fixed library flags and loads stored state. It then restores a cached shop
     * response, if any, before confirming with REQUEST_STATUS true.
     */
    private void initLibData(Message msg) {
        AppConfig.clientBasicInfo.setIs_myaccount_webview(true);
        AppConfig.clientBasicInfo.setIs_dependant_product_options(true);
        initFromDatabase();

        try {
            SharedPreferences myPrefs = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);

            String saved_app_data = myPrefs.getString("SHOP_RESPONSE", "");
            // An empty value means no shop response was saved, so shop details are left untouched.
            if(!TextUtils.isEmpty(saved_app_data)){
                PlobalFunctions.getInstance(mContext).saveShopDetails(saved_app_data);
            }

            Message message = Message.obtain(null, msg.what);
            Bundle respData = new Bundle();
            respData.putBoolean("REQUEST_STATUS", true);
            message.setData(respData);
            msg.replyTo.send(message);
        } catch (Exception e) {
            new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Copies the customer id and shop domain from the database into the CartManager. Handlers can
     * then read them without a database call.
     */
    private void initFromDatabase() {
        CartHelper cartHelper = new CartHelper(mContext);

        long customerId = cartHelper.getCustomerId();
        appDataHandler.setCustomerId(customerId);

        String domain = cartHelper.getShopDomain();
        appDataHandler.setShopDomain(domain);
    }

    /**
     * Acts only on the clear_list tag and replies with what 9. Other tags get no reply.
     */
    private void _handleCompleteCheckoutRequest(Message msg) {
        try {
            Bundle paramsBundle = msg.getData();
            if (paramsBundle != null) {
                String checkoutTag = paramsBundle.getString("TAG");
                PlobalFunctions.getInstance(mContext.getApplicationContext());
                if (checkoutTag.equalsIgnoreCase(mContext.getString(R.string.clear_list))) {
                    boolean result = true;
                    Bundle aBundle = new Bundle();
                    // is_from_buy_now defaults to true when the key is absent.
                    boolean is_from_buy_now = true;
                    if(paramsBundle.containsKey(mContext.getString(R.string.tag_is_from_buy_now))){
                        is_from_buy_now = paramsBundle.getBoolean(mContext.getString(R.string.tag_is_from_buy_now));
                    }
                    CartHelper cartHelper = new CartHelper(mContext);
                    // For a regular cart checkout, the cart and checkout are cleared only when
                    // checkout data exists. Otherwise the reply reports false.
                    if(!is_from_buy_now) {
                        boolean cartAvailable = cartHelper.hasCheckoutData();
                        if (cartAvailable) {
                            cartHelper.clearCart();
                            appDataHandler.clearCart();
                            SDKUtility util = SDKUtility.getInstance(mContext);
                            util.clearCheckOut();
                        } else {
                            result = false;
                        }
                    } else {
                        // A buy-now checkout never touched the cart, so only the checkout is
                        // cleared and the result stays true.
                        SDKUtility util = SDKUtility.getInstance(mContext);
                        util.clearCheckOut();
                    }
                    Message reply = Message.obtain(null, 9);
                    aBundle.putBoolean("REQUEST_STATUS", result);
                    reply.setData(aBundle);
                    msg.replyTo.send(reply);
                }
            }
        } catch (Exception e) {
            new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }



    private void _handleCartRequest(final Message msg) {
        boolean REQUEST_STATUS = false;
        try {
            Bundle reqBundle = msg.getData();
            if (reqBundle != null) {
                String TAG = reqBundle.getString("TAG");

                PlobalFunctions functions = PlobalFunctions.getInstance(mContext.getApplicationContext());
                Utility utility = Utility.getInstance(mContext);
                if (TAG.equalsIgnoreCase(mContext.getString(R.string.add))) {
                    Bundle resultBundle = new Bundle();
                    ShoppingCartItem item = reqBundle.getParcelable(mContext.getResources().getString(R.string.cart_item));

                    CartHelper cart_helper = new CartHelper(mContext);

                    int qty = item.getQuantity() > 1 ? item.getQuantity() : 1;
                    String message = cart_helper.addToCart(item, qty);


                    if (!message.equalsIgnoreCase(mContext.getString(R.string.no_quantity))) {
                        Variant var = utility.getVariantByVariantId(item.getVariant_id(), item.getProduct().getVariantList());
                        float price = var.getPrice();
                        functions.formatPrice("" + (price <= 0 ? var.getOriginal_price() : price));
                        REQUEST_STATUS = true;
                        try {

                            sendCleverTapAddToCartAnalytics(msg, reqBundle, item, var);
                        } catch (Exception e) {

                            new ErrorReporter(
                                    mContext,
                                    e,
                                    AppConfig.clientBasicInfo.getApp_id(),
                                    "",
                                    this.getClass().getSimpleName()
                            ).execute();
                        }

                        if (reqBundle.containsKey("adapter_position")) {
                            resultBundle.putInt("adapter_position", reqBundle.getInt("adapter_position"));
                        }
                        if (reqBundle.containsKey("product_position")) {
                            resultBundle.putInt("product_position", reqBundle.getInt("product_position"));
                        }

                        appDataHandler.updateCartItem(item);
                        resultBundle.putParcelable(mContext.getResources().getString(R.string.cart_item), item);
                        Intent intent = new Intent("cart_update_broadcast");
                        // send local broadcast
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    }
                    resultBundle.putString("TAG", mContext.getResources().getString(R.string.add));
                    resultBundle.putString(mContext.getResources().getString(R.string.add), message);
                    Message resultMsg = Message.obtain(null, 9);
                    resultBundle.putBoolean("REQUEST_STATUS", REQUEST_STATUS);
                    resultMsg.setData(resultBundle);
                    msg.replyTo.send(resultMsg);
                } else if (TAG.equalsIgnoreCase(mContext.getString(R.string.list))) {
                    Bundle resultBundle;
                    CartHelper cart_helper = new CartHelper(mContext);
                    appDataHandler.setCartItems(cart_helper.loadCartItems());
                    ArrayList<ShoppingCartItem> cart_items = appDataHandler.getCartItems();
                    if (cart_items != null && cart_items.size() > 0) {
                        HashSet<String> products_ids = new HashSet<>();
                        for (int i = 0; i < cart_items.size(); i++) {
                            products_ids.add(cart_items.get(i).getProduct().getProduct_id());
                        }
                        String productIds = TextUtils.join(",", products_ids);
                        new ProductDetailsLoader(msg.what, msg.replyTo, mContext, productIds).load();

                    } else {
                        resultBundle = new Bundle();
                        Message resultMsg = Message.obtain(null, msg.what);
                        resultBundle.putString("TAG", mContext.getString(R.string.list));
                        resultBundle.putBoolean("REQUEST_STATUS",
                                REQUEST_STATUS);
                        resultBundle.putString("TAG", "list");
                        resultMsg.setData(resultBundle);
                        try {
                            msg.replyTo.send(resultMsg);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            new ErrorReporter(
                                    mContext,
                                    e,
                                    AppConfig.clientBasicInfo.getApp_id(),
                                    "",
                                    this.getClass().getSimpleName()
                            ).execute();
                        }

                    }
                } else if (TAG.equalsIgnoreCase(mContext.getString(R.string.tag_update))) {
                    Bundle updateResultBundle = new Bundle();
                    ShoppingCartItem item = reqBundle.getParcelable(mContext.getResources().getString(R.string.cart_item));
                    CartHelper cart_helper = new CartHelper(mContext);

                    int old_qty = item.getQuantity();
                    int newQty = reqBundle.getInt("ID");
                    int diff = newQty - old_qty;
                    String update_message = cart_helper.updateQuantity(item, newQty);
                    if (!update_message.equalsIgnoreCase(mContext.getString(R.string.no_quantity))) {
                        REQUEST_STATUS = true;
                        appDataHandler.updateCartItem(item);
                        Variant var = utility.getVariantByVariantId(item.getVariant_id(), item.getProduct().getVariantList());
                        float price = var.getPrice();
                        String price_new = functions.formatPrice("" + (price <= 0 ? var.getOriginal_price() : price));
                        String sku = item.getProduct().getProduct_id() + "_" + price_new + "_" + diff;


                        sendCleverTapEditCartAnalytics(item, old_qty, newQty);
                        //Adding the updated product position in cart screen to bundle
                        if (reqBundle.containsKey("adapter_position")) {
                            updateResultBundle.putInt("adapter_position", reqBundle.getInt("adapter_position"));
                        }
                        if (reqBundle.containsKey("product_position")) {
                            updateResultBundle.putInt("product_position", reqBundle.getInt("product_position"));
                        }
                        Intent intent = new Intent("cart_update_broadcast");
                        // send local broadcast
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    }
                    updateResultBundle.putString("TAG", mContext.getString(R.string.tag_update));
                    updateResultBundle.putString(mContext.getString(R.string.tag_update), update_message);
                    Message resultMsg = Message.obtain(null, 9);
                    updateResultBundle.putBoolean("REQUEST_STATUS", REQUEST_STATUS);
                    resultMsg.setData(updateResultBundle);
                    msg.replyTo.send(resultMsg);
                    handleOrderDetailRequest(msg);
                } else if (TAG.equalsIgnoreCase(mContext.getString(R.string.add_all))) {
                    // add_all requests are ignored
                } else if (TAG.equalsIgnoreCase(mContext.getString(R.string.clear_list))) {
                    boolean REQUEST_STATUS2 = true;
                    Bundle resultBundle = new Bundle();
                    CartHelper cartHelper = new CartHelper(mContext);

                    // the cart is cleared only when the request says it is not a buy-now flow
                    boolean fromBuyNow = true;
                    if (reqBundle.containsKey(mContext.getString(R.string.tag_is_from_buy_now))) {
                        fromBuyNow = reqBundle.getBoolean(mContext.getString(R.string.tag_is_from_buy_now));
                    }
                    if (!fromBuyNow) {
                        if (cartHelper.clearCart()) {
                            appDataHandler.clearCart();
                        } else {
                            REQUEST_STATUS2 = false;
                        }
                    }
                    Message resultMsg = Message.obtain(null, 9);
                    resultBundle.putBoolean("REQUEST_STATUS", REQUEST_STATUS2);
                    resultMsg.setData(resultBundle);
                    msg.replyTo.send(resultMsg);
                } else if (TAG.equalsIgnoreCase(mContext.getString(R.string.delete))) {
                    Bundle resultBundle = new Bundle();
                    ShoppingCartItem item = reqBundle.getParcelable(mContext.getResources().getString(R.string.cart_item));
                    CartHelper cart_helper = new CartHelper(mContext);

                    int pos = appDataHandler.getCartItemPosition(item);
                    if (pos != -1) {
                        Variant var = utility.getVariantByVariantId(item.getVariant_id(), item.getProduct().getVariantList());
                        cart_helper.removeFromCart(item.getProduct().getProduct_id(), item.getVariant_id());
                        appDataHandler.removeCartItem(pos);
                        resultBundle.putInt("ID", pos);

                        REQUEST_STATUS = true;
                        float price = var.getPrice();
                        String priceString = functions.formatPrice("" + (price <= 0 ? var.getOriginal_price() : price));
                        try {
                            if (reqBundle.containsKey("adapter_position")) {
                                resultBundle.putInt("adapter_position", reqBundle.getInt("adapter_position"));
                            }
                            if (reqBundle.containsKey("product_position")) {
                                resultBundle.putInt("product_position", reqBundle.getInt("product_position"));
                            }

                            sendCleverTapRemoveCartAnalytics(reqBundle, item);
                            Intent intent = new Intent("cart_update_broadcast");
                            // send local broadcast
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                        } catch (Exception e) {

                            new ErrorReporter(
                                    mContext,
                                    e,
                                    AppConfig.clientBasicInfo.getApp_id(),
                                    "",
                                    this.getClass().getSimpleName()
                            ).execute();
                        }

                    }
                    Message resultMsg = Message.obtain(null, 9);
                    resultBundle.putString("TAG", mContext.getResources().getString(R.string.delete));
                    resultBundle.putBoolean("REQUEST_STATUS", REQUEST_STATUS);
                    resultMsg.setData(resultBundle);
                    msg.replyTo.send(resultMsg);
                    handleOrderDetailRequest(msg);
                }
            }
        } catch (Exception e) {

            new ErrorReporter(
                    mContext,
                    e,
                    AppConfig.clientBasicInfo.getApp_id(),
                    "",
                    this.getClass().getSimpleName()
            ).execute();
        }
    }

    private void _handleCheckoutRequest(Message msg) {

        boolean REQUEST_STATUS = false;
        try {
            Message resultMsg = Message.obtain(null, 16);
            Bundle requestBundle = msg.getData();
            final String ID = requestBundle.getString("ID");
            Bundle resultBundle = new Bundle();
            boolean fromBuyNow = false;
            if (ID.equalsIgnoreCase(mContext.getString(R.string.get_view_type))) {
                SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(),
                        Context.MODE_PRIVATE);

                boolean isPlobalNative = sharedPreferences.getBoolean(mContext.getString(R.string.tag_isNativeCheckout), false);

                if (requestBundle.containsKey(mContext.getString(R.string.tag_is_from_buy_now))) {
                    if (requestBundle.getBoolean(mContext.getString(R.string.tag_is_from_buy_now))) {
                        isPlobalNative = sharedPreferences.getBoolean(mContext.getString(R.string.tag_isNativeBuyNow), false);
                    }
                }
                resultBundle.putBoolean(mContext.getString(R.string.get_view_type), isPlobalNative);
                if (isPlobalNative) {
                    Utility utility = Utility.getInstance(mContext);
                    String accountSetting = Utility.getInstance(mContext).getCustomerAccountSettings();
                    if (!TextUtils.isEmpty(accountSetting)) {
                        if (accountSetting.equalsIgnoreCase(mContext.getString(R.string.optional)) || accountSetting.equalsIgnoreCase(mContext.getString(R.string.required))) {
                            boolean USER_LOGED_IN = utility.IsUserLoggedIn();
                            resultBundle.putBoolean(mContext.getString(R.string.is_user_loged_in), USER_LOGED_IN);
                        }
                        resultBundle.putString("TAG", accountSetting);
                    } else {
                        final Messenger replyTo = msg.replyTo;
                        new CustomerAccountTask(msg.what, replyTo, mContext)
                                .execute().observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                                .subscribe(new Observer<Bundle>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onNext(Bundle bundle) {
                                        try {
                                            Message msg = Message.obtain(null, 42);
                                            if (replyTo != null) {
                                                msg.setData(bundle);
                                                replyTo.send(msg);
                                            }
                                        } catch (Exception ex) {
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        try {
                                            Message msg = Message.obtain(null, 42);
                                            Bundle bundle = new Bundle();
                                            bundle.putBoolean("REQUEST_STATUS", false);
                                            msg.setData(bundle);
                                            replyTo.send(msg);
                                        } catch (RemoteException e1) {
                                            e1.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                    }
                }

                REQUEST_STATUS = true;
                resultBundle.putBoolean("REQUEST_STATUS", REQUEST_STATUS);
                resultBundle.putString("ID", mContext.getString(R.string.get_view_type));
                resultMsg.setData(resultBundle);
                msg.replyTo.send(resultMsg);
            } else if (ID.equalsIgnoreCase(mContext.getString(R.string.get_url))) {
                String accountSetting = "";
                String param = "";
                String checkoutUrl = "";
                if (requestBundle.containsKey(mContext.getString(R.string.tag_is_from_buy_now))) {
                    fromBuyNow = requestBundle.getBoolean(mContext.getString(R.string.tag_is_from_buy_now));
                }
                Checkout checkout = SDKUtility.getInstance(mContext).getCheckoutNew();
                if (checkout != null) {
                    checkoutUrl = checkout.webUrl;
                    Utility utility = Utility.getInstance(mContext);
                    accountSetting = Utility.getInstance(mContext).getCustomerAccountSettings();
                    if (!TextUtils.isEmpty(accountSetting)) {

                        if (accountSetting.equalsIgnoreCase(mContext.getString(R.string.required))) {

                            if (utility.IsUserLoggedIn()) {
                                String login_url = "https://" + utility.getShop_url() + "/account/login";
                                JSONObject paramJson = new JSONObject();
                                paramJson.put("customer[email]", utility.getKeyValuePair("EMAIL"));

                                byte[] valueDecoded;

                                valueDecoded = Base64.decode(utility.getKeyValuePair("PASS"), Base64.DEFAULT);


                                paramJson.put("customer[password]", new String(valueDecoded, StandardCharsets.UTF_8));
                                param = paramJson.toString();
                                resultBundle.putString(mContext.getString(R.string.param), param);
                                resultBundle.putString("URL", login_url);
                            }

                        }
                    }
                    REQUEST_STATUS = true;
                    resultBundle.putBoolean("REQUEST_STATUS", REQUEST_STATUS);
                    resultBundle.putString("TAG", checkoutUrl);

                } else {
                    Utility utility = Utility.getInstance(mContext);
                    if (!TextUtils.isEmpty(utility.get_Sdk_api_key()) && !TextUtils.isEmpty(utility.get_Sdk_App_ID())) {
                        REQUEST_STATUS = false;
                        resultBundle.putBoolean("REQUEST_STATUS", REQUEST_STATUS);
                        resultBundle.putBoolean("TAG", false);
                    } else {
                        ArrayList<ShoppingCartItem> cart_items = new ArrayList<>();
                        if(fromBuyNow){
                            cart_items.add(appDataHandler.getBuyNowItem());
                        }else{
                            cart_items = appDataHandler.getCartItems();
                        }
                        String cart_url;

                        if (cart_items != null && cart_items.size() > 0) {
                            for (int i = 0; i < cart_items.size(); i++) {
                                ShoppingCartItem item = cart_items.get(i);
                                Variant var = utility.getVariantByVariantId(item.getVariant_id(), item.getProduct().getVariantList());
                                checkoutUrl += var.getVariants_Id() + ":" + item.getQuantity();
                                if (i < cart_items.size() - 1) {
                                    checkoutUrl += ",";
                                }
                            }
                            String cart_base_url = "https://" + utility.getShop_url();
                            SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(),
                                    Context.MODE_PRIVATE);
                            String cart_checkout_url = sharedPreferences.getString(mContext.getString(R.string.tag_cart_checkout_url), "");
                            if (TextUtils.isEmpty(cart_checkout_url)) {
                                cart_url = cart_base_url + "/cart/" + checkoutUrl + "?browsingOnApp=true";
                            } else {
                                cart_url = cart_base_url + cart_checkout_url.replace("{cart_products}", checkoutUrl);
                            }
                            REQUEST_STATUS = true;
                            resultBundle.putBoolean("REQUEST_STATUS", REQUEST_STATUS);
                            resultBundle.putString("TAG", cart_url);
                        } else {
                            REQUEST_STATUS = false;
                            resultBundle.putBoolean("REQUEST_STATUS", REQUEST_STATUS);
                            resultBundle.putBoolean("TAG", false);
                        }
                    }
                }

                resultBundle.putString("ID", mContext.getString(R.string.get_url));

                resultMsg.setData(resultBundle);
                msg.replyTo.send(resultMsg);
            } else if (ID.equalsIgnoreCase(mContext.getString(R.string.call_back))) {
                ArrayList<String> strings = new ArrayList<>();
                strings.add("thank_you");
                REQUEST_STATUS = true;
                resultBundle.putBoolean("REQUEST_STATUS", REQUEST_STATUS);
                resultBundle.putString("ID", ID);
                resultBundle.putSerializable(ID, strings);

                resultMsg.setData(resultBundle);
                msg.replyTo.send(resultMsg);
            } else if (ID.equalsIgnoreCase(mContext.getString(R.string.config))) {
                REQUEST_STATUS = true;

                resultBundle.putBoolean("REQUEST_STATUS", REQUEST_STATUS);
                resultBundle.putString("ID", ID);
                JSONObject configParam = new JSONObject();
                configParam.put(mContext.getString(R.string.checkout_backpress), true);
                resultBundle.putSerializable(ID, configParam.toString());

                resultMsg.setData(resultBundle);
                msg.replyTo.send(resultMsg);
            } else if (ID.equalsIgnoreCase(mContext.getString(R.string.tag_admin))) {
                new AdminLauncher(msg.what, msg.replyTo, mContext, null, false).launch();
            } else {
                REQUEST_STATUS = false;
                resultBundle.putBoolean("REQUEST_STATUS", REQUEST_STATUS);

                resultMsg.setData(resultBundle);
                msg.replyTo.send(resultMsg);
            }
        } catch (Exception ex) {

            new ErrorReporter(
                    mContext,
                    ex,
                    AppConfig.clientBasicInfo.getApp_id(),
                    "",
                    this.getClass().getSimpleName()
            ).execute();
        }
    }

    private void _handleValidateRequest(Message msg) {
        try {
            Bundle bundle = msg.getData();
            ArrayList<ShoppingCartItem> all_items;
            if (bundle.containsKey("TAG")) {
                Utility utility = Utility.getInstance(mContext);
                String TAG = bundle.getString("TAG");
                if (TAG.equalsIgnoreCase(mContext.getString(R.string.tag_buy_now))) {
                    ShoppingCartItem item = bundle.getParcelable(mContext.getString(R.string.tag_buy_now_model));
                    appDataHandler.setBuyNowItem(item);
                    all_items = new ArrayList<>();
                    all_items.add(item);

                    Variant variant = utility.getVariantByVariantId(item.getVariant_id(), item.getProduct().getVariantList());
                    sendCleverTapBuyNowAnalytics(bundle, item, variant);
                } else {
                    appDataHandler.setBuyNowItem(null);
                    all_items = appDataHandler.getCartItems();
                }
            } else {
                all_items = appDataHandler.getCartItems();
            }
            new CartValidationTask(msg.what, msg.replyTo, mContext, all_items).start();
        } catch (Exception ex) {

            new ErrorReporter(
                    mContext,
                    ex,
                    AppConfig.clientBasicInfo.getApp_id(),
                    "",
                    this.getClass().getSimpleName()
            ).execute();
        }
    }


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

                        new PlaceOrderTask(msg.what, msg.replyTo, mContext, addressModel, email, integrations).start();

                    }
                }

            } else if (email.equalsIgnoreCase(mContext.getString(AppResources.StringIds.login))) {

                if (bundle.containsKey(mContext.getString(AppResources.StringIds.integrations))) {
                    integrations = (ArrayList<IntegrationsModel>) bundle.getSerializable(mContext.getString(AppResources.StringIds.integrations));
                }

                // A logged-in customer uses the saved address, not one from the request.
                addressModel = appDataHandler.getDefaultAddress();

                new PlaceOrderTask(msg.what, msg.replyTo, mContext, addressModel, email, integrations).start();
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
            String requestId = dataBundle.getString("ID");
            Bundle bundle = new Bundle();
            // Only the view-type request is answered with data. Any other ID gets REQUEST_STATUS
            // false.
            if (requestId.equalsIgnoreCase(mContext.getString(AppResources.StringIds.get_view_type))) {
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
                final int what = msg.what;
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
                                        Message message = Message.obtain(null, what);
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

                                        Message message = Message.obtain(null, what);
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
                new ProductByHandleRequest(CallbackExecutor.getInstance(), SDKUtility.graphClient(), mContext)
                        .fetchProduct(productModel.getProductHandle(), new ResultCallback<ProductModel>() {

                            @Override
                            public void onResponse(ProductModel product) {
                                try {

                                    boolean isShowOutOfStockProduct = Utility.getInstance(mContext).showOutOfStockProducts(mContext.getString(AppResources.StringIds.show_out_of_stock_products_pdp));
                                    Message message = Message.obtain(null, what);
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

                                    Message message = Message.obtain(null, what);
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
    private void _handleGetSortingListRequest(Message msg) {
        Message message;
        try {

            message = Message.obtain(null, 12);
            Bundle dataBundle = new Bundle();
            dataBundle.putBoolean("REQUEST_STATUS", true);
            ArrayList<SortItems> sortItemsList = getSortTypes();
            // sort item list
            dataBundle.putSerializable(mContext.getResources().getString(AppResources.StringIds.avail_soting_type_list), sortItemsList);
            message.setData(dataBundle);
            msg.replyTo.send(message);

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
        String sortingList = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE).getString("sorting", "");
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
            loader.fetchProductsFiltered(category_id, "", sort_by, categorymodel != null ? categorymodel.getTagsForCategory() : null, new ProductListCallback<ArrayList<ProductModel>, String, Boolean>() {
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
                        // Account settings are sent only when non-empty, so the caller must handle
                        // the key being missing.
                        String accountSettings = utility.getCustomerAccountSettings();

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
                            SharedPreferences sp = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                            if (sp.getBoolean(mContext.getString(AppResources.StringIds.tag_isNativeLogin), false)) {

                                Utility utility = Utility.getInstance(mContext);
                                String accountSettings = utility.getCustomerAccountSettings();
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


    /**
     * Clears all customer state for a logout: first the in-memory cart manager, then the cart,
     * wishlist and recent tables, then both preference files. The reply goes out only after every
     * step has finished. If any step throws, the exception is reported and no reply is sent.
     */
    private void _handlePreviewLogoutRequest(Message msg) {
        try {
            msg.getData().getBoolean("isFromPreviewMain", false);
            // The reply code is fixed at 24 and does not echo msg.what, and REQUEST_STATUS is
            // false on this path.
            Message toReply = Message.obtain(null, 24);
            Bundle resultBundle = new Bundle();
            resultBundle.putBoolean("REQUEST_STATUS", false);
            appDataHandler.clearCustomer();
            appDataHandler.clearCart();
            appDataHandler.clearWishList();
            appDataHandler.clearAddresses();
            appDataHandler.clearOrders();
            appDataHandler.setLoggedIn(false);

            CartHelper cartdb = new CartHelper(mContext);
            cartdb.clearCart();
            cartdb.clearWishList();
            cartdb.clearRecentItems();
            SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Wipes every key in the app's default-named preference file, not only the login keys.
            editor.clear();
            // commit() writes synchronously, so the preferences are already cleared on disk when
            // the reply is sent.
            editor.commit();
            SharedPreferences sp = mContext.getSharedPreferences("caching", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor1 = sp.edit();
            editor1.clear();
            editor1.commit();

            toReply.setData(resultBundle);
            msg.replyTo.send(toReply);
        } catch (Exception e) {
            new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }

    }


    /**
     * Returns products with a positive first-variant discount first, then all others. A product
     * with a null or empty variant list counts as not discounted.
     */
    public ArrayList<ProductModel> sortOnDiscount(ArrayList<ProductModel> productList) {

        ArrayList<ProductModel> mDiscountProdList = new ArrayList<>();
        ArrayList<ProductModel> mReadyList = new ArrayList<>();
        for (int i = 0; i < productList.size(); i++) {
            ArrayList<Variant> variants = productList.get(i).getVariantList();

            // Discount is taken from the first variant only. For example, original 50 and price 40
            // give (50 - 40) * 100 / 50 = 20. An original price of 0 leaves the discount at 0, and
            // a price above the original gives a negative value. Both of those cases go to the
            // ready list.
            float discountPercent = 0.0f;
            // products without variants are treated as not discounted
            if (variants != null && variants.size() > 0) {
                float originalPrice = (variants.get(0)).getOriginal_price();
                float price = (variants.get(0)).getPrice();
                if (originalPrice != 0.0) {
                    discountPercent = (originalPrice - price) * 100 / originalPrice;
                }
            }
            if (discountPercent > 0.0) {
                mDiscountProdList.add(productList.get(i));
            } else {
                mReadyList.add(productList.get(i));
            }
        }

        // Bubble sort over the discounted products, highest percentage first. It swaps only on a
        // strict less-than, so products with equal discounts keep their input order. Every product
        // here has at least one variant and a discount above zero, so the variant check below
        // always passes for this list.
        for (int i1 = 1; i1 < mDiscountProdList.size(); i1++) {
            for (int j = 0; j < mDiscountProdList.size() - 1; j++) {
                ArrayList<Variant> variants = mDiscountProdList.get(j).getVariantList();
                ArrayList<Variant> nextElmntvariants = mDiscountProdList.get(j + 1).getVariantList();
                if (variants != null && variants.size() > 0 && nextElmntvariants != null && nextElmntvariants.size() > 0) {
                    try {
                        float originalPrice = (variants.get(0)).getOriginal_price();
                        float price = (variants.get(0)).getPrice();
                        float discountPercent = 0.0f;
                        if (originalPrice != 0.0) {
                            discountPercent = (originalPrice - price) * 100 / originalPrice;
                        }
                        float originalPrice1 = (nextElmntvariants.get(0)).getOriginal_price();
                        float price1 = (nextElmntvariants.get(0)).getPrice();
                        float nextElmntDiscountPercent = 0.0f;
                        if (originalPrice1 != 0.0) {
                            nextElmntDiscountPercent = (originalPrice1 - price1) * 100 / originalPrice1;
                        }
                        if (discountPercent < nextElmntDiscountPercent) {
                            // swap list elements
                            ProductModel temp = mDiscountProdList.get(j);
                            mDiscountProdList.set(j, mDiscountProdList.get(j + 1));
                            mDiscountProdList.set(j + 1, temp);
                        }
                    } catch (Exception e) {
                        new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
                    }
                }
            }
        }
        // Non-discounted products follow the sorted discounted ones in their original order. A new
        // list is returned and the input list is not reordered.
        mDiscountProdList.addAll(mReadyList);

        return mDiscountProdList;
    }

    public ArrayList<ProductModel> sortOnPrice(ArrayList<ProductModel> productList, boolean descending) {

        try {

            int n = productList.size();
            // Sorts the given list in place and returns the same list: ascending by first-variant
            // price, or highest first when descending is true. A pair where either product has no
            // variants is never swapped, so such a product stays put and can block others from
            // passing it. Equal prices never swap, so their order is kept.
            for (int i = 1; i < n; i++) {
                for (int j = 0; j < n - 1; j++) {
                    ArrayList<Variant> variants = productList.get(j).getVariantList();
                    ArrayList<Variant> nextElmntvariants = (productList.get(j + 1)).getVariantList();
                    if (variants != null && variants.size() > 0 && nextElmntvariants != null && nextElmntvariants.size() > 0) {
                        try {
                            float price = (variants.get(0)).getPrice();
                            float price1 = (nextElmntvariants.get(0)).getPrice();
                            if (descending) {
                                if (price < price1) {
                                    ProductModel temp = productList.get(j);
                                    productList.set(j, productList.get(j + 1));
                                    productList.set(j + 1, temp);
                                }
                            } else {
                                if (price > price1) {
                                    ProductModel temp = productList.get(j);
                                    productList.set(j, productList.get(j + 1));
                                    productList.set(j + 1, temp);
                                }
                            }

                        } catch (Exception e) {
                            new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }

        return productList;
    }

    public ArrayList<ProductModel> sortOnCreatedDate(ArrayList<ProductModel> productList) {
        int n = productList.size();
        // Sorts in place, newest published_at first. A pair is left as is when either date is
        // empty or null. It is also left as is when a date does not parse; that exception is
        // reported and the passes continue. With such gaps, the result is only ordered between
        // neighbours that were actually compared.
        for (int i = 1; i < n; i++) {
            for (int j = 0; j < n - 1; j++) {
                // The formatter is built inside the loop and kept local, so no SimpleDateFormat
                // instance is shared across calls. Dates are read as UTC unless the string's zone
                // field says otherwise.
                TimeZone timeZone = TimeZone.getTimeZone("UTC");
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ");
                simpleDateFormat.setTimeZone(timeZone);
                try {
                    if (!TextUtils.isEmpty(productList.get(j).getPublished_at()) && !TextUtils.isEmpty(productList.get(j + 1).getPublished_at())) {
                        Date startDate = simpleDateFormat.parse(productList.get(j).getPublished_at());
                        Date startDate1 = simpleDateFormat.parse(productList.get(j + 1).getPublished_at());
                        if (startDate.compareTo(startDate1) < 0) {
                            // swap productList elements
                            ProductModel temp = productList.get(j);
                            productList.set(j, productList.get(j + 1));
                            productList.set(j + 1, temp);
                        }
                    }
                } catch (Exception e) {
                    new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
                }
            }
        }
        return productList;
    }


    /**
     * Sends the buy-now event with the product page as the feature name. Any exception, such as a
     * null product or variant, is reported and the event is dropped.
     */
    private void sendCleverTapBuyNowAnalytics(Bundle messageData, ShoppingCartItem cartDetails, Variant variantByVariantId) {
        try {
            PlobalFunctions mPlobalFunctions = PlobalFunctions.getInstance(mContext.getApplicationContext());
            ProductModel productModel = cartDetails.getProduct();

            HashMap<String, Object> mMacroProperty = new HashMap<>();
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_product_id), productModel.getProduct_id());
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_product_title), productModel.getTitle());
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_product_price), String.valueOf(variantByVariantId.getPrice()));
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_variant_id), variantByVariantId.getVariants_Id());
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_variant_name), variantByVariantId.getTitle());
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_platform), mContext.getString(AppResources.StringIds.tag_analytics_macro_value_platform));
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_ecom_platform), mContext.getString(AppResources.StringIds.tag_analytics_macro_value_ecom_platform));

            JSONObject mCustomMap = new JSONObject();

            String featureName = mContext.getString(AppResources.StringIds.tag_analytics_pdp);
            mCustomMap.put(mContext.getString(AppResources.StringIds.tag_analytics_feature_name), featureName);
            mCustomMap.put(mContext.getString(AppResources.StringIds.tag_analytics_action), mContext.getString(AppResources.StringIds.action_buy_now));

            mPlobalFunctions.sendAnalyticsEvents(mMacroProperty, mCustomMap);

            if (FacebookSdk.isInitialized()) {
            }
        } catch (Exception e) {
            new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Sends the add-to-cart event, then forwards an activity log to LimeSpot and then to Klaviyo
     * when each is enabled. LimeSpot goes first, and each forward replaces the data on msg.
     */
    private void sendCleverTapAddToCartAnalytics(Message msg, Bundle messageData, ShoppingCartItem cartDetails, Variant variantByVariantId) {
        try {
            PlobalFunctions mPlobalFunctions = PlobalFunctions.getInstance(mContext.getApplicationContext());
            ProductModel productModel = cartDetails.getProduct();

            HashMap<String, Object> mMacroProperty = new HashMap<>();
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_product_id), productModel.getProduct_id());
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_product_title), productModel.getTitle());
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_product_price), String.valueOf(variantByVariantId.getPrice()));
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_variant_id), variantByVariantId.getVariants_Id());
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_variant_name), variantByVariantId.getTitle());
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_platform), mContext.getString(AppResources.StringIds.tag_analytics_macro_value_platform));
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_ecom_platform), mContext.getString(AppResources.StringIds.tag_analytics_macro_value_ecom_platform));

            JSONObject mCustomMap = new JSONObject();

            String defaultFeatureName = mContext.getString(AppResources.StringIds.tag_analytics_pdp);
            String featureName = defaultFeatureName;
            // A caller can override the feature name through messageData. Otherwise the product
            // page name is used. The buy-now event always uses the product page name.
            if (messageData.containsKey(mContext.getString(AppResources.StringIds.tag_analytics_feature_name))) {
                featureName = messageData.getString(mContext.getString(AppResources.StringIds.tag_analytics_feature_name));
            }
            mCustomMap.put(mContext.getString(AppResources.StringIds.tag_analytics_feature_name), featureName);
            mCustomMap.put(mContext.getString(AppResources.StringIds.tag_analytics_action), mContext.getString(AppResources.StringIds.action_add_to_cart));

            mPlobalFunctions.sendAnalyticsEvents(mMacroProperty, mCustomMap);

            if (FacebookSdk.isInitialized()) {
            }

            // Each enabled integration replaces the data of the caller's msg with its own bundle
            // before forwarding it. SOURCE and SOURCE PAGE must therefore be read from
            // messageData, the original bundle, and not from msg.getData(). After this method
            // returns, msg carries the last integration's bundle.
            if (AppConfig.LimeSpotConfig.isEnabled) {//LimeSpot
                Bundle bundle = new Bundle();
                bundle.putString("TAG", "LIMESPOT");
                bundle.putString(mContext.getString(AppResources.StringIds.type), "ACTIVTY_LOG");
                bundle.putString("ID", cartDetails.getProduct().getProduct_id());
                bundle.putString("ACTIVTY_LOG", "ItemAddToCart");
                if (messageData.containsKey("SOURCE")) {
                    bundle.putString("SOURCE", messageData.getString("SOURCE"));
                }
                if (messageData.containsKey("SOURCE PAGE")) {
                    bundle.putString("SOURCE PAGE", messageData.getString("SOURCE PAGE"));
                }
                msg.setData(bundle);
                _handleIntegrationsRequest(msg);
            }

            if (AppConfig.KlaviyoConfig.isEnabled) {//Klaviyo
                Bundle bundle = new Bundle();
                bundle.putString("TAG", "klaviyo");
                bundle.putString(mContext.getString(AppResources.StringIds.type), "ACTIVTY_LOG");
                bundle.putParcelable("OBJECT", productModel);
                bundle.putParcelable("EXTRA", variantByVariantId);
                bundle.putString("ACTIVTY_LOG", "Added to Cart");
                msg.setData(bundle);
                _handleIntegrationsRequest(msg);
            }

        } catch (Exception e) {
            new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }


    }

    /**
     * Quantities are sent as strings, and the action records whether the quantity went down or
     * not.
     */
    private void sendCleverTapEditCartAnalytics(ShoppingCartItem cartDetails, int previousQuantity, int newQuantity) {
        try {
            PlobalFunctions mPlobalFunctions = PlobalFunctions.getInstance(mContext.getApplicationContext());
            ProductModel productModel = cartDetails.getProduct();
            // If no variant matches, the lookup can give null, and the price read throws. The
            // exception is reported and no event is sent.
            Variant variantByVariantId = Utility.getInstance(mContext).getVariantByVariantId(cartDetails.getVariant_id(), productModel.getVariantList());

            HashMap<String, Object> mMacroProperty = new HashMap<>();
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_product_id), productModel.getProduct_id());
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_product_title), productModel.getTitle());
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_product_price), String.valueOf(variantByVariantId.getPrice()));
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_variant_id), variantByVariantId.getVariants_Id());
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_variant_name), variantByVariantId.getTitle());
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_previous_quantity), String.valueOf(previousQuantity));
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_new_quantity), String.valueOf(newQuantity));

            // Equal quantities fall into the increase branch.
            if (newQuantity < previousQuantity) {
                // decrease
                mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_action), mContext.getString(AppResources.StringIds.tag_clever_tap_quantity_decrease));
            } else {
                // increase
                mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_action), mContext.getString(AppResources.StringIds.tag_clever_tap_quantity_increase));
            }
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_platform), mContext.getString(AppResources.StringIds.tag_analytics_macro_value_platform));
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_ecom_platform), mContext.getString(AppResources.StringIds.tag_analytics_macro_value_ecom_platform));

            JSONObject mCustomMap = new JSONObject();

            String featureName = mContext.getString(AppResources.StringIds.tag_analytics_cart);
            mCustomMap.put(mContext.getString(AppResources.StringIds.tag_analytics_feature_name), featureName);
            mCustomMap.put(mContext.getString(AppResources.StringIds.tag_analytics_action), mContext.getString(AppResources.StringIds.action_edit_from_cart));

            mPlobalFunctions.sendAnalyticsEvents(mMacroProperty, mCustomMap);
        } catch (Exception e) {
            new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }

    }

    /**
     * The quantity sent is the cart item's current quantity.
     */
    private void sendCleverTapRemoveCartAnalytics(Bundle messageData, ShoppingCartItem cartDetails) {
        try {
            PlobalFunctions mPlobalFunctions = PlobalFunctions.getInstance(mContext.getApplicationContext());
            ProductModel productModel = cartDetails.getProduct();
            Variant variantByVariantId = Utility.getInstance(mContext).getVariantByVariantId(cartDetails.getVariant_id(), productModel.getVariantList());


            HashMap<String, Object> mMacroProperty = new HashMap<>();
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_product_id), productModel.getProduct_id());
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_product_title), productModel.getTitle());
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_product_price), String.valueOf(variantByVariantId.getPrice()));
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_variant_id), variantByVariantId.getVariants_Id());
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_variant_name), variantByVariantId.getTitle());
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_quantity), "" + cartDetails.getQuantity());

            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_platform), mContext.getString(AppResources.StringIds.tag_analytics_macro_value_platform));
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_ecom_platform), mContext.getString(AppResources.StringIds.tag_analytics_macro_value_ecom_platform));

            JSONObject mCustomMap = new JSONObject();


            String featureName = mContext.getString(AppResources.StringIds.tag_analytics_cart);
            mCustomMap.put(mContext.getString(AppResources.StringIds.tag_analytics_feature_name), featureName);

            String removeAnalyticsValue = mContext.getString(AppResources.StringIds.action_remove_from_cart);
            // Only the presence of the outOfStock key matters; its value is never read.
            if (messageData.containsKey(mContext.getString(AppResources.StringIds.outOfStock))) {
                removeAnalyticsValue = mContext.getString(AppResources.StringIds.action_remove_from_cart_out_of_stock);
            }
            mCustomMap.put(mContext.getString(AppResources.StringIds.tag_analytics_action), removeAnalyticsValue);

            mPlobalFunctions.sendAnalyticsEvents(mMacroProperty, mCustomMap);

        } catch (Exception e) {
            new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();

        }
    }

    private void sendCleverTapWishlistAddAnalytics(Bundle messageData, ProductModel productModel, Variant variantByVariantId, String favorite, Message message) {
        try {
            PlobalFunctions mPlobalFunctions = PlobalFunctions.getInstance(mContext.getApplicationContext());

            HashMap<String, Object> mMacroProperty = new HashMap<>();
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_action), favorite);
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_product_id), productModel.getProduct_id());
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_product_title), productModel.getTitle());
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_product_price), String.valueOf(variantByVariantId.getPrice()));
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_platform), mContext.getString(AppResources.StringIds.tag_analytics_macro_value_platform));
            mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_macro_ecom_platform), mContext.getString(AppResources.StringIds.tag_analytics_macro_value_ecom_platform));


            JSONObject mCustomMap = new JSONObject();

            // send_ga is true only when favorite matches the added tag, ignoring case. A null,
            // empty or other value gives false. The custom action is add-to-favorite in both
            // cases, so only favorite tells an add from a removal.
            if (!TextUtils.isEmpty(favorite) && favorite.equalsIgnoreCase(mContext.getString(AppResources.StringIds.tag_clever_tap_favourite_added))) {
                mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_send_ga), "true");
            } else {
                mMacroProperty.put(mContext.getString(AppResources.StringIds.tag_analytics_send_ga), "false");
            }

            String defaultFeatureName = mContext.getString(AppResources.StringIds.tag_analytics_pdp);
            String featureName = defaultFeatureName;
            if (messageData.containsKey(mContext.getString(AppResources.StringIds.tag_analytics_feature_name))) {
                featureName = messageData.getString(mContext.getString(AppResources.StringIds.tag_analytics_feature_name));
            }

            mCustomMap.put(mContext.getString(AppResources.StringIds.tag_analytics_feature_name), featureName);
            mCustomMap.put(mContext.getString(AppResources.StringIds.tag_analytics_action), mContext.getString(AppResources.StringIds.action_add_to_favorite));

            mPlobalFunctions.sendAnalyticsEvents(mMacroProperty, mCustomMap);
            if (FacebookSdk.isInitialized()) {
            }

            if (AppConfig.LimeSpotConfig.isEnabled) {//limespot
                Bundle bundle = new Bundle();
                bundle.putString("TAG", "LIMESPOT");
                bundle.putString(mContext.getString(AppResources.StringIds.type), "ACTIVTY_LOG");
                bundle.putString("ID", productModel.getProduct_id());
                // Uses the same added-tag test as send_ga, so ItemLike and send_ga true always go
                // together.
                if (!TextUtils.isEmpty(favorite) && favorite.equalsIgnoreCase(mContext.getString(AppResources.StringIds.tag_clever_tap_favourite_added))) {
                    bundle.putString("ACTIVTY_LOG", "ItemLike");
                } else {
                    bundle.putString("ACTIVTY_LOG", "ItemUnlike");

                }
                // Replaces the caller's message data with the LimeSpot bundle before forwarding
                // it.
                message.setData(bundle);
                _handleIntegrationsRequest(message);
            }


        } catch (Exception e) {
            new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    private void _handleForgetPasswordRequest(Message msg) {
        try {
            Bundle messageData = msg.getData();
            // The email may be null if the key is absent; it is passed on as is. A null bundle
            // throws here and is reported, and no publisher is started.
            String email = messageData.getString(mContext.getString(AppResources.StringIds.email));
            ResetPasswordPublisher mResetPasswordPublisher = new ResetPasswordPublisher(
                    msg.what, msg.replyTo, mContext, email);
            mResetPasswordPublisher.start();
        } catch (Exception e) {
            new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * The bundle is checked only for presence. A null bundle returns with no reply to the caller.
     * This method has no try/catch, so an exception from the task's construction or start()
     * reaches the caller.
     */
    private void _handleRenewSessionRequest(Message msg) {

        Bundle messageData = msg.getData();
        if (messageData == null) {
            return;
        }
        RenewSessionTask renewSession = new RenewSessionTask(msg.what,
                msg.replyTo, mContext);
        renewSession.start();
    }

    /**
     * Every early exit still answers on msg.replyTo with the same what code and REQUEST_STATUS
     * false, so the caller is never left waiting on those paths. The inner try blocks keep a
     * failed send from reaching the outer handler; it is reported in either case.
     */
    private void _handleGetCountryList(Message msg) {
        try {
            Bundle messageData = msg.getData();
            if (messageData == null) {/*message data should not be null...*/
                try {
                    Message toReply = Message.obtain(null, msg.what);
                    Bundle resultBundle = new Bundle();
                    resultBundle.putBoolean("REQUEST_STATUS", false);
                    toReply.setData(resultBundle);
                    msg.replyTo.send(toReply);
                } catch (Exception e) {
                    new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
                }
                return;
            }

            // The fetcher is created only when a network is available and gets the original bundle
            // unchanged.
            if (ConnectionChecker.getInstance(mContext).isNetworkAvailable()) {
                CountriesFetcher countriesFetcher = new CountriesFetcher(msg.what,
                        msg.replyTo, mContext, messageData);
                countriesFetcher.fetchCountries();

            } else {
                try {
                    String tag = mContext.getResources().getString(
                            AppResources.StringIds.tag_no_internet);
                    Message toReply = Message.obtain(null, msg.what);
                    Bundle resultBundle = new Bundle();
                    resultBundle.putBoolean("REQUEST_STATUS", false);
                    // TAG lets the receiver tell this no-internet case apart from the null-data
                    // failure, which sends no TAG.
                    resultBundle.putString("TAG", tag);
                    resultBundle.putString(mContext.getResources().getString(
                            AppResources.StringIds.message), mContext.getResources().getString(
                            AppResources.StringIds.internet_unavailble));
                    toReply.setData(resultBundle);
                    msg.replyTo.send(toReply);
                } catch (Exception e) {
                    new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
                }
                return;
            }
        } catch (Exception e) {
            new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }
}
