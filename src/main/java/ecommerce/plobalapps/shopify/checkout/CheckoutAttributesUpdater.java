package ecommerce.plobalapps.shopify.checkout;

import com.belnorex.client.i;
import com.belnorex.client.s.as;
import com.belnorex.client.s.bu;

import ecommerce.plobalapps.shopify.buy3.client.StorefrontClient;
import ecommerce.plobalapps.shopify.buy3.client.UserErrorException;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.model.CheckoutUserError;
import ecommerce.plobalapps.shopify.buy3.util.ResponseMapper;
import ecommerce.plobalapps.shopify.buy3.util.Validators;

import io.reactivex.Single;

public final class CheckoutAttributesUpdater {

    private final StorefrontClient api;

    public CheckoutAttributesUpdater(i graphClient) {
        api = new StorefrontClient(graphClient);
    }

    /**
     * Only checkoutId is validated, and note is passed on unchecked. Note that the client receives
     * note first and checkoutId second, so keep that order if either signature changes.
     */
    public Single<Checkout> updateCheckoutAttributes(String checkoutId, String note, bu selection) {
        Validators.requireNotEmpty(checkoutId, "checkoutId can't be empty");

        return api.updateCheckoutAttributes(note, checkoutId, (as payload) -> payload.a(selection))
            .map(ResponseMapper::toCheckout)
            .onErrorResumeNext(throwable -> Single.error(throwable instanceof UserErrorException ? new CheckoutUserError(throwable.getMessage()) : throwable));
    }
}
