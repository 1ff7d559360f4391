/*
 * Wraps a client call of type p as a Callbacks.Cancelable, with construction routed only through
 * the static wrap factory.
 */
package ecommerce.plobalapps.shopify.buy3.query;

import com.belnorex.client.p;

import ecommerce.plobalapps.shopify.buy3.callback.Callbacks;

final class CancelableCall implements Callbacks.Cancelable {

    private final p call;

    private CancelableCall(p call) {
        this.call = call;
    }

    static Callbacks.Cancelable wrap(p call) {
        return new CancelableCall(call);
    }

}
