/*
 * start() builds the order from orderItems() and hands it, together with the integrations, to
 * CheckoutTask.createCheckout. Only the success step is given here, and it replies REQUEST_STATUS
 * true with the checkout's webUrl as TAG.
 */
package ecommerce.plobalapps.shopify.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;

import java.util.ArrayList;

import privaza.android.baselib.model.IntegrationsModel;

/**
 * Checkout in the web view: creates the store's checkout of the cart (or the buy-now item) with the
 * integrations' attributes and note, keeps it as the current one and replies its web URL as TAG, as
 * the get_url request does.
 */
public class WebViewRequestTask extends CheckoutTask {
    /**
     * Passed unchanged to createCheckout, which adds their attributes and note to the checkout.
     */
    private ArrayList<IntegrationsModel> integrations;

    public WebViewRequestTask(int what, Messenger replyTo, Context context, ArrayList<IntegrationsModel> integrations) {
        super(what, replyTo, context);
        this.integrations = integrations;
    }

    public void start() {
        // The success callback only replies; the new checkout arrives here already created.
        createCheckout(orderItems(), null, null, integrations, null, checkout -> {
            Bundle bundle = new Bundle();
            bundle.putBoolean("REQUEST_STATUS", true);
            bundle.putString("TAG", checkout.webUrl);
            sendReply(bundle);
        });
    }
}
