// Stand-in for the storefront SDK: one GraphQL call, posted when a callback is given.
package com.belnorex.client;

import android.os.Handler;

import java.util.function.Function;

import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

abstract class GraphCall {
    private final GraphClient client;
    private final String document;
    private final Function<JSONObject, Object> root;

    GraphCall(GraphClient client, String document, Function<JSONObject, Object> root) {
        this.client = client;
        this.document = document;
        this.root = root;
    }

    /** Sends the call; the result is handed to callback on handler's thread. */
    public final void a(Handler handler, Function1<h, a.h_2> callback) {
        client.post(document, root, result -> handler.post(() -> callback.invoke(result)));
    }

    @Override
    public String toString() {
        return document;
    }
}
