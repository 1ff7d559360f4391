/*
 * Keeps the p call from createCustomer in a final field, so callers hold it only as a Cancelable.
 */
package ecommerce.plobalapps.shopify.buy3.query;

import com.belnorex.client.p;

/**
 * Holds the call made by CustomerCreator.createCustomer. It is created only through wrap.
 */
final class CustomerCreatorCall implements ecommerce.plobalapps.shopify.buy3.callback.Callbacks.Cancelable {
    private final p call;

    private CustomerCreatorCall(p call) {
        this.call = call;
    }

    static ecommerce.plobalapps.shopify.buy3.callback.Callbacks.Cancelable wrap(p call) {
        return new CustomerCreatorCall(call);
    }
}
