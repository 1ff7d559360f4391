// Stand-in for the storefront SDK's GraphQL error: one entry of a response's "errors" list.
package com.e.b.a;

public final class c_2 {
    private final String message;

    public c_2(String message) {
        this.message = message;
    }

    public String a() {
        return message;
    }
}
