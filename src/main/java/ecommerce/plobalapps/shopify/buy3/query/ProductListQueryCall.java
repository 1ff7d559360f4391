package ecommerce.plobalapps.shopify.buy3.query;

import com.belnorex.client.q;

/**
 * Holds the call made by ProductListQuery.fetchOrders. It is created only through wrap.
 */
final class ProductListQueryCall implements ecommerce.plobalapps.shopify.buy3.callback.Callbacks.Cancelable {
    private final q call;

    private ProductListQueryCall(q call) {
        this.call = call;
    }

    static ecommerce.plobalapps.shopify.buy3.callback.Callbacks.Cancelable wrap(q call) {
        return new ProductListQueryCall(call);
    }
}
