/*
 * Sends one request keyed by an email and turns the outcome into a ResultCallback<String> call
 * through a lambda registered with the scheduler's handler. data.n() is read only to look for user
 * errors. A non-null, non-empty data.n().a() list sends its first message to onError. A missing
 * n(), a null list or an empty list all count as success. Errors in the response's c() list and
 * non-b_2 results also go to onError, so the callback sees either an empty string or an error.
 */
package ecommerce.plobalapps.shopify.buy3.query;

import a.h_2;

import com.belnorex.client.i;
import com.belnorex.client.p;
import com.belnorex.client.s;
import com.e.b.a.c_2;

import ecommerce.plobalapps.shopify.buy3.util.CallbackExecutor;

import java.util.List;

/**
 * Sends a request keyed by email and reports only whether user errors came back.
 */
public final class CustomerRecoveryRequest {
    private final CallbackExecutor scheduler;
    private final i client;


    public CustomerRecoveryRequest(CallbackExecutor scheduler, i client) {
        this.scheduler = scheduler;
        this.client = client;
    }

/**
 * Nothing is stored on the instance, so overlapping calls share only scheduler and client.
 */
public ecommerce.plobalapps.shopify.buy3.callback.Callbacks.Cancelable recoverCustomer(String email,  final ecommerce.plobalapps.shopify.buy3.callback.Callbacks.ResultCallback<String> resultCallback) {
    // email is the only value taken from the caller.
    p graphCall = client.a(s.a((s.ga) mutation -> mutation.a(email,(s.dy) payload -> payload.a(error ->error.a().b()))));
    graphCall.a(scheduler.getHandler(), result -> {
                if (result instanceof com.belnorex.client.h.b_2) {
                    if (!((com.belnorex.client.h.b_2) result).a().a()) {
                        // The b() value is cast to s.fy, the same type that CustomerCreator and
                        // the address requests read.
                        s.fy data = (s.fy) ((com.belnorex.client.h.b_2) result).a().b();
                        // Report the first user error if there is one, otherwise succeed with an empty string
                        if (data.n() != null && data.n().a() != null && data.n().a().size() != 0) {
                            List<s.ec> errors =   data.n().a();
                            if(errors != null && errors.size()>0)
                                resultCallback.onError(new Throwable(errors.get(0).a()));
                            else
                                resultCallback.onError(null);
                        }else {
                            // Success always delivers "". No text from the response reaches the
                            // callback.
                            resultCallback.onResponse("");
                        }
                    } else {
                        // Only the first error message is passed on.
                        List<c_2> errors = ((com.belnorex.client.h.b_2) result).a().c();
                        if (errors != null && errors.size() > 0) {
                            resultCallback.onError(new Throwable(errors.get(0).a()));
                        } else
                            resultCallback.onError(null);
                    }
                } else {
                    // Any result that is not a b_2 is cast to a_2 without a check.
                    resultCallback.onError(((com.belnorex.client.h.a_2) result).a());
                }

                // h_2.a is returned whichever branch ran.
                return h_2.a;
            });

    // The wrapper is returned without waiting for the result.
    return CustomerRecoveryRequestCall.wrap(graphCall);
}
}
