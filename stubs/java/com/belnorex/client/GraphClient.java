// Stand-in for the storefront SDK's GraphClient: posts GraphQL documents to the shop's storefront
// endpoint (scheme from the app setting shop_url_scheme, default https) with the access token, and
// maps the JSON answer onto the response types. Answers always come from the network.
package com.belnorex.client;

import android.content.Context;

import com.e.b.a.c_2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GraphClient extends i {
    public static final Companion Companion = new Companion();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final String endpoint;
    private final String accessToken;
    private final OkHttpClient httpClient;
    private final String failMessage;

    private GraphClient(String endpoint, String accessToken, OkHttpClient httpClient, String failMessage) {
        this.endpoint = endpoint;
        this.accessToken = accessToken;
        this.httpClient = httpClient;
        this.failMessage = failMessage;
    }

    @Override
    public q a(s.is query) {
        return new q(this, query.toString());
    }

    @Override
    public p a(s.MutationQuery mutation) {
        return new p(this, mutation.toString());
    }

    void post(String document, Function<JSONObject, Object> root, Consumer<h> done) {
        String body;
        try {
            body = new JSONObject().put("query", document).toString();
        } catch (Exception e) {
            done.accept(new h.a_2(e));
            return;
        }
        Request request = new Request.Builder().url(endpoint)
                .header("X-Storefront-Access-Token", accessToken)
                .post(RequestBody.create(JSON, body)).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                done.accept(new h.a_2(new com.e.a.k.b_2(failMessage, e)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        done.accept(new h.a_2(new com.e.a.k.c_2(failMessage, r.code())));
                        return;
                    }
                    JSONObject answer = new JSONObject(r.body().string());
                    List<c_2> errors = new ArrayList<>();
                    JSONArray list = answer.optJSONArray("errors");
                    for (int n = 0; list != null && n < list.length(); n++) {
                        errors.add(new c_2(list.getJSONObject(n).optString("message")));
                    }
                    JSONObject data = answer.optJSONObject("data");
                    done.accept(new h.b_2(new h.Response(data == null ? null : root.apply(data), errors)));
                } catch (Exception e) {
                    done.accept(new h.a_2(e));
                }
            }
        });
    }

    private static String setting(Context context, String name, String fallback) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? fallback : context.getString(id);
    }

    public static final class Companion {
        private Companion() {
        }

        public GraphClient build(Context context, String shopDomain, String accessToken, Function1<Builder, Unit> configure) {
            Builder builder = new Builder();
            configure.invoke(builder);
            String scheme = setting(context, "shop_url_scheme", "https");
            return new GraphClient(scheme + "://" + shopDomain + "/api/graphql", accessToken,
                    builder.httpClient != null ? builder.httpClient : new OkHttpClient(),
                    setting(context, "graph_ql_http_fail", "HTTP request failed"));
        }
    }

    public static final class Builder {
        OkHttpClient httpClient;
        CacheConfig.DiskCache cache;

        public void httpClient(OkHttpClient client) {
            httpClient = client;
        }

        public void httpCache(File folder, Function1<CacheConfig.DiskCache, Unit> configure) {
            // The cache set up here is kept but never read by the client, so every answer is
            // fetched from the network, unlike the SDK, whose configured cache can serve answers.
            cache = new CacheConfig.DiskCache(folder, Long.MAX_VALUE);
            configure.invoke(cache);
        }
    }
}
