/*
 * Removes one applied gift card from a checkout and returns the updated Checkout, with client user
 * errors turned into CheckoutUserError.
 */
package ecommerce.plobalapps.shopify.checkout;

import com.belnorex.client.i;
import com.belnorex.client.s.bu;

import ecommerce.plobalapps.shopify.buy3.client.StorefrontClient;
import ecommerce.plobalapps.shopify.buy3.client.UserErrorException;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.model.CheckoutUserError;
import ecommerce.plobalapps.shopify.buy3.util.ResponseMapper;
import ecommerce.plobalapps.shopify.buy3.util.Validators;

import io.reactivex.Single;

public final class GiftCardRemover {

    private final StorefrontClient api;

    public GiftCardRemover(i graphClient) {
        api = new StorefrontClient(graphClient);
    }

    /**
     * Both ids must be non-empty before any request is made.
     */
    public Single<Checkout> removeGiftCard(String checkoutId, String appliedGiftCardId, bu selection) {
        Validators.requireNotEmpty(checkoutId, "checkoutId can't be empty");
        Validators.requireNotEmpty(appliedGiftCardId, "appliedGiftCardId can't be empty");

        // The client takes the applied gift card id before checkoutId, so keep that order if
        // either signature changes. Errors other than UserErrorException pass through unchanged.
        return api.removeGiftCard(appliedGiftCardId, checkoutId, payload -> payload.a(selection))
            .map(ResponseMapper::toCheckout)
            .onErrorResumeNext(throwable -> Single.error(throwable instanceof UserErrorException ? new CheckoutUserError(throwable.getMessage()) : throwable));
    }
}
