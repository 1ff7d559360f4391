/*
 * Same shape as the other call wrappers in this package: a private final p field set once, a
 * private constructor, and a static factory that returns only the Cancelable interface. The
 * concrete type therefore stays inside the package.
 */
package ecommerce.plobalapps.shopify.buy3.query;

import com.belnorex.client.p;

import ecommerce.plobalapps.shopify.buy3.callback.Callbacks.Cancelable;

/**
 * Holds the call behind the Cancelable from completeWithTokenizedPayment. Instances are built only through
 * create.
 */
final class CancelableTokenizedPaymentCompletion implements Cancelable {
        private final p call;

        private CancelableTokenizedPaymentCompletion(p call) {
            this.call = call;
        }

        static Cancelable create(p call) {
            return new CancelableTokenizedPaymentCompletion(call);
        }

}
