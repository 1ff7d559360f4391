/*
 * Requests data for the customer behind an access token and hands
 * ResponseMapper.toOrders(customer.g()) to a ResultCallback as a List<Customer.CustomerOrder>. The
 * request sends the token's accessToken string and selects OrderFields, with 250 given to
 * orders.a. The result lambda, registered with the scheduler's handler, reads only the response.
 * It needs no Context and builds no Customer object. Failures end in onError with the first error
 * message, an empty message, or null.
 */
package ecommerce.plobalapps.shopify.buy3.query;

import a.h_2;

import com.belnorex.client.i;
import com.belnorex.client.q;
import com.belnorex.client.s;
import com.e.b.a.c_2;

import ecommerce.plobalapps.shopify.buy3.fragment.OrderFields;
import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.buy3.util.CallbackExecutor;
import ecommerce.plobalapps.shopify.buy3.util.ResponseMapper;

import java.util.List;

/**
 * Requests a customer by access token and maps its g() list to orders through
 * ResponseMapper.toOrders.
 */
public final class CustomerOrdersQuery {
    private Customer.CustomerAccessToken customerAccessToken;
    private final CallbackExecutor scheduler;
    private final i client;

    public CustomerOrdersQuery(CallbackExecutor scheduler, i client) {
        this.scheduler = scheduler;
        this.client = client;
    }
    public ecommerce.plobalapps.shopify.buy3.callback.Callbacks.Cancelable fetchOrders(Customer.CustomerAccessToken customerAccessToken,
                                                  final ecommerce.plobalapps.shopify.buy3.callback.Callbacks.ResultCallback<List<Customer.CustomerOrder>> resultCallback) {
        this.customerAccessToken = customerAccessToken;
        // customerAccessToken must be non-null, since its accessToken is read here. The fixed
        // value 250 is passed to orders.a.
        q graphCall = client.a(s.a((s.it) root -> root.a(customerAccessToken.accessToken, (s.dv) customer -> customer.a(orders -> orders.a(250), new OrderFields()))));
        graphCall.a(scheduler.getHandler(), result -> {
                    if (result instanceof com.belnorex.client.h.b_2) {
                        if(!((com.belnorex.client.h.b_2) result).a().a()){
                            // The b() of the response is cast to s.ir, and its b() gives the
                            // customer whose g() holds the list to map.
                            s.cs customer = ((s.ir)((com.belnorex.client.h.b_2) result).a().b()).b();
                            // A null customer gives a Throwable with an empty message, not null as
                            // in the other failure paths.
                            if(customer != null) {
                                // Only customer.g() reaches the mapper, and the rest of the
                                // customer data in the response is not passed on.
                                resultCallback.onResponse(ResponseMapper.toOrders(customer.g()));
                            }  else {
                                resultCallback.onError(new Throwable(""));
                            }
                        }else {
                            // Only the first error message is passed on.
                            List<c_2> errors = ((com.belnorex.client.h.b_2) result).a().c();
                            if(errors!=null && errors.size()>0){
                                resultCallback.onError(new Throwable(errors.get(0).a()));
                            }else
                                resultCallback.onError(null);
                        }
                    }else{
                        // Any result that is not a b_2 is cast to a_2 without a check.
                        resultCallback.onError(((com.belnorex.client.h.a_2) result).a());
                    }
                    return h_2.a;
                });

        // Returned without waiting for the orders to arrive.
        return CustomerOrdersQueryCall.wrap(graphCall);
    }

}
