/*
 * Keeps the q call from fetchOrders in a final field, so callers see it only as a Cancelable.
 */
package ecommerce.plobalapps.shopify.buy3.query;

import com.belnorex.client.q;

/**
 * Holds the call made by CustomerOrdersQuery.fetchOrders. It is created only through wrap.
 */
final class CustomerOrdersQueryCall implements ecommerce.plobalapps.shopify.buy3.callback.Callbacks.Cancelable {
    private final q call;

    private CustomerOrdersQueryCall(q call) {
        this.call = call;
    }

    static ecommerce.plobalapps.shopify.buy3.callback.Callbacks.Cancelable wrap(q call) {
        return new CustomerOrdersQueryCall(call);
    }
}
