package ecommerce.plobalapps.shopify.buy3.query;

import com.belnorex.client.p;

import ecommerce.plobalapps.shopify.buy3.callback.Callbacks;

/**
 * Wraps a {@link p} call in a {@link Callbacks.Cancelable}
 * object.
 */
final class CreditCardCompletionCall implements Callbacks.Cancelable {

    /**
     * Same wrapping as the other call wrappers, but holds a p rather than a q.
     */
    private final p pendingTask;

    private CreditCardCompletionCall(p pendingTask) {
        this.pendingTask = pendingTask;
    }

    static Callbacks.Cancelable wrap(p pendingTask) {
        return new CreditCardCompletionCall(pendingTask);
    }
}
