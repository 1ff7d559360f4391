/*
 * Sends a customer token through a graph-client call and turns the reply into a
 * Customer.CustomerAccessToken or an error for a result callback. renewAccessToken builds the
 * call, registers a response lambda on the executor's handler, and returns the same call wrapped
 * as Cancelable. Each branch of the lambda makes exactly one callback call: onResponse with the
 * mapped token, or onError with a first error message, the failure the response carries, or null.
 */
package ecommerce.plobalapps.shopify.buy3.query;

import a.h_2;

import com.belnorex.client.h;
import com.belnorex.client.i;
import com.belnorex.client.p;
import com.belnorex.client.s;
import com.e.b.a.c_2;

import ecommerce.plobalapps.shopify.buy3.callback.Callbacks;
import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.buy3.util.CallbackExecutor;
import ecommerce.plobalapps.shopify.buy3.util.ResponseMapper;

import java.util.List;

public final class CustomerService {

    private final CallbackExecutor executor;
    private final i graphClient;

    public CustomerService(CallbackExecutor executor, i graphClient) {
        this.executor = executor;
        this.graphClient = graphClient;
    }

    public Callbacks.Cancelable renewAccessToken(String token, final Callbacks.ResultCallback<Customer.CustomerAccessToken> callback) {
        p call = graphClient.a(s.a((s.ga) mutation ->
                mutation.a(token, (s.dd) payload -> payload
                        .a((s.da) accessToken -> accessToken.a().b())
                        .a((s.js) userErrors -> userErrors.a().b()))));

        call.a(executor.handler(), queryResponse -> {

            if (queryResponse instanceof h.b_2) {
                // A false a().a() means the payload in b() is read as s.fy; true sends control to
                // the error-list branch below.
                if(!((h.b_2) queryResponse).a().a()) {

                    s.fy response =
                            (s.fy) ((h.b_2) queryResponse).a().b();

                    // A token reaches onResponse only when i() and its a() are both present; i()
                    // present without a token falls through to the user-error check.
                    if (response.i() != null && response.i().a() != null) {
                        s.ct accessToken = response.i().a();
                        callback.onResponse(ResponseMapper.toCustomerAccessToken(accessToken));
                    } else if (response.i() != null) {

                        final List<s.jq> userErrors = response.i().b();

                        // Only the first user error's message is reported; a null or empty list
                        // gives onError(null), so callbacks must accept a null Throwable.
                        if (userErrors != null && userErrors.size() > 0) {
                            callback.onError(new Throwable(userErrors.get(0).a()));
                        } else {
                            callback.onError(null);
                        }
                    }
                    else {
                        callback.onError(null);
                    }
                }
                else {
                    // The same first-message rule applies to the response's c() error list.
                    List<c_2> errors = ((h.b_2) queryResponse).a().c();
                    if(errors != null && errors.size() > 0) {
                        callback.onError(new Throwable(errors.get(0).a()));
                    } else {
                        callback.onError(null);
                    }
                }
            }
            else {
                callback.onError(((h.a_2) queryResponse).a());
            }
            return h_2.a;
        });

        // The wrapper holds the same call the handler was registered on.
        return CancelableCall.wrap(call);
    }
}
