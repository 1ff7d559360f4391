/*
 * Immutable customer record. The outer class is not Serializable, but CustomerOrder and
 * OrderLineItem are. An order and its items can therefore be serialized on their own, without the
 * customer that holds them.
 */
package ecommerce.plobalapps.shopify.buy3.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import privaza.android.baselib.model.AddressModel;

/**
 * A storefront customer as the app keeps it (stored as JSON between runs).
 */
public final class Customer {
    public final String id;
    /**
     * The token and its expiry travel together. expiresAt is a java.util.Date, so comparing it
     * with new Date() tells whether the token has expired.
     */
    public final CustomerAccessToken accessToken;
    public final String firstName;
    public final String lastName;
    public final String email;
    /**
     * Uses the base library's AddressModel rather than Checkout's CheckoutAddress, so customer and
     * checkout addresses are separate types.
     */
    public final AddressModel defaultAddress;
    public final CustomerAddresses addressBook;
    public final List<CustomerOrder> orders;

    public Customer(String id, CustomerAccessToken accessToken, String firstName, String lastName, String email,
                    AddressModel defaultAddress, CustomerAddresses addressBook, List<CustomerOrder> orders) {
        this.id = id;
        this.accessToken = accessToken;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.defaultAddress = defaultAddress;
        this.addressBook = addressBook;
        this.orders = orders;
    }

    public static final class CustomerAccessToken {
        public final String accessToken;
        public final Date expiresAt;

        public CustomerAccessToken(String accessToken, Date expiresAt) {
            this.accessToken = accessToken;
            this.expiresAt = expiresAt;
        }
    }

    public static final class CustomerAddresses {
        public final List<AddressModel> addresses;

        public CustomerAddresses(List<AddressModel> addresses) {
            this.addresses = addresses;
        }
    }

    /**
     * No serialVersionUID is declared, so the JVM computes one from the class structure. Changing
     * the fields changes that value, and orders serialized earlier then fail to deserialize.
     */
    public static final class CustomerOrder implements Serializable {
        public final String name;
        public final String id;
        public final Date processedAt;
        public final String customerUrl;
        public final BigDecimal totalPrice;
        public final List<OrderLineItem> lineItems;

        public CustomerOrder(String name, String id, Date processedAt, String customerUrl, BigDecimal totalPrice,
                             List<OrderLineItem> lineItems) {
            this.name = name;
            this.id = id;
            this.processedAt = processedAt;
            this.customerUrl = customerUrl;
            this.totalPrice = totalPrice;
            this.lineItems = lineItems;
        }

        /**
         * Must stay Serializable because CustomerOrder's lineItems list is written along with the
         * order. A non-serializable element would make writing the order throw
         * NotSerializableException.
         */
        public static final class OrderLineItem implements Serializable {
            public final String variantId;
            public final String title;
            public final int quantity;
            public final BigDecimal price;
            public final String variantTitle;

            public OrderLineItem(String variantId, String title, int quantity, BigDecimal price, String variantTitle) {
                this.variantId = variantId;
                this.title = title;
                this.quantity = quantity;
                this.price = price;
                this.variantTitle = variantTitle;
            }
        }
    }
}
