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
                    _handleCategoryResponse(request);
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
                        new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", this.getClass().getSimpleName());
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
                        new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", this.getClass().getSimpleName());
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
                    new ErrorReporter(mContext, e, AppConfig.clientBasicInfo.getApp_id(), "", this.getClass().getSimpleName());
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
            new CurrencyRateLoader(mContext, bundle).load()
                    .b(Schedulers.b())
                    .a(AndroidSchedulers.mainThread())
                    .a(new Observer<Bundle>() {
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
                        new DeliverySlotsLoader(mContext, integrationsModel, bundle).load()
                                .a(AndroidSchedulers.mainThread())
                                .b(Schedulers.c())
                                .a(new Observer<Bundle>() {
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

}
