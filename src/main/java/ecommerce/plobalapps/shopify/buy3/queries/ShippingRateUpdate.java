package ecommerce.plobalapps.shopify.buy3.queries;

/**
 * Selects the checkout after a shipping line update: the whole checkout with its address and
 * chosen shipping line.
 */
public class ShippingRateUpdate extends CreateCheckoutWithAddress {
}
