package standin;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the reviews service at /reviews: GET pages a product's reviews (stubs/data/reviews.json
 * and those submitted since, newest first) with their count and average; POST stores a review and
 * answers the shop's access token.
 */
class ReviewsApi {

    private static final String[] REQUIRED = {"domain", "sku", "email", "display_name", "review_content", "review_title", "review_score"};

    private final Path data;
    private final List<JSONObject> submitted = new ArrayList<>();
    private final Map<String, String> tokens = new HashMap<>();

    ReviewsApi(Path data) {
        this.data = data;
    }

    synchronized void handle(HttpExchange exchange) throws Exception {
        String shop = exchange.getRequestHeaders().getFirst("x-plobal-shop-url");
        if (shop == null || shop.isEmpty()) {
            StandInServer.send(exchange, 400, new JSONObject().put("error", "x-plobal-shop-url is required").toString());
        } else if (exchange.getRequestMethod().equals("POST")) {
            submit(exchange, shop);
        } else {
            page(exchange);
        }
    }

    private void submit(HttpExchange exchange, String shop) throws Exception {
        JSONObject body = new JSONObject(new String(StandInServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        for (String key : REQUIRED) {
            if (body.optString(key).isEmpty()) {
                StandInServer.send(exchange, 422, new JSONObject().put("error", key + " is required").toString());
                return;
            }
        }
        submitted.add(0, new JSONObject().put("id", "r" + UUID.randomUUID()).put("product_id", body.getString("sku"))
                .put("score", body.getInt("review_score")).put("votes_up", 0).put("votes_down", 0)
                .put("title", body.getString("review_title")).put("content", body.getString("review_content"))
                .put("created_at", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()))
                .put("display_name", body.getString("display_name")));
        tokens.putIfAbsent(shop, UUID.randomUUID().toString());
        StandInServer.send(exchange, 200, new JSONObject().put("access_token", tokens.get(shop)).toString());
    }

    private void page(HttpExchange exchange) throws Exception {
        Map<String, String> query = StandInServer.query(exchange);
        List<JSONObject> all = new ArrayList<>(submitted);
        JSONArray stored = new JSONObject(StandInServer.read(data.resolve("reviews.json"))).getJSONArray("reviews");
        for (int i = stored.length() - 1; i >= 0; i--) {
            all.add(stored.getJSONObject(i));
        }
        all.removeIf(review -> !review.optString("product_id").equals(query.get("product_id")));
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        int perPage = Integer.parseInt(query.getOrDefault("per_page", "10"));
        JSONArray reviews = new JSONArray();
        int scores = 0;
        for (int i = 0; i < all.size(); i++) {
            JSONObject review = all.get(i);
            scores += review.getInt("score");
            if (i >= (page - 1) * perPage && i < page * perPage) {
                JSONObject copy = new JSONObject(review.toString());
                reviews.put(copy.put("user", new JSONObject().put("display_name", copy.remove("display_name"))));
            }
        }
        JSONObject bottomline = new JSONObject().put("total_review", all.size()).put("average_score", all.isEmpty() ? 0 : (double) scores / all.size());
        StandInServer.send(exchange, 200, new JSONObject().put("response", new JSONObject().put("reviews", reviews).put("bottomline", bottomline)).toString());
    }
}
