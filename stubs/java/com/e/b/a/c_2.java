// Stand-in for the storefront SDK's GraphQL error under its short name: the GraphQL support library's
// error, one entry of a response's "errors" list.
package com.e.b.a;

import com.belnorex.graphql.core.GraphQLError;

public final class c_2 extends GraphQLError {

    public c_2(String message) {
        super(message);
    }

    public String a() {
        return message();
    }
}
