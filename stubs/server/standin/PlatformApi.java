package standin;

import com.sun.net.httpserver.HttpExchange;

import java.nio.file.Path;

import org.json.JSONObject;

/**
 * Stand-in for the app platform's client-details endpoint at POST /api/client_details (headers
 * App-Id and Api-Key): the app's features, menu, theme, store and integration settings from
 * stubs/data/platform.json. The free trial of this app has always ended, so every answer says so.
 */
class PlatformApi {

    private final Path data;

    PlatformApi(Path data) {
        this.data = data;
    }

    void handle(HttpExchange exchange) throws Exception {
        JSONObject platform = new JSONObject(StandInServer.read(data.resolve("platform.json")));
        JSONObject credentials = platform.getJSONObject("credentials");
        if (!"POST".equals(exchange.getRequestMethod())) {
            StandInServer.send(exchange, 405, "");
            return;
        }
        if (!credentials.getString("app_id").equals(exchange.getRequestHeaders().getFirst("App-Id"))
                || !credentials.getString("api_key").equals(exchange.getRequestHeaders().getFirst("Api-Key"))) {
            StandInServer.send(exchange, 401, new JSONObject().put("error", 1).put("message", "unknown app").toString());
            return;
        }
        JSONObject trial = platform.getJSONObject("free_trial");
        JSONObject app = platform.getJSONObject("app");
        app.put("is_free_trial_expired", true);
        StandInServer.send(exchange, 200, new JSONObject().put("error", 0).put("app", app)
                .put("free_trial", trial).toString());
    }
}
