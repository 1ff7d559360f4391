package ecommerce.plobalapps.shopify.common;

/**
 * Marks the handler of the service's request messages.
 */
public interface Config {
}
