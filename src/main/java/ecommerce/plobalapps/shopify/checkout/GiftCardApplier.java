/*
 * Applies a list of gift card codes to an existing checkout and returns the updated Checkout, with
 * client user errors turned into CheckoutUserError.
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

import java.util.List;

public final class GiftCardApplier {

    private final StorefrontClient api;

    public GiftCardApplier(i graphClient) {
        api = new StorefrontClient(graphClient);
    }

    /**
     * checkoutId must be non-empty, while giftCardCodes goes through requireNotNull rather than
     * requireNotEmpty.
     */
    public Single<Checkout> addGiftCards(String checkoutId, List<String> giftCardCodes, bu selection) {
        Validators.requireNotEmpty(checkoutId, "checkoutId can't be empty");
        Validators.requireNotNull(giftCardCodes, "giftCardCode can't be empty");

        // The client takes the codes before checkoutId, and the caller's selection is applied to
        // the payload. Errors other than UserErrorException pass through unchanged.
        return api.applyGiftCards(giftCardCodes, checkoutId, payload -> payload.a(selection))
            .map(ResponseMapper::toCheckout)
            .onErrorResumeNext(throwable -> Single.error(throwable instanceof UserErrorException ? new CheckoutUserError(throwable.getMessage()) : throwable));
    }
}
