/*
 * Builds a tokenized payment from the current checkout and the wallet token, then hands it with a
 * fresh key to TokenizedPaymentCheckoutCompleter. billingAddress and paymentResult come from
 * CheckoutTask. Unlike the other tasks here, the entry point is run, and failures go through
 * sendPaymentFailure rather than sendFailure.
 */
package ecommerce.plobalapps.shopify.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;

import com.belnorex.client.s;
import com.e.b.a.d;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.queries.CreateCheckoutWithAddress;
import ecommerce.plobalapps.shopify.buy3.query.TokenizedPaymentCheckoutCompleter;
import ecommerce.plobalapps.shopify.buy3.util.CallbackExecutor;
import ecommerce.plobalapps.shopify.common.SDKUtility;

import java.util.UUID;

/**
 * Pays the current checkout with the wallet's token (payment_token) for the amount due, billed to
 * the shipping address. The answer is replied as paymentResult says; a missing checkout ends the
 * same way as a declined payment.
 */
public class GooglePayTask extends CheckoutTask {
    private Bundle data;

    public GooglePayTask(int what, Messenger replyTo, Context context, Bundle data) {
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
            // A new random key is made on each run, and that same key goes both into the payment
            // and into the completer call, so the two stay paired. Calling run again therefore
            // sends a new key.
            String key = UUID.randomUUID().toString();
            s.ji payment = new s.ji(checkout.amount, key, billingAddress(checkout), "android_pay",
                    data.getString(context.getString(R.string.payment_token)));
            new TokenizedPaymentCheckoutCompleter(CallbackExecutor.getInstance(), SDKUtility.graphClient())
                    .completeWithTokenizedPayment(new d(checkout.id), key, payment, new CreateCheckoutWithAddress(), paymentResult(tag));
        } catch (Exception e) {
            // Any exception while building or sending the payment ends like a declined payment,
            // through sendPaymentFailure.
            sendPaymentFailure(tag, e);
        }
    }
}
