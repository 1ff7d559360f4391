/*
 * Same shape as AddressCreateCall, used for the update branch. The call is stored once in a
 * private final field, and callers only ever see the Cancelable type. Being package-private, it
 * can be built only from within the query package.
 */
package ecommerce.plobalapps.shopify.buy3.query;

import com.belnorex.client.p;

/**
 * Holds the call for the update branch (with an address id) of CustomerAddressSaver. It is created only through
 * wrap.
 */
final class AddressUpdateCall implements ecommerce.plobalapps.shopify.buy3.callback.Callbacks.Cancelable {
    private final p call;

    private AddressUpdateCall(p call) {
        this.call = call;
    }

    static ecommerce.plobalapps.shopify.buy3.callback.Callbacks.Cancelable wrap(p call) {
        return new AddressUpdateCall(call);
    }
}
