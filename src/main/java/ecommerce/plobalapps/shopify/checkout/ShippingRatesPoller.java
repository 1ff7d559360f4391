/*
 * Fetches a checkout's payment settings and accepts them only once their ready flag is set,
 * repeating the whole fetch through a retry policy until then.
 */
package ecommerce.plobalapps.shopify.checkout;

import com.belnorex.client.i;

import ecommerce.plobalapps.shopify.buy3.client.StorefrontClient;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.queries.ShippingRatesQuery;
import ecommerce.plobalapps.shopify.buy3.util.ResponseMapper;
import ecommerce.plobalapps.shopify.buy3.util.RetryPolicy;
import ecommerce.plobalapps.shopify.buy3.util.ShippingRatesNotReadyException;
import ecommerce.plobalapps.shopify.buy3.util.Validators;

import io.reactivex.Single;

import java.util.concurrent.TimeUnit;

/**
 * Api for fetching available shipping rates for a checkout
 */
public final class ShippingRatesPoller {

    private final StorefrontClient api;

    public ShippingRatesPoller(i graphClient) {
        api = new StorefrontClient(graphClient);
    }

    /**
     * Polls the server for shipping rates. It completes when shipping rates are retrieved
     */
    public Single<Checkout.CheckoutPaymentSettings> pollShippingRates(String checkoutId) {
        Validators.requireNotEmpty(checkoutId, "checkoutId can't be empty");

        // retryWhen resubscribes to the whole chain, so each retry sends a new fetch rather than
        // re-checking the old result.
        return api.fetchShippingRates(checkoutId, query -> query.a(new ShippingRatesQuery()))
            .map(ResponseMapper::toPaymentSettings)
            .flatMap(rates -> {
                if (rates.ready) {
                    return Single.just(rates);
                }

                // Turning a not-ready result into an error is what makes the retry policy below
                // run again.
                return Single.error(new ShippingRatesNotReadyException("Shipping rates not available yet"));
            })
            .retryWhen(RetryPolicy.exponentialBackoff(500L, TimeUnit.MILLISECONDS, 1.2F)
                .maxRetries(10)
                .retryIf(t -> {
                    // Only this not-ready error and the two com.e.a.k types below pass the retry
                    // check, and any other error is not retried.
                    if (t instanceof ShippingRatesNotReadyException) {
                        return true;
                    }

                    return t instanceof com.e.a.k.b_2 || t instanceof com.e.a.k.c_2;
                })
                .build()
            );
    }
}
