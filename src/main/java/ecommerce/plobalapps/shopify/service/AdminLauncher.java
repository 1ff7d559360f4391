/*
 * Decides whether the current checkout is paid and turns that into one reply through sendResult. A
 * missing checkout, or one already carrying a discount, is answered at once. Otherwise the store's
 * copy is fetched through updateCheckout and its discount decides, so that reply arrives
 * asynchronously.
 */
package ecommerce.plobalapps.shopify.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.queries.CreateCheckoutBasic;
import ecommerce.plobalapps.shopify.checkout.CheckoutMutator;
import ecommerce.plobalapps.shopify.common.SDKUtility;

import org.json.JSONObject;

/**
 * Whether the current checkout has been paid, that is whether it has an order (which
 * ResponseMapper maps as the checkout's discount): the kept checkout once a payment here succeeded,
 * else as the store has it now. For the payment result (paymentResult
 * true) the given config gets the thank-you or the payment-failed title and message and is
 * replied under config with TAG config; for the checkout's tag_admin request REQUEST_STATUS is
 * whether it is paid. No checkout or a failed read counts as unpaid.
 */
public class AdminLauncher extends CheckoutTask {
    private JSONObject config;
    private boolean paymentResult;

    public AdminLauncher(int what, Messenger replyTo, Context context, JSONObject config, boolean paymentResult) {
        super(what, replyTo, context);
        this.config = config;
        this.paymentResult = paymentResult;
    }

    public void launch() {
        Checkout checkout = checkout();
        // Both the missing checkout (false) and the already paid one (true) skip the network; only
        // an unpaid kept checkout is refreshed.
        if (checkout == null || checkout.discount != null) {
            sendResult(checkout != null);
            return;
        }
        // An error from the store is answered as unpaid, so the caller gets a reply from either
        // callback.
        new CheckoutMutator(SDKUtility.graphClient()).updateCheckout(checkout.id, new CreateCheckoutBasic())
                .subscribe(updated -> sendResult(updated.discount != null), error -> sendResult(false));
    }

    private void sendResult(boolean paid) {
        Bundle bundle = new Bundle();
        try {
            // The payment-result path always reports REQUEST_STATUS true and carries paid or not
            // only in the title and message written into config. The admin path reports paid
            // itself as REQUEST_STATUS.
            if (paymentResult) {
                config.put(context.getString(R.string.title), context.getString(paid ? R.string.title_thank_you : R.string.title_payment_fail));
                config.put(context.getString(R.string.message), context.getString(paid ? R.string.payment_success : R.string.title_payment_fail));
                bundle.putBoolean("REQUEST_STATUS", true);
                bundle.putString("TAG", context.getString(R.string.config));
                bundle.putString(context.getString(R.string.config), config.toString());
            } else {
                bundle.putBoolean("REQUEST_STATUS", paid);
                bundle.putString("ID", context.getString(R.string.tag_admin));
            }
        } catch (Exception e) {
            // A failure while writing into config replies REQUEST_STATUS false. It overrides the
            // true set above, because the bundle keeps only the last value per key.
            bundle.putBoolean("REQUEST_STATUS", false);
        }
        sendReply(bundle);
    }
}
