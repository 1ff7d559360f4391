/*
 * Exposes each checkout mutation as an RxJava Single of the checkout. Every public mutation method
 * builds its mutation with the caller's selection widened by withUserErrors. It then hands that
 * mutation to mutate, with a method reference that picks this mutation's payload out of the
 * response data. mutate runs the call on CallbackExecutor's handler and maps the payload to
 * success or to a UserErrorException. fetchShippingRates takes a separate path, through a root
 * node query.
 */
package ecommerce.plobalapps.shopify.buy3.client;

import a.h_2;

import com.belnorex.client.h;
import com.belnorex.client.i;
import com.belnorex.client.s;
import com.e.b.a.c_2;
import com.e.b.a.d;

import ecommerce.plobalapps.shopify.buy3.util.CallbackExecutor;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Sends the checkout mutations and the checkout query through the storefront client.
 */
public final class StorefrontClient {

    private final i graphClient;

    public StorefrontClient(i graphClient) {
        this.graphClient = graphClient;
    }

    /**
     * Each mutation is paired with its own payload accessor: c here, then o, d, f, e and g below.
     * mutate reads the payload only through that accessor, so the accessor must match the mutation
     * built in the lambda.
     */
    public Single<s.v> createCheckout(s.ah input, s.CheckoutPayloadDef query) {
        return mutate(s.a((s.ga) mutation -> mutation.a(input, withUserErrors(query))), s.fy::c);
    }

    /**
     * The id string is wrapped in d before it goes into the mutation, as in every method here that
     * takes an id.
     */
    public Single<s.v> updateCheckout(String checkoutId, s.CheckoutPayloadDef query) {
        return mutate(s.a((s.ga) mutation -> mutation.a(new d(checkoutId), withUserErrors(query))), s.fy::o);
    }

    /** Sets the checkout's note. */
    public Single<s.v> updateCheckoutAttributes(String note, String checkoutId, s.CheckoutPayloadDef query) {
        return mutate(s.a((s.ga) mutation -> mutation.b(new d(checkoutId), note, withUserErrors(query))), s.fy::d);
    }

    public Single<s.v> applyGiftCards(List<String> giftCardCodes, String checkoutId, s.CheckoutPayloadDef query) {
        return mutate(s.a((s.ga) mutation -> mutation.a(giftCardCodes, new d(checkoutId), withUserErrors(query))), s.fy::f);
    }

    public Single<s.v> removeGiftCard(String appliedGiftCardId, String checkoutId, s.CheckoutPayloadDef query) {
        // Two ids are wrapped: the applied gift card's id comes first, then the checkout's.
        return mutate(s.a((s.ga) mutation -> mutation.a(new d(appliedGiftCardId), new d(checkoutId), withUserErrors(query))), s.fy::e);
    }

    /**
     * The shipping rate handle is passed as a plain string, while the checkout id is wrapped in d.
     */
    public Single<s.v> updateShippingLine(String checkoutId, String shippingRateHandle, s.CheckoutPayloadDef query) {
        return mutate(s.a((s.ga) mutation -> mutation.a(new d(checkoutId), shippingRateHandle, withUserErrors(query))), s.fy::g);
    }

    /** The checkout's available shipping rates, read through node(id). Each subscription asks again. */
    public Single<s.n> fetchShippingRates(String checkoutId, s.NodeDef query) {
        // Unlike the mutations, no user errors are selected here. A missing checkout is detected
        // from the node's type instead.
        return Single.create(emitter -> graphClient.a(s.a((s.it) root -> root.a(new d(checkoutId), query)))
                .a(CallbackExecutor.getInstance().getHandler(), result -> {
                    if (result instanceof h.b_2) {
                        h.Response response = ((h.b_2) result).a();
                        if (!response.a()) {
                            s.gb node = ((s.ir) response.b()).c();
                            // The id may name a node that is not a checkout, or no node at all.
                            // Since instanceof is false for null, both cases fail with
                            // UserErrorException rather than a cast error.
                            if (node instanceof s.v) {
                                emitter.onSuccess(((s.v) node).b());
                            } else {
                                emitter.onError(new UserErrorException("Checkout does not exist"));
                            }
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

    /** The caller's payload selection, plus the user errors that mutate reads. */
    private static s.CheckoutPayloadDef withUserErrors(s.CheckoutPayloadDef query) {
        // Runs the caller's selection first and then adds the user-error fields. Callers therefore
        // need not request those fields for mutate to read them through answer.b().
        return payload -> {
            query.a(payload);
            payload.a((s.cc) error -> error.a().b());
        };
    }

    /**
     * The checkout of the mutation's payload; user errors fail with UserErrorException, GraphQL
     * errors with their first message.
     */
    private Single<s.v> mutate(s.MutationQuery mutation, Function<s.fy, s.CheckoutPayload> payload) {
        // Single.create defers the call: nothing is sent until subscription, and each subscriber
        // sends the mutation again.
        return Single.create(emitter -> graphClient.a(mutation)
                .a(CallbackExecutor.getInstance().getHandler(), result -> {
                    if (result instanceof h.b_2) {
                        h.Response response = ((h.b_2) result).a();
                        if (!response.a()) {
                            s.CheckoutPayload answer = payload.apply((s.fy) response.b());
                            // A null user-error list is treated as empty, so the checkout is
                            // emitted.
                            List<s.ca> userErrors = answer.b() != null ? answer.b() : new ArrayList<>();
                            if (userErrors.isEmpty()) {
                                emitter.onSuccess(answer.a());
                            } else {
                                // With several user errors only the first message survives. For
                                // example, errors [A, B] fail with message A.
                                emitter.onError(new UserErrorException(userErrors.get(0).a()));
                            }
                        } else {
                            // The c() errors become a plain Throwable with the first message, so
                            // subscribers can tell them apart from UserErrorException by type.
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
