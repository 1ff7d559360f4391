// Stand-in for the GraphQL support library's error: one entry of a response's "errors" list.
package com.belnorex.graphql.core;

public class GraphQLError {
    private final String message;

    public GraphQLError(String message) {
        this.message = message;
    }

    public String message() {
        return message;
    }
}
