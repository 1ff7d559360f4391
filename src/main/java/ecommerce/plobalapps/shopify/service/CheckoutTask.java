/*
 * Subclasses keep the request's what, messenger and context, and every request ends in sendReply,
 * which wraps a Bundle in a Message with that what. sendSuccess, sendFailure and
 * sendPaymentFailure build the three reply shapes, each adding TAG only when one is given.
 * createCheckout encodes each item's variant as a Base64 id and creates the checkout through
 * CheckoutCreator. It stores the result in SDKUtility before calling the listener, so later tasks
 * reading checkout() see it.
 */
package ecommerce.plobalapps.shopify.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Base64;

import com.belnorex.client.s;

import ecommerce.plobalapps.shopify.AppResources.StringIds;
import ecommerce.plobalapps.shopify.buy3.callback.Callbacks;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.checkout.CheckoutCreator;
import ecommerce.plobalapps.shopify.common.SDKUtility;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.network.ConnectionChecker;
import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.ErrorReporter;

/**
 * What the checkout tasks share: the reply on the request's messenger, the failure reply with the
 * store's message, and a new checkout of the cart (or the buy-now item) kept in SDKUtility.
 */
abstract class CheckoutTask {
    protected final int what;
    protected final Messenger replyTo;
    protected final Context context;

    CheckoutTask(int what, Messenger replyTo, Context context) {
        this.what = what;
        this.replyTo = replyTo;
        this.context = context;
        // The returned instance is discarded; the call is made only so that getInstance runs with
        // this context when the task is built.
        SDKUtility.getInstance(context);
    }

    protected Checkout checkout() {
        // Callers such as AdminLauncher and CardDetailsTask treat a null result as no current
        // checkout.
        return SDKUtility.getInstance(context).getCheckoutNew();
    }

    protected void sendReply(Bundle bundle) {
        try {
            Message reply = Message.obtain(null, what);
            reply.setData(bundle);
            replyTo.send(reply);
        } catch (Exception e) {
            // A failed send is reported here, not rethrown, so a reply failure never reaches the
            // task's caller.
            new ErrorReporter(context, e, AppConfig.clientBasicInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    protected void sendSuccess(String tag) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("REQUEST_STATUS", true);
        if (tag != null)
            bundle.putString("TAG", tag);
        sendReply(bundle);
    }

    /** REQUEST_STATUS false with the store's message; a failed connection reads as offline or unexpected. */
    protected void sendFailure(String tag, Throwable error) {
        // For example, an HTTP failure while the device is offline is replied as check_internet,
        // the same failure while online as unexpected_error, and an error with no message as
        // unexpected_error.
        String result = error == null ? "" : error.getMessage();
        if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase(context.getString(StringIds.graph_ql_http_fail))) {
            result = ConnectionChecker.getInstance(context).isNetworkAvailable()
                    ? context.getString(StringIds.unexpected_error) : context.getString(StringIds.check_internet);
        }
        if (TextUtils.isEmpty(result))
            result = context.getString(StringIds.unexpected_error);
        Bundle bundle = new Bundle();
        bundle.putBoolean("REQUEST_STATUS", false);
        if (tag != null)
            bundle.putString("TAG", tag);
        bundle.putString(context.getString(StringIds.message), result);
        sendReply(bundle);
    }

    /**
     * The answer to a payment: a paid checkout is kept and REQUEST_STATUS true replied; a declined
     * one replies REQUEST_STATUS false with the reason under tag_payment_failure, which the payment
     * result request (28) takes as the failure.
     */
    protected Callbacks.ResultCallback<Checkout> paymentResult(String tag) {
        return new Callbacks.ResultCallback<Checkout>() {
            @Override
            public void onResponse(Checkout paid) {
                SDKUtility.getInstance(context).setCheckoutNew(paid);
                sendSuccess(tag);
            }

            @Override
            public void onError(Throwable error) {
                sendPaymentFailure(tag, error);
            }
        };
    }

    protected void sendPaymentFailure(String tag, Throwable error) {
        // Unlike sendFailure, the reason goes under tag_payment_failure rather than message, and a
        // missing reason becomes title_payment_fail.
        String reason = error == null || TextUtils.isEmpty(error.getMessage())
                ? context.getString(StringIds.title_payment_fail) : error.getMessage();
        Bundle bundle = new Bundle();
        bundle.putBoolean("REQUEST_STATUS", false);
        if (tag != null)
            bundle.putString("TAG", tag);
        bundle.putString(context.getString(StringIds.tag_payment_failure), reason);
        sendReply(bundle);
    }

    /** The buy-now item when one is set, else the cart. */
    protected ArrayList<ShoppingCartItem> orderItems() {
        CartManager cartManager = CartManager.getInstance(context);
        ArrayList<ShoppingCartItem> items = new ArrayList<>();
        // A buy-now item replaces the whole order, so the cart's own items are left out while it
        // is set.
        if (cartManager.getBuyNowItem() != null)
            items.add(cartManager.getBuyNowItem());
        else
            items.addAll(cartManager.getCartItems());
        return items;
    }

    /**
     * Creates the store's checkout of the items and keeps it as the current one; the address and
     * email may be null. The checkout is handed on, or the failure replied.
     */
    protected void createCheckout(ArrayList<ShoppingCartItem> items, AddressModel address, String email,
                                  ArrayList<IntegrationsModel> integrations, String tag, CheckoutListener listener) {
        try {
            List<Checkout.CheckoutVariant> lineItems = new ArrayList<>();
            for (ShoppingCartItem item : items) {
                // Each variant id is prefixed with encode_product_variant and Base64-encoded with
                // NO_WRAP, so it has no line breaks. The quantity is copied and the other two
                // fields stay null.
                String gid = context.getString(StringIds.encode_product_variant) + item.getVariant_id();
                lineItems.add(new Checkout.CheckoutVariant(Base64.encodeToString(gid.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP),
                        null, item.getQuantity(), null));
            }
            // The address is converted before the request, so a conversion exception is caught
            // below and answered as a failure with the same tag.
            s.fl mailingAddress = address == null ? null : DefaultAddressRequest.toInput(address);
            new CheckoutCreator(SDKUtility.graphClient()).createCheckout(lineItems, mailingAddress, email, integrations)
                    .subscribe(checkout -> {
                        // The checkout and its line items are stored before the listener runs, so
                        // the listener and any later task see the new checkout.
                        SDKUtility.getInstance(context).setCheckoutNew(checkout);
                        SDKUtility.CartLineItemList = checkout.lineItems;
                        listener.onCheckout(checkout);
                    }, error -> sendFailure(tag, error));
        } catch (Exception e) {
            sendFailure(tag, e);
        }
    }

    /** The checkout's shipping address as the store's address input; empty when it has none. */
    protected static s.fl billingAddress(Checkout checkout) {
        Checkout.CheckoutAddress shipping = checkout.shippingAddress;
        // With no shipping address, the payment gets an empty address object instead of null.
        if (shipping == null)
            return new s.fl();
        return new s.fl().a(shipping.address1).b(shipping.address2).c(shipping.city).d(shipping.company)
                .e(shipping.country).g(shipping.firstName).i(shipping.lastName).j(shipping.phone)
                .k(shipping.province).l(shipping.zip);
    }

    interface CheckoutListener {
        void onCheckout(Checkout checkout);
    }
}
