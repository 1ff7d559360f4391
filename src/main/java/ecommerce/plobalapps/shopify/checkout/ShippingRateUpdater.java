/*
 * Sets a checkout's shipping line from a shipping rate handle and returns the updated Checkout,
 * with client user errors turned into CheckoutUserError.
 */
package ecommerce.plobalapps.shopify.checkout;

import com.belnorex.client.i;

import ecommerce.plobalapps.shopify.buy3.client.StorefrontClient;
import ecommerce.plobalapps.shopify.buy3.client.UserErrorException;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.model.CheckoutUserError;
import ecommerce.plobalapps.shopify.buy3.queries.ShippingRateUpdate;
import ecommerce.plobalapps.shopify.buy3.util.ResponseMapper;
import ecommerce.plobalapps.shopify.buy3.util.Validators;

import io.reactivex.Single;

public final class ShippingRateUpdater {

    private final StorefrontClient api;

    public ShippingRateUpdater(i graphClient) {
        api = new StorefrontClient(graphClient);
    }

    /**
     * Both arguments must be non-empty, and no selection is taken from the caller.
     */
    public Single<Checkout> updateShippingRate(String checkoutId, String shippingRateHandle) {
        Validators.requireNotEmpty(checkoutId, "checkoutId can't be empty");
        Validators.requireNotEmpty(shippingRateHandle, "shippingRateHandle can't be empty");

        // Unlike the gift card classes, checkoutId comes first here. The response fields come from
        // a new ShippingRateUpdate query on each call.
        return api.updateShippingLine(checkoutId, shippingRateHandle, query -> query.a(new ShippingRateUpdate()))
            .map(ResponseMapper::toCheckout)
            .onErrorResumeNext(throwable -> Single.error(throwable instanceof UserErrorException ? new CheckoutUserError(throwable.getMessage()) : throwable));
    }
}
