/*
 * CustomerFields uses this for both the address list and the default address, so both carry the
 * same fields.
 */
package ecommerce.plobalapps.shopify.buy3.fragment;

import com.belnorex.client.s;

/**
 * Selects every field of a mailing address.
 */
public class MailingAddressFields implements s.MailingAddressDef {

    @Override
    public void a(s.MailingAddressQuery address) {
        address.a();
    }
}
