/*
 * Wraps the storefront client's callback-style query in an RxJava Single. fetchShop builds a root
 * query that selects the shop through shopQuery and runs it on CallbackExecutor's shared handler.
 * It then turns the callback result into a single onSuccess or onError.
 */
package ecommerce.plobalapps.shopify.buy3.client;

import a.h_2;

import com.belnorex.client.h;
import com.belnorex.client.i;
import com.belnorex.client.s;
import com.e.b.a.c_2;

import ecommerce.plobalapps.shopify.buy3.util.CallbackExecutor;

import io.reactivex.Single;

import java.util.List;

/**
 * Fetches the shop through the storefront client.
 */
public final class ShopClient {

    private final i graphClient;

    public ShopClient(i graphClient) {
        this.graphClient = graphClient;
    }

    /** The shop as selected by shopQuery; GraphQL errors fail with their first message. */
    public Single<s.jc> fetchShop(s.jf shopQuery) {
        // Single.create defers the query, so nothing is sent until subscription, and each
        // subscriber triggers its own request.
        return Single.create(emitter -> graphClient.a(s.a((s.it) root -> root.a(shopQuery)))
                .a(CallbackExecutor.getInstance().getHandler(), result -> {
                    if (result instanceof h.b_2) {
                        h.Response response = ((h.b_2) result).a();
                        if (!response.a()) {
                            // Only g() of the root data is emitted; anything else in the response
                            // is dropped.
                            emitter.onSuccess(((s.ir) response.b()).g());
                        } else {
                            List<c_2> errors = response.c();
                            emitter.onError(new Throwable(errors.get(0).a()));
                        }
                    } else {
                        emitter.onError(((h.a_2) result).a());
                    }
                    return h_2.a;
                }));
    }
}
