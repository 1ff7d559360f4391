/*
 * Builds one request from checkoutId, the tokenized payment and the selection, hands it to the i
 * client, and sends the single result to a ResultCallback. The result lambda has three branches.
 * When result is an h.b_2 and result.a().a() is false, the data is checked against the idempotency
 * key and mapped to a Checkout. When result.a().a() is true, the first error message is reported.
 * Any other result is reported as an h.a_2 value. The returned Cancelable wraps the same p call
 * that the callback was registered on, so one call carries the request, the result and any cancel.
 */
package ecommerce.plobalapps.shopify.buy3.query;

import a.h_2;

import com.belnorex.client.h;
import com.belnorex.client.i;
import com.belnorex.client.p;
import com.belnorex.client.s;
import com.e.b.a.c_2;
import com.e.b.a.d;

import ecommerce.plobalapps.shopify.buy3.callback.Callbacks.Cancelable;
import ecommerce.plobalapps.shopify.buy3.callback.Callbacks.ResultCallback;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.util.CallbackExecutor;
import ecommerce.plobalapps.shopify.buy3.util.ResponseMapper;

import java.util.List;

/**
 * Sends one mutation for checkoutId and maps a matching result to a Checkout.
 */
public final class TokenizedPaymentCheckoutCompleter{

    /**
     * Keeps the last idempotencyKey passed to completeWithTokenizedPayment.
     */
    private String idempotencyKey;

    /**
     * Only its handler() is used: it goes to call.a together with the result lambda.
     */
    private final CallbackExecutor dispatcher;
    /**
     * Used only to create the p call for each completion.
     */
    private final i client;

    /**
     * Both values are stored as given, with no null check; they are used on every call to
     * completeWithTokenizedPayment.
     */
    public TokenizedPaymentCheckoutCompleter(CallbackExecutor dispatcher
    , i client
    ) {
        this.dispatcher = dispatcher;
        this.client = client;
    }

    /**
     * idempotencyKey must equal the key carried back in the payload, or the caller gets an error
     * instead of a Checkout.
     */
    public Cancelable completeWithTokenizedPayment(d checkoutId,
                                                  String idempotencyKey,
                                                  s.ji tokenizedPayment,
                                                  s.bu selection,
                                                  ResultCallback<Checkout> resultCallback) {


        // The check inside the result lambda reads the captured parameter, not this field. A later
        // call with another key does not change what an earlier call compares against.
        this.idempotencyKey = idempotencyKey;
        // The nested lambdas choose which payload fields the request asks for. The s.hg and s.cc
        // casts pick the overloads of a, and selection is passed into the payload as it is.
        final p call = client.a(s.a((s.ga) mutation -> mutation
                .a(checkoutId, tokenizedPayment,
                        payload -> payload
                                .a((s.hg) payment -> payment
                                        .a().b()
                                )
                                .a(selection)
                                .a((s.cc) userErrors -> userErrors
                                        .a().b()
                                )
                )
                )
        );

        // The dispatcher's Handler, the main-looper one held by CallbackExecutor, is passed along
        // with the lambda that turns the result into one callback.
        call.a(dispatcher.handler(),
                result -> {
                    if (result instanceof h.b_2) {
                        // Only when result.a().a() is false is result.a().b() read as s.fy data.
                        // Otherwise the else branch reads result.a().c() as a list of c_2.
                        if (!((h.b_2) result).a().a()) {
                            s.fy data = (s.fy) ((h.b_2) result).a().b();
                            // onResponse fires only when data.b().c().a() equals idempotencyKey. A
                            // mismatch or missing value reports the first user error's message, or
                            // null if there is none.
                            if(data.b()!=null && data.b().c() !=null && data.b().c().a().equals(idempotencyKey))
                                resultCallback.onResponse(ResponseMapper.toCheckout(data.b().a()));
                            else if(data.b()!=null){
                                // Only the first user error's text reaches the caller. Any further
                                // entries in the list are dropped.
                                List<s.ca> errorList = data.b().b();
                                if (errorList != null && errorList.size() > 0) {
                                    resultCallback.onError(new Throwable(errorList.get(0).a()));
                                } else {
                                    resultCallback.onError(null);

                                }
                            }else
                                resultCallback.onError(null);
                        } else {
                            // Query-level errors pass only the first message on, or null when the
                            // list is empty.
                            List<c_2> errorList = ((h.b_2) result).a().c();
                            if (errorList != null && errorList.size() > 0) {
                                resultCallback.onError(new Throwable(errorList.get(0).a()));
                            } else {
                                resultCallback.onError(null);

                            }
                        }
                    } else {
                        // Any response other than h.b_2 is cast to h.a_2 and its value reported.
                        resultCallback.onError(((h.a_2) result).a());
                    }
                    // Every branch above makes exactly one onResponse or onError call before the
                    // lambda returns h_2.a.
                    return h_2.a;
                }
        );


        // Created after the callback is registered, so cancelling acts on the call that is already
        // set up.
        return CancelableTokenizedPaymentCompletion.create(call);
    }
}
