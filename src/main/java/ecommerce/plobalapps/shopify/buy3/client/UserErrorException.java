/*
 * Reaches subscribers through StorefrontClient's Singles, so they can tell refused input apart
 * from other failures by the exception's type.
 */
package ecommerce.plobalapps.shopify.buy3.client;

/**
 * A storefront mutation answered with user errors; the message is the first error's.
 */
public final class UserErrorException extends Exception {

    public UserErrorException(String message) {
        super(message);
    }
}
