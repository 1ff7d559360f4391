package ecommerce.plobalapps.shopify.checkout;

import com.belnorex.client.i;
import com.belnorex.client.s.bu;

import ecommerce.plobalapps.shopify.buy3.client.StorefrontClient;
import ecommerce.plobalapps.shopify.buy3.client.UserErrorException;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.model.CheckoutUserError;
import ecommerce.plobalapps.shopify.buy3.util.ResponseMapper;

import io.reactivex.Single;

/**
 * Api for updating an existing {@link Checkout}
 */
public final class CheckoutMutator {

    private final StorefrontClient api;

    public CheckoutMutator(i graphClient) {
        api = new StorefrontClient(graphClient);
    }

    /**
     * Performs no validation here. checkoutId and selection go straight to the client, so null or
     * empty values reach the request.
     */
    public Single<Checkout> updateCheckout(String checkoutId, bu selection) {
        return api.updateCheckout(checkoutId, payload -> payload.a(selection))
            .map(ResponseMapper::toCheckout)
            .onErrorResumeNext(throwable -> Single.error(throwable instanceof UserErrorException ? new CheckoutUserError(throwable.getMessage()) : throwable));
    }
}
