/*
 * Holds the call object from ProductPageFetcher.fetchProductPage and hands it back as a
 * Cancelable, built only through create.
 */
package ecommerce.plobalapps.shopify.buy3.query;

import com.belnorex.client.q;

import ecommerce.plobalapps.shopify.buy3.callback.Callbacks.Cancelable;

final class CancelableProductPageQuery implements Cancelable {
    private final q call;

    private CancelableProductPageQuery(q call) {
        this.call = call;
    }

    static Cancelable create(q call) {
        return new CancelableProductPageQuery(call);
    }

}
