/*
 * Loads shop_admin.json once, checks the basic-auth header on every path except the app proxy, and
 * maps each known path to a fixed part of that data; unknown paths and unknown proxy functions get
 * an empty 404.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the shop's admin paths and its app proxy (the paths Utility.getURL names), over
 * shop_admin.json: pages, policies, custom and smart collections, countries, and through the
 * proxy (/admin/app_proxy?func=...) the navigation links and the home page banners. Requests must
 * carry the shop's admin key and token as basic auth; unpublished pages and collections are left out.
 */
public class ShopAdmin {

    private final JSONObject shop;

    private ShopAdmin(JSONObject shop) {
        this.shop = shop;
    }

    static ShopAdmin load(Path data) throws java.io.IOException {
        try {
            return new ShopAdmin(new JSONObject(StandInServer.read(data.resolve("shop_admin.json"))));
        } catch (org.json.JSONException e) {
            throw new java.io.IOException("shop_admin.json: " + e.getMessage(), e);
        }
    }

    void admin(HttpExchange exchange) throws Exception {
        JSONObject credentials = shop.getJSONObject("credentials");
        String expected = "Basic " + Base64.getEncoder().encodeToString((credentials.getString("api_key") + ":"
                + credentials.getString("token")).getBytes(StandardCharsets.UTF_8));
        if (!exchange.getRequestURI().getPath().equals("/admin/app_proxy")
                && !expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            StandInServer.send(exchange, 401, new JSONObject().put("errors", "Invalid API key or access token").toString());
            return;
        }
        String path = exchange.getRequestURI().getPath();
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        JSONObject answer = new JSONObject();
        switch (path) {
            case "/admin/pages.json":
                // The real Admin API lists unpublished pages and collections too unless
                // published_status asks otherwise; here they are always dropped, and no query
                // parameter is read on these paths.
                answer.put("pages", published(shop.getJSONArray("pages")));
                break;
            case "/admin/policies.json":
                answer.put("policies", shop.getJSONArray("policies"));
                break;
            case "/admin/custom_collections.json":
                answer.put("custom_collections", published(shop.getJSONArray("custom_collections")));
                break;
            case "/admin/smart_collections.json":
                answer.put("smart_collections", published(shop.getJSONArray("smart_collections")));
                break;
            case "/admin/shop.json":
                answer.put("shop", shop.getJSONObject("shop"));
                break;
            case "/admin/countries.json":
                answer.put("countries", shop.getJSONArray("countries"));
                break;
            case "/admin/app_proxy":
                if (query.startsWith("func=getNavigationLinks")) {
                    answer.put("categories", shop.getJSONArray("navigation"));
                } else if (query.startsWith("func=getHomePageResources")) {
                    answer = shop.getJSONObject("home");
                } else if (query.startsWith("func=getCustomerAccountSetting")) {
                    answer.put("customer_account", shop.getString("customer_account"));
                } else {
                    StandInServer.send(exchange, 404, "");
                    return;
                }
                break;
            default:
                StandInServer.send(exchange, 404, "");
                return;
        }
        StandInServer.send(exchange, 200, answer.toString());
    }

    private static JSONArray published(JSONArray items) throws Exception {
        JSONArray shown = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            if (!items.getJSONObject(i).isNull("published_at")) {
                shown.put(items.getJSONObject(i));
            }
        }
        return shown;
    }
}
