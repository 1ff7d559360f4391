// Stand-in for the storefront SDK's mutation call; the answer reaches the callback on the given handler.
package com.belnorex.client;

public final class p extends GraphCall {
    p(GraphClient client, String document) {
        super(client, document, s.fy::new);
    }
}
