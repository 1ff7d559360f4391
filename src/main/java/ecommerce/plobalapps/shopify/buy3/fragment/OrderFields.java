/*
 * Selects each order's line items through a nested selection that passes 250 and reaches into each
 * item's variant.
 */
package ecommerce.plobalapps.shopify.buy3.fragment;

import com.belnorex.client.s;

/**
 * Selects a customer's orders with everything ResponseMapper.toOrders reads.
 */
public class OrderFields implements s.OrderConnectionDef {

    @Override
    public void a(s.OrderConnectionQuery orders) {
        orders.a(order -> order.a().b()
                .c(250, item -> item.a().b().c(variant -> variant.c().e().h()))
                .d().e().f());
    }
}
