/*
 * acceptedCardBrands is a raw HashSet, so its element type is unchecked and callers must cast what
 * they read. The other fields are strings fixed at construction.
 */
package ecommerce.plobalapps.shopify.buy3.model;

import java.util.HashSet;

/**
 * The shop's name and payment settings.
 */
public final class Shop {
    public final String name;
    public final HashSet acceptedCardBrands;
    public final String countryCode;
    public final String cardVaultUrl;

    public Shop(String name, HashSet acceptedCardBrands, String countryCode, String cardVaultUrl) {
        this.name = name;
        this.acceptedCardBrands = acceptedCardBrands;
        this.countryCode = countryCode;
        this.cardVaultUrl = cardVaultUrl;
    }
}
