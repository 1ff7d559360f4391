/*
 * Picks one of two requests based on addressId, sends it through client, and turns the one result
 * into a single ResultCallback call carrying an s.fe or an error. Both branches register the same
 * shape of result lambda with the scheduler's handler. They differ only in the request arguments
 * and in whether data.j() or data.l() is read. In each branch a non-null payload a() counts as
 * success. Otherwise the first error message from the payload's b() list or from the response's
 * c() list is reported, or null if neither list has entries.
 */
package ecommerce.plobalapps.shopify.buy3.query;

import a.h_2;

import android.text.TextUtils;

import com.belnorex.client.i;
import com.belnorex.client.p;
import com.belnorex.client.s;
import com.e.b.a.c_2;

import ecommerce.plobalapps.shopify.buy3.fragment.MailingAddressFields;
import ecommerce.plobalapps.shopify.buy3.util.CallbackExecutor;

import java.util.List;

/**
 * Creates or updates a customer address. Whether addressId is empty decides which request is sent
 * and which payload accessor is read.
 */
public final class CustomerAddressSaver {
    private String addressId;
    private final CallbackExecutor scheduler;
    private final i client;

    public CustomerAddressSaver(CallbackExecutor scheduler, i client) {
        this.scheduler = scheduler;
        this.client = client;
    }
    /**
     * TextUtils.isEmpty treats null and "" alike, so both send the request keyed by
     * customerAccessToken alone.
     */
    public ecommerce.plobalapps.shopify.buy3.callback.Callbacks.Cancelable saveAddress(String customerAccessToken, String addressId,
                                               s.fl address, final ecommerce.plobalapps.shopify.buy3.callback.Callbacks.ResultCallback<s.fe> resultCallback) {
        this.addressId = addressId;
        // Assigned in exactly one of the two branches below, so it is always set before the
        // return.
        ecommerce.plobalapps.shopify.buy3.callback.Callbacks.Cancelable call;
        // A blank string such as " " has non-zero length, so it is not empty: it takes the else
        // branch and is sent as an id.
        if(TextUtils.isEmpty(addressId)){
            // This branch reads its payload from data.j(). Keep that accessor in step with the
            // request built here.
            p graphCall = client.a(s.a((s.ga) mutation -> mutation.a(customerAccessToken,address,payload -> payload.a(new MailingAddressFields()).a((s.ee) error ->error.b().a()))));
            // The result lambda reads everything it reports from the response, through data.j(),
            // and not from any field of this object.
            graphCall.a(scheduler.getHandler(), result -> {
                if (result instanceof com.belnorex.client.h.b_2) {
                    if(!((com.belnorex.client.h.b_2) result).a().a()){
                        s.fy data = (s.fy)((com.belnorex.client.h.b_2) result).a().b();
                        // A null payload goes to the error list. A null or empty list gives
                        // onError(null).
                        if(data.j().a() !=null){
                            // onResponse gets the payload's a() object with no mapping.
                            resultCallback.onResponse(data.j().a());
                        }else {
                            List<s.ec> errors =   data.j().b();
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
            // The wrapper type differs by branch, but both return the same Cancelable interface.
            call = AddressCreateCall.wrap(graphCall);
        }else{
            // The address id is sent as well, and the payload is read from data.l() instead of
            // data.j().
            p graphCall = client.a(s.a((s.ga) mutation -> mutation.a(customerAccessToken,new com.e.b.a.d(addressId),address,payload -> payload.a(new MailingAddressFields()).a((s.ee) error -> error.b().a()))));
            // Apart from reading data.l(), this lambda matches the create branch line for line, so
            // any edit to the error handling must be made in both.
            graphCall.a(scheduler.getHandler(), result -> {
                if (result instanceof com.belnorex.client.h.b_2) {
                    if(!((com.belnorex.client.h.b_2) result).a().a()){
                        s.fy data = (s.fy)((com.belnorex.client.h.b_2) result).a().b();
                        // Success requires a non-null data.l().a(). When it is null, the first
                        // entry of data.l().b() is reported instead, or null when that list is
                        // null or empty.
                        if(data.l().a() !=null){
                            resultCallback.onResponse(data.l().a());
                        }else {
                            List<s.ec> errors =   data.l().b();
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
                    // As in the create branch, a non-b_2 result is treated as a_2 and its a() goes
                    // straight to onError.
                    resultCallback.onError(((com.belnorex.client.h.a_2) result).a());
                }
                return h_2.a;
            });
            // Wrapped as AddressUpdateCall, so the caller holds a Cancelable for the update
            // request.
            call = AddressUpdateCall.wrap(graphCall);
        }

         // The method returns without waiting for the result of either request.
         return call;
    }
}
