/*
 * Keeps the p call passed to wrap in a private final field and returns the wrapper typed only as a
 * Callbacks.Cancelable. The class is package-private, so the concrete type stays inside the query
 * package.
 */
package ecommerce.plobalapps.shopify.buy3.query;

import com.belnorex.client.p;

/**
 * Holds the call for the create branch (no address id) of CustomerAddressSaver. It is created only through
 * wrap.
 */
final class AddressCreateCall implements ecommerce.plobalapps.shopify.buy3.callback.Callbacks.Cancelable {
    private final p call;

    private AddressCreateCall(p call) {
        this.call = call;
    }

    static ecommerce.plobalapps.shopify.buy3.callback.Callbacks.Cancelable wrap(p call) {
        return new AddressCreateCall(call);
    }
}
