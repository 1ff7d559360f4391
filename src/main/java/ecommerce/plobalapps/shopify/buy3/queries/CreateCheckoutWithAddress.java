/*
 * Calls super first so the base selection is kept, then adds i() on the same checkout query.
 */
package ecommerce.plobalapps.shopify.buy3.queries;

import com.belnorex.client.s;

/**
 * The CreateCheckoutBasic selection plus the checkout's shipping address.
 */
public class CreateCheckoutWithAddress extends CreateCheckoutBasic {

    @Override
    public void a(s.CheckoutQuery checkout) {
        super.a(checkout);
        checkout.i();
    }
}
