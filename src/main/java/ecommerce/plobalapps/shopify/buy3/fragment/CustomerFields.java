/*
 * Passes a fresh MailingAddressFields to both address selections and 250 to the address and order
 * calls. The orders are selected with OrderFields.
 */
package ecommerce.plobalapps.shopify.buy3.fragment;

import com.belnorex.client.s;

/**
 * Selects a customer with everything ResponseMapper.toCustomer reads: addresses, default address,
 * names, email, id and orders.
 */
public class CustomerFields implements s.dv {

    @Override
    public void a(s.CustomerQuery customer) {
        customer.a(250, new MailingAddressFields()).b(new MailingAddressFields()).c().d().e().f()
                .a(orders -> orders.a(250), new OrderFields());
    }
}
