/*
 * Holds the call the product search created so searchProducts can return it as a
 * Callbacks.Cancelable.
 */
package ecommerce.plobalapps.shopify.buy3.query;

import com.belnorex.client.q;

import ecommerce.plobalapps.shopify.buy3.callback.Callbacks;

final class SearchCallWrapper implements Callbacks.Cancelable {

    private final q call;

    private SearchCallWrapper(q call) {
        this.call = call;
    }

    static Callbacks.Cancelable wrap(q call) {
        return new SearchCallWrapper(call);
    }
}
