/*
 * Clears the locally kept discount and always reports success, whether or not a discount was set.
 */
package ecommerce.plobalapps.shopify.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;

import ecommerce.plobalapps.shopify.common.SDKUtility;

/**
 * Removes the app's own discount code from the checkout and replies REQUEST_STATUS true.
 */
public class CouponRemoveTask extends CheckoutTask {
    private Bundle data;

    public CouponRemoveTask(int what, Messenger replyTo, Context context, Bundle data) {
        super(what, replyTo, context);
        this.data = data;
    }

    public void execute() {
        // A null discount clears it. No checkout check is made, so removal succeeds even with no
        // current checkout.
        SDKUtility.getInstance(context).setLocalDiscount(null);
        sendSuccess(data.getString("TAG"));
    }
}
