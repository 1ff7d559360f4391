/*
 * Handles two shipping requests, and the constructor that was used decides which one runs. The
 * Bundle constructor leaves shippingRate null, so execute() polls the rates; the rate constructor
 * leaves orderDetails null, so execute() sets that rate. checkout(), sendReply, sendSuccess and
 * sendFailure come from CheckoutTask. Replies are sent from the subscribe callbacks, and each
 * error path passes the tag on to sendFailure.
 */
package ecommerce.plobalapps.shopify.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;

import com.google.gson.Gson;

import ecommerce.plobalapps.shopify.AppResources.StringIds;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.model.Checkout.CheckoutShippingRate;
import ecommerce.plobalapps.shopify.checkout.ShippingRateUpdater;
import ecommerce.plobalapps.shopify.checkout.ShippingRatesPoller;
import ecommerce.plobalapps.shopify.common.SDKUtility;

/**
 * The list tag polls the current checkout's shipping rates until the store has them and replies
 * them as JSON under list (the form set_shipping_charge sends one back in), with the order summary
 * under cart_order_details. The set_shipping_charge tag puts the chosen rate on the checkout and
 * keeps the updated checkout. A missing checkout or a failure replies REQUEST_STATUS false.
 */
public class ShippingChargeTask extends CheckoutTask {
    private String tag;
    /**
     * Sent back unchanged under cart_order_details; it is set only by the Bundle constructor.
     */
    private Bundle orderDetails;
    /**
     * Null selects polling; it is set only by the rate constructor.
     */
    private CheckoutShippingRate shippingRate;

    public ShippingChargeTask(int what, Messenger replyTo, Context context, String tag, Bundle orderDetails) {
        super(what, replyTo, context);
        this.tag = tag;
        this.orderDetails = orderDetails;
    }

    public ShippingChargeTask(int what, Messenger replyTo, Context context, String tag, CheckoutShippingRate shippingRate) {
        super(what, replyTo, context);
        this.tag = tag;
        this.shippingRate = shippingRate;
    }

    public void execute() {
        try {
            Checkout checkout = checkout();
            if (checkout == null) {
                // With no current checkout there is nothing to poll or update, so the failure is
                // sent with no error object.
                sendFailure(tag, null);
            } else if (shippingRate == null) {
                new ShippingRatesPoller(SDKUtility.graphClient()).pollShippingRates(checkout.id).subscribe(rates -> {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("REQUEST_STATUS", true);
                    bundle.putString("TAG", tag);
                    // The list of rates is sent as a single Gson JSON string, not as parcelables.
                    bundle.putString(context.getString(StringIds.list), new Gson().toJson(rates.shippingRates));
                    bundle.putBundle(context.getString(StringIds.cart_order_details), orderDetails);
                    sendReply(bundle);
                }, error -> sendFailure(tag, error));
            } else {
                new ShippingRateUpdater(SDKUtility.graphClient()).updateShippingRate(checkout.id, shippingRate.id).subscribe(updated -> {
                    // The updated checkout, which now carries the chosen rate, is stored through
                    // setCheckoutNew before the success reply.
                    SDKUtility.getInstance(context).setCheckoutNew(updated);
                    sendSuccess(tag);
                }, error -> sendFailure(tag, error));
            }
        } catch (Exception e) {
            // Catches exceptions thrown while starting the work, such as from checkout(); errors
            // raised after subscribing arrive through the error lambdas instead.
            sendFailure(tag, e);
        }
    }
}
