/*
 * Fetches a customer for a Customer.CustomerAccessToken and turns a non-null result into a
 * Customer via ResponseMapper.toCustomerWithToken, using the stored Context and the same token
 * object. fetchCustomer builds the request from the token's accessToken string, registers the
 * result lambda with the scheduler's handler, and returns the call wrapped as a Cancelable. Each
 * result ends in exactly one callback. That is either the mapped Customer, an empty-message
 * Throwable when no customer comes back, the first error message from the response's c() list, or
 * null.
 */
package ecommerce.plobalapps.shopify.buy3.query;

import a.h_2;

import android.content.Context;

import com.belnorex.client.i;
import com.belnorex.client.q;
import com.belnorex.client.s;
import com.e.b.a.c_2;

import ecommerce.plobalapps.shopify.buy3.fragment.CustomerFields;
import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.buy3.util.CallbackExecutor;
import ecommerce.plobalapps.shopify.buy3.util.ResponseMapper;

import java.util.List;

/**
 * Requests a customer by access token and maps it with that token and context.
 */
public final class CustomerLookupQuery {
    private Customer.CustomerAccessToken customerAccessToken;
    private final CallbackExecutor scheduler;
    private final i client;
    /**
     * Set once in the constructor and given to the mapper on every successful fetch.
     */
    private Context context;


    public CustomerLookupQuery(Context context, CallbackExecutor scheduler, i client) {
        this.scheduler = scheduler;
        this.client = client;
        this.context = context;
    }
    public ecommerce.plobalapps.shopify.buy3.callback.Callbacks.Cancelable fetchCustomer(Customer.CustomerAccessToken customerAccessToken,
                                                  final ecommerce.plobalapps.shopify.buy3.callback.Callbacks.ResultCallback<Customer> resultCallback) {
        // The callback maps with this call's argument, so a second fetch before the first completes
        // does not change the token of the earlier result.
        this.customerAccessToken = customerAccessToken;
        // Only the accessToken field of the argument is sent. The rest of the token object is used
        // only in the mapping step.
        q graphCall = client.a(s.a((s.it) root -> root.a(customerAccessToken.accessToken, new CustomerFields())));
        graphCall.a(scheduler.getHandler(), result -> {
                    if (result instanceof com.belnorex.client.h.b_2) {
                        if(!((com.belnorex.client.h.b_2) result).a().a()){
                            // The customer is the b() of the response after it is cast to s.ir,
                            // the same shape that the created-token and orders queries read.
                            s.cs customer = ((s.ir)((com.belnorex.client.h.b_2) result).a().b()).b();
                            if(customer != null) {
                                // The caller's token object, not anything from the response, is
                                // given to the mapper along with the customer and the context.
                                resultCallback.onResponse(ResponseMapper.toCustomerWithToken(context, customerAccessToken, customer));
                            }  else {
                                // A null customer gives a Throwable with an empty message rather
                                // than null.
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
                    } else{
                        // Any result that is not a b_2 is cast to a_2 without a check.
                        resultCallback.onError(((com.belnorex.client.h.a_2) result).a());
                    }
                    return h_2.a;
                });

        // The wrapper is returned at once, and the result comes later through resultCallback.
        return CustomerLookupQueryCall.wrap(graphCall);
    }

}
