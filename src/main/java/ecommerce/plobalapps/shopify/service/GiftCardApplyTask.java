/*
 * Sends the code to GiftCardApplier for the current checkout's id. When the result arrives, it
 * stores the updated checkout through SDKUtility and then replies success. Each execute gives one
 * reply: success, or failure from a missing checkout, the stream's error or a thrown exception.
 */
package ecommerce.plobalapps.shopify.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;

import ecommerce.plobalapps.shopify.AppResources.StringIds;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.queries.CreateCheckoutWithAddress;
import ecommerce.plobalapps.shopify.checkout.GiftCardApplier;
import ecommerce.plobalapps.shopify.common.SDKUtility;

import java.util.Collections;

/**
 * Applies the gift card code under tag_gift_card to the current checkout and keeps the updated
 * checkout; an unknown code, a missing checkout or a failure replies REQUEST_STATUS false with the
 * store's message.
 */
public class GiftCardApplyTask extends CheckoutTask {
    private Bundle data;

    public GiftCardApplyTask(int what, Messenger replyTo, Context context, Bundle data) {
        super(what, replyTo, context);
        this.data = data;
    }

    public void execute() {
        String tag = data.getString("TAG");
        try {
            Checkout checkout = checkout();
            if (checkout == null) {
                // With no checkout it fails without an error object and makes no store call.
                sendFailure(tag, null);
                return;
            }
            String code = data.getString(context.getString(StringIds.tag_gift_card));
            // The code is wrapped as a one-element list; a null code is passed as it is.
            new GiftCardApplier(SDKUtility.graphClient()).addGiftCards(checkout.id, Collections.singletonList(code), new CreateCheckoutWithAddress())
                    .subscribe(updated -> {
                        // The updated checkout replaces the stored one before success is sent, so
                        // a receiver that reloads the checkout sees the card.
                        SDKUtility.getInstance(context).setCheckoutNew(updated);
                        sendSuccess(tag);
                    }, error -> sendFailure(tag, error));
        } catch (Exception e) {
            sendFailure(tag, e);
        }
    }
}
