/*
 * Passes 250 to e() in the checkout selection. CreateCheckoutWithAddress runs this selection and
 * then adds one more field.
 */
package ecommerce.plobalapps.shopify.buy3.queries;

import com.belnorex.client.s;

/**
 * Selects a checkout with everything ResponseMapper.toCheckout reads, without the shipping address.
 */
public class CreateCheckoutBasic extends s.bu {

    @Override
    public void a(s.CheckoutQuery checkout) {
        checkout.a().b().c().d().e(250).f().g().h().j().k().l().m().n().o();
    }
}
