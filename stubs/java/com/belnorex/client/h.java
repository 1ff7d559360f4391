// Stand-in for the storefront SDK's call result: b_2 holds the server's answer, a_2 a failure.
package com.belnorex.client;

import com.e.b.a.c_2;

import java.util.List;

public abstract class h {
    h() {
    }

    public static final class a_2 extends h {
        private final Throwable error;

        a_2(Throwable error) {
            this.error = error;
        }

        public Throwable a() {
            return error;
        }
    }

    public static final class b_2 extends h {
        private final Response response;

        b_2(Response response) {
            this.response = response;
        }

        public Response a() {
            return response;
        }
    }

    /** The answer's data (QueryRoot s.ir or Mutation s.fy) and its GraphQL errors. */
    public static final class Response {
        private final Object data;
        private final List<c_2> errors;

        Response(Object data, List<c_2> errors) {
            this.data = data;
            this.errors = errors;
        }

        public boolean a() {
            return !errors.isEmpty();
        }

        public Object b() {
            return data;
        }

        public List<c_2> c() {
            return errors;
        }
    }
}
