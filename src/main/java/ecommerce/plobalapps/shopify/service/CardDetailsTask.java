/*
 * Chains three asynchronous steps. It fetches the shop, which is also stored in SDKUtility, to
 * learn its card vault URL. It then creates a vault session for the card and completes the
 * checkout with the session token under a fresh random key. Each step's failure ends in
 * sendPaymentFailure with the request's tag, and success comes back through the inherited
 * paymentResult callback. The checkout is read once before the chain starts, so its amount and id
 * are those current at that moment.
 */
package ecommerce.plobalapps.shopify.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;

import com.belnorex.client.CardVaultClient;
import com.belnorex.client.CreditCard;
import com.belnorex.client.TokenResult;
import com.e.b.a.d;
import com.google.gson.Gson;

import ecommerce.plobalapps.shopify.AppResources.StringIds;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.queries.CreateCheckoutWithAddress;
import ecommerce.plobalapps.shopify.buy3.query.CreditCardCheckoutCompleter;
import ecommerce.plobalapps.shopify.buy3.util.CallbackExecutor;
import ecommerce.plobalapps.shopify.checkout.ShopFetcher;
import ecommerce.plobalapps.shopify.common.SDKUtility;

import java.util.UUID;

import kotlin.Unit;

/**
 * Pays the current checkout by card: the card (JSON under the add key, as CreditCard names its
 * fields) goes to the shop's card vault, and the checkout is completed with the vault's session
 * for the amount due, billed to the shipping address. The answer is replied as paymentResult
 * says; a card the vault refuses or a missing checkout ends the same way as a declined payment.
 */
public class CardDetailsTask extends CheckoutTask {
    private Bundle data;

    public CardDetailsTask(int what, Messenger replyTo, Context context, Bundle data) {
        super(what, replyTo, context);
        this.data = data;
    }

    public void run() {
        String tag = data.getString("TAG");
        try {
            Checkout checkout = checkout();
            if (checkout == null) {
                sendPaymentFailure(tag, null);
                return;
            }
            // The card is parsed before the shop fetch, so malformed JSON fails through the catch
            // below without any network call.
            CreditCard card = new Gson().fromJson(data.getString(context.getString(StringIds.add)), CreditCard.class);
            new ShopFetcher(SDKUtility.graphClient()).fetchShop().subscribe(shop -> {
                SDKUtility.getInstance(context).setShop(shop);
                // The vault result is delivered on CallbackExecutor's handler. The callback is a
                // Kotlin function returning Unit, so the lambda must return Unit.INSTANCE.
                new CardVaultClient().createSession(card, shop.cardVaultUrl).subscribe(CallbackExecutor.getInstance().getHandler(), result -> {
                    if (result instanceof TokenResult.TokenSuccess) {
                        // The same random key goes into the payment and into
                        // completeWithCreditCard, so both carry a matching key for this one
                        // attempt.
                        String key = UUID.randomUUID().toString();
                        com.belnorex.client.s.cp payment = new com.belnorex.client.s.cp(checkout.amount, key, billingAddress(checkout),
                                ((TokenResult.TokenSuccess) result).getToken());
                        new CreditCardCheckoutCompleter(CallbackExecutor.getInstance(), SDKUtility.graphClient())
                                .completeWithCreditCard(new d(checkout.id), key, payment, new CreateCheckoutWithAddress(), paymentResult(tag));
                    } else {
                        // Any result that is not a success is cast to the failure type, and its
                        // exception becomes the reason under tag_payment_failure.
                        sendPaymentFailure(tag, ((TokenResult.TokenFailure) result).getException());
                    }
                    return Unit.INSTANCE;
                });
            }, error -> sendPaymentFailure(tag, error));
        } catch (Exception e) {
            sendPaymentFailure(tag, e);
        }
    }
}
