// Stand-in for the storefront SDK's call failures: b_2 when the server cannot be reached, c_2 for an
// HTTP error status.
package com.e.a;

public abstract class k extends Exception {
    k(String message, Throwable cause) {
        super(message, cause);
    }

    public static final class b_2 extends k {
        public b_2(String message, Throwable cause) {
            super(message, cause);
        }
    }

    public static final class c_2 extends k {
        public final int code;

        public c_2(String message, int code) {
            super(message, null);
            this.code = code;
        }
    }
}
