/*
 * Holds the call object from ProductListFetcher.fetchProducts and hands it back typed as
 * Cancelable. Instances are built only through create.
 */
package ecommerce.plobalapps.shopify.buy3.query;

import com.belnorex.client.q;

import ecommerce.plobalapps.shopify.buy3.callback.Callbacks.Cancelable;

final class CancelableProductListQuery implements Cancelable {
        private final q call;

        private CancelableProductListQuery(q call) {
            this.call = call;
        }

        static Cancelable create(q call) {
            return new CancelableProductListQuery(call);
        }

}
