/*
 * Uses the shared createCheckout with no address, email, integrations or tag. A failure reply
 * therefore carries no TAG, and a success reply carries only REQUEST_STATUS true.
 */
package ecommerce.plobalapps.shopify.service;

import android.content.Context;
import android.os.Messenger;

import java.util.ArrayList;

import privaza.android.baselib.model.ShoppingCartItem;

/**
 * Validates the items to be bought by creating the store's checkout of them: a sold-out or unknown
 * variant comes back as the store's message with REQUEST_STATUS false; otherwise the checkout is
 * kept as the current one and REQUEST_STATUS true is replied.
 */
public class CartValidationTask extends CheckoutTask {
    private ArrayList<ShoppingCartItem> items;

    public CartValidationTask(int what, Messenger replyTo, Context context, ArrayList<ShoppingCartItem> items) {
        super(what, replyTo, context);
        this.items = items;
    }

    public void start() {
        // The created checkout is not sent back; createCheckout has already stored it in
        // SDKUtility before this listener runs.
        createCheckout(items, null, null, null, null, checkout -> sendSuccess(null));
    }
}
