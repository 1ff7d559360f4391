/*
 * A checked exception that carries only a message and adds no fields or behaviour of its own.
 */
package ecommerce.plobalapps.shopify.buy3.util;

/**
 * The store has not worked out a checkout's shipping rates yet.
 */
public final class ShippingRatesNotReadyException extends Exception {

    public ShippingRatesNotReadyException(String message) {
        super(message);
    }
}
