/*
 * Sends one request built from customerAccessToken and addressId through client, then turns the
 * single result into exactly one ResultCallback call. The request and its result lambda are both
 * set up inside deleteAddress, and the lambda is registered together with the scheduler's handler.
 * The Cancelable handed back wraps that same call. Success needs a non-empty string from
 * data.k().b(). Every other outcome ends in onError with the first available message, or with
 * null.
 */
package ecommerce.plobalapps.shopify.buy3.query;

import a.h_2;

import android.text.TextUtils;

import com.belnorex.client.i;
import com.belnorex.client.p;
import com.belnorex.client.s;
import com.e.b.a.c_2;

import ecommerce.plobalapps.shopify.buy3.util.CallbackExecutor;

import java.util.List;

/**
 * Deletes the address addressId, sending customerAccessToken along with it.
 */
public final class CustomerAddressDeleter {
    private String addressId;
    private final CallbackExecutor scheduler;
    private final i client;


    public CustomerAddressDeleter(CallbackExecutor scheduler, i client) {
        this.scheduler = scheduler;
        this.client = client;
    }
    public ecommerce.plobalapps.shopify.buy3.callback.Callbacks.Cancelable deleteAddress(String customerAccessToken, String addressId, final ecommerce.plobalapps.shopify.buy3.callback.Callbacks.ResultCallback<String> resultCallback) {
        this.addressId = addressId;
        // addressId is wrapped in com.e.b.a.d before it is sent.
        p graphCall = client.a(s.a((s.ga) mutation -> mutation.a(new com.e.b.a.d(addressId),customerAccessToken, (s.dk) payload -> payload.a().a(error -> error.b().a()))));
        // The handler from scheduler is passed along with the lambda, and resultCallback is
        // reached only from inside this lambda, never directly from deleteAddress.
        graphCall.a(scheduler.getHandler(), result -> {
            if (result instanceof com.belnorex.client.h.b_2) {
                // Two checks decide the outcome: this a().a() flag first, then the contents of
                // data.k().
                if(!((com.belnorex.client.h.b_2) result).a().a()){
                    s.fy data = (s.fy) ((com.belnorex.client.h.b_2) result).a().b();
                    // An empty string is treated the same as a missing one and takes the error
                    // path. So onResponse never gets null or "".
                    if(!TextUtils.isEmpty(data.k().b())){
                        resultCallback.onResponse(data.k().b());
                    }else{
                        List<s.ec> errors = data.k().a();
                        // For example, a list with two entries reports only the first one's a()
                        // text, and a null or empty list reports onError(null).
                        if(errors!=null && errors.size()>0){
                            resultCallback.onError(new Throwable(errors.get(0).a()));
                        }else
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

            } else {
                // Any result that is not a b_2 is cast to a_2 without a check.
                resultCallback.onError(((com.belnorex.client.h.a_2) result).a());
            }
            // h_2.a is returned on every path, after exactly one callback method has run.
            return h_2.a;
        });

        // The wrapper is returned without waiting for a result.
        return CustomerAddressDeleterCall.wrap(graphCall);
    }
}
