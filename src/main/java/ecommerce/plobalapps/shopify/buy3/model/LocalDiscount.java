/*
 * Holds a discount code with its amount string and two flags. enabled is a public field, while
 * applicable is private and read only through isApplicable. All four are fixed at construction.
 */
package ecommerce.plobalapps.shopify.buy3.model;

/**
 * A discount code applied in the app; amount is a plain number string.
 */
public final class LocalDiscount {
    public final String code;
    public final String amount;
    public final boolean enabled;
    private final boolean applicable;

    public LocalDiscount(String code, String amount, boolean enabled, boolean applicable) {
        this.code = code;
        this.amount = amount;
        this.enabled = enabled;
        this.applicable = applicable;
    }

    public boolean isApplicable() {
        return applicable;
    }
}
