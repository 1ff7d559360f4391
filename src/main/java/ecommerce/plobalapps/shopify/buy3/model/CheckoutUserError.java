/*
 * A checked exception that carries only a message and no cause, so callers get the store's text
 * through getMessage.
 */
package ecommerce.plobalapps.shopify.buy3.model;

/**
 * A checkout request the store refused, with the store's message.
 */
public final class CheckoutUserError extends Exception {

    public CheckoutUserError(String message) {
        super(message);
    }
}
