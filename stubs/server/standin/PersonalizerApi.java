package standin;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the personalisation service under /personalizer/: product lists per type from
 * stubs/data/personalizer.json, context ids handed out by UserAuthentication (401 for an unknown or
 * expired one), Users and ActivityLogs kept in memory (a GET of either lists what it took).
 */
class PersonalizerApi {

    static final long CONTEXT_LIFETIME_MS = 24L * 60 * 60 * 1000;

    private final Path data;
    private final Map<String, Long> contexts = new HashMap<>();
    final List<JSONObject> users = new ArrayList<>();
    final List<JSONObject> activityLogs = new ArrayList<>();

    PersonalizerApi(Path data) {
        this.data = data;
    }

    synchronized void handle(HttpExchange exchange) throws Exception {
        String name = exchange.getRequestURI().getPath().substring("/personalizer/".length());
        JSONObject store = new JSONObject(StandInServer.read(data.resolve("personalizer.json")));
        if (name.equals("UserAuthentication")) {
            authenticate(exchange, store);
            return;
        }
        Long expires = contexts.get(exchange.getRequestHeaders().getFirst("X-Personalizer-Context-ID"));
        if (expires == null || expires < System.currentTimeMillis()) {
            StandInServer.send(exchange, 401, new JSONObject().put("Message", "context id unknown or expired").toString());
            return;
        }
        if (exchange.getRequestMethod().equals("POST")) {
            JSONObject body = body(exchange);
            if (name.equals("Users")) {
                users.add(body);
                StandInServer.send(exchange, 200, body.toString());
            } else if (name.equals("ActivityLogs") && body.has("Event")) {
                activityLogs.add(body);
                StandInServer.send(exchange, 200, "true");
            } else {
                StandInServer.send(exchange, 400, "false");
            }
            return;
        }
        if (name.equals("ActivityLogs") || name.equals("Users")) {
            StandInServer.send(exchange, 200, new JSONArray(name.equals("Users") ? users : activityLogs).toString());
            return;
        }
        if (!store.getJSONObject("lists").has(name)) {
            StandInServer.send(exchange, 404, "");
            return;
        }
        JSONArray items = list(store, name, StandInServer.query(exchange));
        StandInServer.send(exchange, 200, name.equals("Popular") ? new JSONObject().put("Items", items).toString() : items.toString());
    }

    /** A known subscriber with its partner guid gets a new context id, valid for a day. */
    private void authenticate(HttpExchange exchange, JSONObject store) throws Exception {
        JSONObject body = body(exchange);
        String guid = store.getJSONObject("subscribers").optString(body.optString("SubscriberSourceIdentifier"), null);
        if (guid == null || !guid.equals(body.optString("IntegrationPartyGuid"))) {
            StandInServer.send(exchange, 403, new JSONObject().put("Message", "unknown subscriber").toString());
            return;
        }
        String contextId = UUID.randomUUID().toString();
        long expires = System.currentTimeMillis() + CONTEXT_LIFETIME_MS;
        contexts.put(contextId, expires);
        String userId = body.has("UserID") ? body.getString("UserID") : "user-" + UUID.randomUUID();
        StandInServer.send(exchange, 200, new JSONObject().put("ContextID", contextId)
                .put("ContextExpirationTimeStamp", expires).put("UserID", userId).toString());
    }

    /**
     * The type's identifiers (per item for the related types, newest first for NewArrival), with
     * excludedItemIdentifier and collectionIdentifier honoured, topped up from Popular when
     * fallbackToPopular is true, cut at limit, each product reduced to the fields asked for.
     */
    private JSONArray list(JSONObject store, String name, Map<String, String> query) throws Exception {
        JSONArray products = store.getJSONArray("products");
        Map<String, JSONObject> byId = new HashMap<>();
        for (int i = 0; i < products.length(); i++) {
            byId.put(products.getJSONObject(i).getString("Identifier"), products.getJSONObject(i));
        }
        List<Object> ids = new ArrayList<>();
        Object entry = store.getJSONObject("lists").get(name);
        if (entry instanceof JSONObject) {
            JSONArray related = ((JSONObject) entry).optJSONArray(query.getOrDefault("identifiers", ""));
            if (related != null) ids.addAll(StandInServer.list(related));
        } else if (name.equals("NewArrival")) {
            List<JSONObject> sorted = new ArrayList<>(byId.values());
            sorted.sort((a, b) -> b.optString("UpdateDate").compareTo(a.optString("UpdateDate")));
            for (JSONObject product : sorted) ids.add(product.getString("Identifier"));
        } else {
            ids.addAll(StandInServer.list((JSONArray) entry));
        }
        if ("true".equals(query.get("fallbackToPopular"))) {
            for (Object id : StandInServer.list(store.getJSONObject("lists").getJSONArray("Popular"))) {
                if (!ids.contains(id)) ids.add(id);
            }
        }
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : Integer.MAX_VALUE;
        String collection = query.get("collectionIdentifier");
        String[] fields = query.getOrDefault("fields", "Identifier").split(",");
        JSONArray answer = new JSONArray();
        for (Object id : ids) {
            JSONObject product = byId.get(id);
            if (answer.length() == limit || product == null || id.equals(query.get("excludedItemIdentifier"))
                    || collection != null && !StandInServer.list(product.getJSONArray("Collections")).contains(collection)) {
                continue;
            }
            JSONObject item = new JSONObject();
            for (String field : fields) {
                if (product.has(field)) item.put(field, product.get(field));
            }
            answer.put(item);
        }
        return answer;
    }

    private static JSONObject body(HttpExchange exchange) throws Exception {
        String text = new String(StandInServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        return text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
    }
}
