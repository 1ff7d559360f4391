package ecommerce.plobalapps.shopify.buy3.query;

import com.belnorex.client.q;

/**
 * Holds the call made by CheckoutByIdQuery.fetchCustomer. It is created only through wrap.
 */
final class CheckoutByIdQueryCall implements ecommerce.plobalapps.shopify.buy3.callback.Callbacks.Cancelable {
    private final q call;

    private CheckoutByIdQueryCall(q call) {
        this.call = call;
    }

    static ecommerce.plobalapps.shopify.buy3.callback.Callbacks.Cancelable wrap(q call) {
        return new CheckoutByIdQueryCall(call);
    }
}
