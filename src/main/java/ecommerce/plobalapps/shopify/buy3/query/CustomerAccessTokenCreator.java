/*
 * Requests a customer access token. createAccessToken builds one mutation from the credentials,
 * calling a() and b() on both the token selection and the user-error selection. It hands the call
 * the dispatcher's handler with a result lambda and returns the call wrapped in
 * CancelableAccessTokenCreation. The lambda sorts the outcome into onResponse with the token
 * object, or into onError with a Throwable or null.
 */
package ecommerce.plobalapps.shopify.buy3.query;

import a.h_2;

import com.belnorex.client.h;
import com.belnorex.client.i;
import com.belnorex.client.p;
import com.belnorex.client.s;
import com.e.b.a.c_2;

import ecommerce.plobalapps.shopify.buy3.callback.Callbacks.Cancelable;
import ecommerce.plobalapps.shopify.buy3.callback.Callbacks.ResultCallback;
import ecommerce.plobalapps.shopify.buy3.util.CallbackExecutor;

import java.util.List;

/**
 * Sends one mutation for the given credentials and passes data.h().a() to the caller unmapped.
 */
public final class CustomerAccessTokenCreator {


    /**
     * The handler is obtained through handler() here, while CreditCardCheckoutCompleter uses
     * getHandler() on the same CallbackExecutor type.
     */
    private final CallbackExecutor dispatcher;
    private final i client;

    public CustomerAccessTokenCreator(CallbackExecutor dispatcher
                             , i client
    ) {
        this.dispatcher = dispatcher;
        this.client = client;
    }

    public Cancelable createAccessToken(s.cu credentials, ResultCallback<s.ct> resultCallback) {
        final p call = client.a(s.a((s.ga) mutation -> mutation
                .a(credentials,
                        payload -> payload
                                .a((s.da) accessToken -> accessToken
                                        .a().b()
                                )
                                .a((s.ee) userErrors -> userErrors
                                        .a().b()
                                )
                )
                )
        );

        // The result lambda is passed together with the dispatcher's handler before the call is
        // wrapped.
        call.a(dispatcher.handler(),
                result -> {
                    if (result instanceof h.b_2) {
                        // A false a() leads to the data checks, and a true a() leads to the c()
                        // error list in the else branch.
                        if (!((h.b_2) result).a().a()) {
                            s.fy data = (s.fy) ((h.b_2) result).a().b();
                            // A non-null result wins even if user errors are also present.
                            // Otherwise the first user error's message, or null, goes to onError.
                            if(data.h()!=null && data.h().a()!=null)
                                resultCallback.onResponse(data.h().a());
                            else if(data.h()!=null){
                                // Reached when data.h() exists but its a() is null. For example,
                                // errors [E1, E2] report only E1's message.
                                List<s.ec> errorList = data.h().b();
                                if (errorList != null && errorList.size() > 0) {
                                    resultCallback.onError(new Throwable(errorList.get(0).a()));
                                } else {
                                    resultCallback.onError(null);

                                }
                            }else
                                resultCallback.onError(null);
                        } else {
                            // Only the first query-level error message is reported, or null when
                            // the list is empty.
                            List<c_2> errorList = ((h.b_2) result).a().c();
                            if (errorList != null && errorList.size() > 0) {
                                resultCallback.onError(new Throwable(errorList.get(0).a()));
                            } else {
                                resultCallback.onError(null);

                            }
                        }
                    } else {
                        // Any response other than h.b_2 is cast to h.a_2.
                        resultCallback.onError(((h.a_2) result).a());
                    }
                    return h_2.a;
                }
        );


        // The call goes back wrapped as a Cancelable; the result itself reaches the caller only
        // through resultCallback.
        return CancelableAccessTokenCreation.create(call);
    }
}
