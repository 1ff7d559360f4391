/*
 * Keeps the p call from deleteAddress in a final field, so callers receive it typed as Cancelable
 * rather than as p.
 */
package ecommerce.plobalapps.shopify.buy3.query;

import com.belnorex.client.p;

/**
 * Holds the call made by CustomerAddressDeleter.deleteAddress. It is created only through wrap.
 */
final class CustomerAddressDeleterCall implements ecommerce.plobalapps.shopify.buy3.callback.Callbacks.Cancelable {
    private final p call;

    private CustomerAddressDeleterCall(p call) {
        this.call = call;
    }

    static ecommerce.plobalapps.shopify.buy3.callback.Callbacks.Cancelable wrap(p call) {
        return new CustomerAddressDeleterCall(call);
    }
}
