/*
 * Requests are served one at a time under this instance's lock, so profiles and events grow in
 * arrival order and are never cleared, and tracking.json is reread for its tokens on every
 * request.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the tracking service under /tracking/api/: identify and track take the base64 JSON
 * in "data" and answer 1 when it carries a known token (and, for track, an event), else 0.
 * Identified profiles and tracked events are kept in memory; GET received lists them.
 */
class TrackingApi {

    private final Path data;
    final List<JSONObject> profiles = new ArrayList<>();
    final List<JSONObject> events = new ArrayList<>();

    TrackingApi(Path data) {
        this.data = data;
    }

    synchronized void handle(HttpExchange exchange) throws Exception {
        String name = exchange.getRequestURI().getPath().substring("/tracking/api/".length());
        if (name.equals("received")) {
            StandInServer.send(exchange, 200, new JSONObject().put("profiles", new JSONArray(profiles)).put("events", new JSONArray(events)).toString());
            return;
        }
        JSONObject payload;
        try {
            payload = new JSONObject(new String(Base64.getDecoder().decode(StandInServer.query(exchange).getOrDefault("data", "")), StandardCharsets.UTF_8));
        } catch (Exception notBase64Json) {
            StandInServer.send(exchange, 200, "0");
            return;
        }
        boolean known = StandInServer.list(new JSONObject(StandInServer.read(data.resolve("tracking.json"))).getJSONArray("tokens")).contains(payload.optString("token"));
        if (known && name.equals("identify")) {
            profiles.add(payload);
        } else if (known && name.equals("track") && payload.has("event")) {
            events.add(payload);
        } else {
            StandInServer.send(exchange, known ? 404 : 200, "0");
            return;
        }
        StandInServer.send(exchange, 200, "1");
    }
}
