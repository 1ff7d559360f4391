package ecommerce.plobalapps.shopify.buy3.fragment;

import com.belnorex.client.s;

/**
 * Selects a customer with everything ResponseMapper.toCustomer reads: addresses, default address,
 * names, email, id and orders.
 */
public class CheckoutFields implements s.dv {

    @Override
    public void a(s.CustomerQuery customer) {
        customer.a(250, new VariantFields()).b(new VariantFields()).c().d().e().f()
                .a(orders -> orders.a(250), new ProductFields());
    }
}
