/*
 * Sends one request built from an s.do_ input with CustomerFields selected, and reports the
 * outcome to a ResultCallback through a lambda registered with the scheduler's handler. Success
 * means a non-null data.m().a(), which is passed on as an s.cs. Any other outcome becomes onError
 * with the first error message found in data.m().b() or in the response's c() list, or with null.
 * The call is wrapped as a Cancelable and returned without waiting.
 */
package ecommerce.plobalapps.shopify.buy3.query;

import a.h_2;

import com.belnorex.client.i;
import com.belnorex.client.p;
import com.belnorex.client.s;
import com.e.b.a.c_2;

import ecommerce.plobalapps.shopify.buy3.fragment.CustomerFields;
import ecommerce.plobalapps.shopify.buy3.util.CallbackExecutor;

import java.util.List;

/**
 * Sends the s.do_ customer input and hands data.m().a() to the callback unchanged. It keeps no per-call
 * fields, so overlapping fetches share no state.
 */
public final class CustomerCreator {
    private final CallbackExecutor scheduler;
    private final i client;



    public CustomerCreator(CallbackExecutor scheduler, i client) {
        this.scheduler = scheduler;
        this.client = client;
    }
    /**
     * input is captured by the mutation lambda and is the only value sent from the caller.
     * resultCallback is reached only from the result lambda.
     */
    public ecommerce.plobalapps.shopify.buy3.callback.Callbacks.Cancelable createCustomer(s.do_ input, final ecommerce.plobalapps.shopify.buy3.callback.Callbacks.ResultCallback<s.cs> resultCallback) {
        // The error selector here reads error.a().b(), while the address requests read
        // error.b().a().
        p graphCall = client.a(s.a((s.ga) mutation -> mutation.a(input,payload -> payload.a(new CustomerFields()).a((s.ee) error->error.a().b()))));
        graphCall.a(scheduler.getHandler(), result -> {
                    if (result instanceof com.belnorex.client.h.b_2) {
                        if(!((com.belnorex.client.h.b_2) result).a().a()){
                            // Cast to s.fy so its m() payload can be read. The same type carries
                            // the j(), k(), l() and n() payloads used by the other requests.
                            s.fy data = (s.fy)((com.belnorex.client.h.b_2) result).a().b();
                            // A null payload goes to the error list. A null or empty list gives
                            // onError(null).
                            if(data.m().a() !=null){
                                resultCallback.onResponse(data.m().a());
                            }else {
                                List<s.ec> errors =   data.m().b();
                                if(errors != null && errors.size()>0)
                                    resultCallback.onError(new Throwable(errors.get(0).a()));
                                else
                                    resultCallback.onError(null);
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

        // Returned without waiting, so any result arrives through resultCallback.
        return CustomerCreatorCall.wrap(graphCall);
    }
}
