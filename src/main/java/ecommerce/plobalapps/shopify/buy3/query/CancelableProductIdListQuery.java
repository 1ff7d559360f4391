/*
 * Holds the call object from ProductIdListFetcher.fetchProductIds and hands it back typed as
 * Cancelable. The private constructor leaves create as the only way to build one.
 */
package ecommerce.plobalapps.shopify.buy3.query;

import com.belnorex.client.q;

import ecommerce.plobalapps.shopify.buy3.callback.Callbacks.Cancelable;

final class CancelableProductIdListQuery implements Cancelable {
        private final q call;

        private CancelableProductIdListQuery(q call) {
            this.call = call;
        }

        static Cancelable create(q call) {
            return new CancelableProductIdListQuery(call);
        }

}
