/*
 * Keeps the p call from recoverCustomer in a final field, so callers receive it only as a
 * Cancelable.
 */
package ecommerce.plobalapps.shopify.buy3.query;

import com.belnorex.client.p;

/**
 * Holds the call made by CustomerRecoveryRequest.recoverCustomer. It is created only through wrap.
 */
final class CustomerRecoveryRequestCall implements ecommerce.plobalapps.shopify.buy3.callback.Callbacks.Cancelable {
    private final p call;

    private CustomerRecoveryRequestCall(p call) {
        this.call = call;
    }

    static ecommerce.plobalapps.shopify.buy3.callback.Callbacks.Cancelable wrap(p call) {
        return new CustomerRecoveryRequestCall(call);
    }
}
