/*
 * Makes a single b() call on the checkout query, a far smaller selection than CreateCheckoutBasic.
 */
package ecommerce.plobalapps.shopify.buy3.queries;

import com.belnorex.client.s;

/**
 * Selects only a checkout's available shipping rates.
 */
public class ShippingRatesQuery extends s.bu {

    @Override
    public void a(s.CheckoutQuery checkout) {
        checkout.b();
    }
}
