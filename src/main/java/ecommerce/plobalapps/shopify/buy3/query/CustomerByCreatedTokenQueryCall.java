/*
 * Holds the q call from fetchCustomer in a final field, so callers see it only through the
 * Cancelable interface and never as q.
 */
package ecommerce.plobalapps.shopify.buy3.query;

import com.belnorex.client.q;

/**
 * Holds the call made by CustomerByCreatedTokenQuery.fetchCustomer. It is created only through wrap.
 */
final class CustomerByCreatedTokenQueryCall implements ecommerce.plobalapps.shopify.buy3.callback.Callbacks.Cancelable {
    private final q call;

    private CustomerByCreatedTokenQueryCall(q call) {
        this.call = call;
    }

    static ecommerce.plobalapps.shopify.buy3.callback.Callbacks.Cancelable wrap(q call) {
        return new CustomerByCreatedTokenQueryCall(call);
    }
}
