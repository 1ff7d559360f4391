// Stand-in for the storefront SDK's query call; the answer reaches the callback on the given handler.
package com.belnorex.client;

public final class q extends GraphCall {
    q(GraphClient client, String document) {
        super(client, document, s.ir::new);
    }
}
