package ecommerce.plobalapps.shopify.buy3.query;

import com.belnorex.client.p;

/**
 * Holds the call for the update branch (with an address id) of ProductVariantQuery. It is created only through
 * wrap.
 */
final class ProductVariantQueryCall implements ecommerce.plobalapps.shopify.buy3.callback.Callbacks.Cancelable {
    private final p call;

    private ProductVariantQueryCall(p call) {
        this.call = call;
    }

    static ecommerce.plobalapps.shopify.buy3.callback.Callbacks.Cancelable wrap(p call) {
        return new ProductVariantQueryCall(call);
    }
}
