/*
 * CustomerAccessTokenCreator passes the call its handler and result lambda first, and only then
 * wraps the call here. The private final field keeps that call for as long as the wrapper lives.
 */
package ecommerce.plobalapps.shopify.buy3.query;

import com.belnorex.client.p;

import ecommerce.plobalapps.shopify.buy3.callback.Callbacks.Cancelable;

/**
 * Holds the call behind the Cancelable from createAccessToken. Instances come only from create.
 */
final class CancelableAccessTokenCreation implements Cancelable {
        private final p call;

        private CancelableAccessTokenCreation(p call) {
            this.call = call;
        }

        static Cancelable create(p call) {
            return new CancelableAccessTokenCreation(call);
        }

}
