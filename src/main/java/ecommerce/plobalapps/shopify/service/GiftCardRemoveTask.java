/*
 * Parses the card row from JSON with Gson, then asks GiftCardRemover to drop it by id from the
 * current checkout. The updated checkout is stored before success is replied. Any exception while
 * parsing or starting the call ends as a failure with the same tag.
 */
package ecommerce.plobalapps.shopify.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;

import com.google.gson.Gson;

import ecommerce.plobalapps.shopify.AppResources.StringIds;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.queries.CreateCheckoutWithAddress;
import ecommerce.plobalapps.shopify.checkout.GiftCardRemover;
import ecommerce.plobalapps.shopify.common.SDKUtility;

/**
 * Removes an applied gift card from the current checkout: tag_gift_card holds the card as the
 * order summary's gift card row names it (its JSON). The updated checkout is kept; a missing
 * checkout or a failure replies REQUEST_STATUS false.
 */
public class GiftCardRemoveTask extends CheckoutTask {
    private Bundle data;

    public GiftCardRemoveTask(int what, Messenger replyTo, Context context, Bundle data) {
        super(what, replyTo, context);
        this.data = data;
    }

    public void execute() {
        String tag = data.getString("TAG");
        try {
            Checkout checkout = checkout();
            if (checkout == null) {
                // With no checkout it fails without an error object, before the card is parsed.
                sendFailure(tag, null);
                return;
            }
            // Gson returns null for a null or empty string, so giftCard.id then throws and the
            // catch sends failure. Malformed JSON throws here too.
            Checkout.CheckoutLineItem giftCard = new Gson().fromJson(data.getString(context.getString(StringIds.tag_gift_card)),
                    Checkout.CheckoutLineItem.class);
            // Only the card's id is used; the row's other fields are ignored.
            new GiftCardRemover(SDKUtility.graphClient()).removeGiftCard(checkout.id, giftCard.id, new CreateCheckoutWithAddress())
                    .subscribe(updated -> {
                        // The checkout is stored before replying, so a receiver that reloads it no
                        // longer sees the card.
                        SDKUtility.getInstance(context).setCheckoutNew(updated);
                        sendSuccess(tag);
                    }, error -> sendFailure(tag, error));
        } catch (Exception e) {
            sendFailure(tag, e);
        }
    }
}
