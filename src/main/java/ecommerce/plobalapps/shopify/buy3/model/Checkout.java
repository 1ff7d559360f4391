/*
 * Immutable checkout record that ResponseMapper.toCheckout builds. Every field is public and
 * final. The nested types hold the line items, payment readiness with the offered shipping rates,
 * the chosen rate, the discount, the address and the gift cards. Money is carried as BigDecimal,
 * while formattedTotal and amount stay strings.
 */
package ecommerce.plobalapps.shopify.buy3.model;

import java.math.BigDecimal;
import java.util.List;

/**
 * A storefront checkout as the app shows it.
 */
public final class Checkout {
    public final String id;
    public final String webUrl;
    public final String formattedTotal;
    public final boolean requiresShipping;
    /**
     * The constructor stores the caller's list by reference without copying it, so later changes
     * to that list show through here.
     */
    public final List<CheckoutVariant> lineItems;
    public final CheckoutPaymentSettings paymentSettings;
    /**
     * The chosen rate. The offered rates live in paymentSettings.shippingRates, and both use
     * CheckoutShippingRate.
     */
    public final CheckoutShippingRate shippingRate;
    /**
     * BigDecimal keeps sums of amounts free of binary rounding. For example, 0.1 + 0.2 stays 0.3
     * rather than 0.30000000000000004.
     */
    public final BigDecimal taxAmount;
    public final BigDecimal subtotalPrice;
    public final BigDecimal totalPrice;
    public final boolean taxIncluded;
    public final String amount;
    public final CheckoutDiscount discount;
    public final CheckoutAddress shippingAddress;
    /**
     * Gift cards reuse CheckoutLineItem, which carries lastCharacters, balance and amount for each
     * card.
     */
    public final List<CheckoutLineItem> giftCards;

    /**
     * Arguments are assigned with no checks, so nulls and empty lists pass through unchanged.
     */
    public Checkout(String id, String webUrl, String formattedTotal, boolean requiresShipping,
                    List<CheckoutVariant> lineItems, CheckoutPaymentSettings paymentSettings,
                    CheckoutShippingRate shippingRate, BigDecimal taxAmount, BigDecimal subtotalPrice,
                    BigDecimal totalPrice, boolean taxIncluded, String amount, CheckoutDiscount discount,
                    CheckoutAddress shippingAddress, List<CheckoutLineItem> giftCards) {
        this.id = id;
        this.webUrl = webUrl;
        this.formattedTotal = formattedTotal;
        this.requiresShipping = requiresShipping;
        this.lineItems = lineItems;
        this.paymentSettings = paymentSettings;
        this.shippingRate = shippingRate;
        this.taxAmount = taxAmount;
        this.subtotalPrice = subtotalPrice;
        this.totalPrice = totalPrice;
        this.taxIncluded = taxIncluded;
        this.amount = amount;
        this.discount = discount;
        this.shippingAddress = shippingAddress;
        this.giftCards = giftCards;
    }

    public static final class CheckoutVariant {
        public final String variantId;
        public final String title;
        public final int quantity;
        public final BigDecimal price;

        public CheckoutVariant(String variantId, String title, int quantity, BigDecimal price) {
            this.variantId = variantId;
            this.title = title;
            this.quantity = quantity;
            this.price = price;
        }
    }

    /**
     * Groups the readiness flag with the list of shipping rates offered.
     */
    public static final class CheckoutPaymentSettings {
        public final boolean ready;
        public final List<CheckoutShippingRate> shippingRates;

        public CheckoutPaymentSettings(boolean ready, List<CheckoutShippingRate> shippingRates) {
            this.ready = ready;
            this.shippingRates = shippingRates;
        }
    }

    public static final class CheckoutShippingRate {
        public final String id;
        public final BigDecimal price;
        public final String title;

        public CheckoutShippingRate(String id, BigDecimal price, String title) {
            this.id = id;
            this.price = price;
            this.title = title;
        }
    }

    /**
     * value is typed as Object, so callers must check its runtime type before using it as a number
     * or a string.
     */
    public static final class CheckoutDiscount {
        public final String code;
        public final Object value;

        public CheckoutDiscount(String code, Object value) {
            this.code = code;
            this.value = value;
        }
    }

    /**
     * All twelve address fields are strings declared in one statement. Each one is assigned from
     * the constructor argument of the same name.
     */
    public static final class CheckoutAddress {
        public final String id, address1, address2, phone, company, firstName, lastName, zip, country, city,
                province, countryCode;

        public CheckoutAddress(String id, String address1, String address2, String phone, String company,
                               String firstName, String lastName, String zip, String country, String city,
                               String province, String countryCode) {
            this.id = id;
            this.address1 = address1;
            this.address2 = address2;
            this.phone = phone;
            this.company = company;
            this.firstName = firstName;
            this.lastName = lastName;
            this.zip = zip;
            this.country = country;
            this.city = city;
            this.province = province;
            this.countryCode = countryCode;
        }
    }

    /**
     * Holds one entry of Checkout.giftCards; both money fields are BigDecimal.
     */
    public static final class CheckoutLineItem {
        public final String id;
        public final String lastCharacters;
        public final BigDecimal balance;
        public final BigDecimal amount;

        public CheckoutLineItem(String id, String lastCharacters, BigDecimal balance, BigDecimal amount) {
            this.id = id;
            this.lastCharacters = lastCharacters;
            this.balance = balance;
            this.amount = amount;
        }
    }
}
