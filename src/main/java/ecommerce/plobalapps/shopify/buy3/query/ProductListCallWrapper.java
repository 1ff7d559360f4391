/*
 * Holds the call the product list request created so fetchProducts can hand it back as a
 * Callbacks.Cancelable.
 */
package ecommerce.plobalapps.shopify.buy3.query;

import com.belnorex.client.q;

import ecommerce.plobalapps.shopify.buy3.callback.Callbacks;

final class ProductListCallWrapper implements Callbacks.Cancelable {

    private final q call;

    private ProductListCallWrapper(q call) {
        this.call = call;
    }

    static Callbacks.Cancelable wrap(q call) {
        return new ProductListCallWrapper(call);
    }
}
