package ecommerce.plobalapps.shopify.buy3.query;

import com.belnorex.client.q;

import ecommerce.plobalapps.shopify.buy3.callback.Callbacks;

/**
 * Wraps a {@link q} call in a {@link Callbacks.Cancelable}
 * object.
 */
final class EncodedCallWrapper implements Callbacks.Cancelable {

    /**
     * Holds the call so callers reach it only through Callbacks.Cancelable.
     */
    private final q call;

    private EncodedCallWrapper(q call) {
        this.call = call;
    }

    static Callbacks.Cancelable wrap(q call) {
        return new EncodedCallWrapper(call);
    }
}
