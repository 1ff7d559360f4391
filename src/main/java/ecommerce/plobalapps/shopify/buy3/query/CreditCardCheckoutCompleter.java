/*
 * Completes a checkout with a credit card payment. completeWithCreditCard builds one mutation that
 * selects the payment's a(), the caller's checkout selection and the user errors. It hands the
 * call the scheduler's handler with a result lambda and returns the call wrapped as a Cancelable.
 * The lambda maps a matching result through ResponseMapper.toCheckout and sends every other
 * outcome to onError.
 */
package ecommerce.plobalapps.shopify.buy3.query;

import a.h_2;

import com.belnorex.client.i;
import com.belnorex.client.p;
import com.belnorex.client.s;
import com.e.b.a.c_2;

import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.util.CallbackExecutor;
import ecommerce.plobalapps.shopify.buy3.util.ResponseMapper;

import java.util.List;

/**
 * Builds one checkout completion request and passes its outcome to resultCallback on the scheduler's handler.
 * Each fetch overwrites idempotencyKey.
 */
public final class CreditCardCheckoutCompleter {
    private String idempotencyKey;
    private final CallbackExecutor scheduler;
    private final i client;


    public CreditCardCheckoutCompleter(CallbackExecutor scheduler, i client) {
        this.scheduler = scheduler;
        this.client = client;
    }
    /**
     * Each result reaches exactly one of onResponse or onError. onError may get null when no
     * message is available.
     */
    public ecommerce.plobalapps.shopify.buy3.callback.Callbacks.Cancelable completeWithCreditCard(com.e.b.a.d checkoutId, String idempotencyKey, s.cp creditCardPayment, s.bu selection, final ecommerce.plobalapps.shopify.buy3.callback.Callbacks.ResultCallback<Checkout> resultCallback) {
        this.idempotencyKey = idempotencyKey;
        // checkoutId is what gets sent. idempotencyKey is only used afterwards, to check the value
        // that comes back.
        p graphCall = client.a(s.a((s.ga) mutation -> mutation.a(checkoutId, creditCardPayment, payload -> payload.a((s.hg) payment -> payment.a()).a(selection).a((s.cc) error -> error.a().b()))));
        // The handler and result lambda are handed to the call before the call is wrapped and
        // returned.
        graphCall.a(scheduler.getHandler(), result -> {
            if (result instanceof com.belnorex.client.h.b_2) {
                // Two levels of failure are told apart here. A false a() leads into the payload
                // checks, and a true a() leads to the response's c() error list.
                if (!((com.belnorex.client.h.b_2) result).a().a()) {
                    s.fy data = (s.fy) ((com.belnorex.client.h.b_2) result).a().b();
                    // The result is only accepted when the returned id matches the requested one
                    if (data.a() != null && data.a().c() != null && data.a().c().a().equals(idempotencyKey)) {
                        // For example, with key k1 passed in, a returned c().a() of k1 maps the
                        // checkout. A returned k2, or a null c(), falls through to the branch
                        // below.
                        resultCallback.onResponse(ResponseMapper.toCheckout(data.a().a()));
                    } else if(data.a() != null){
                        // Reached when data.a() exists but the id check failed or c() was null.
                        // The first listed error is reported, or null if the list is empty.
                        List<s.ca> errors = data.a().b();
                        if(errors != null && errors.size()>0)
                        resultCallback.onError(new Throwable(errors.get(0).a()));
                        else
                            resultCallback.onError(null);
                        }
                    else {
                        // Reached only when data.a() is null, so there is nothing to report.
                        resultCallback.onError(null);
                    }
                } else {
                    // Only the first error message is passed on; any others are dropped.
                    List<c_2> errors = ((com.belnorex.client.h.b_2) result).a().c();
                    // A null or empty list also ends in onError(null), so every branch calls the
                    // callback once.
                    if(errors!=null && errors.size()>0){
                        resultCallback.onError(new Throwable(errors.get(0).a()));
                    }else
                        resultCallback.onError(null);
                }
            } else {
                // Any result that is not a b_2 is cast to a_2 here without a check.
                resultCallback.onError(((com.belnorex.client.h.a_2) result).a());
            }
            return h_2.a;
        });

        // The wrapper is returned whatever the outcome; results arrive only through
        // resultCallback.
        return CreditCardCompletionCall.wrap(graphCall);
    }
}
