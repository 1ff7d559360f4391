/*
 * Rereads search.json on every request, answers an empty 403 on a wrong api_key, keeps the items
 * whose lowercased title and tags contain every query word as substrings, then slices
 * items_per_page of them from startIndex.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the search service at /search?api_key=K&q=WORDS&startIndex=N: the items of
 * stubs/data/search.json whose title or tags hold every word of q, one page from startIndex.
 */
class SearchApi {

    private final Path data;

    SearchApi(Path data) {
        this.data = data;
    }

    void handle(HttpExchange exchange) throws Exception {
        Map<String, String> query = StandInServer.query(exchange);
        JSONObject store = new JSONObject(StandInServer.read(data.resolve("search.json")));
        if (!store.getString("api_key").equals(query.get("api_key"))) {
            StandInServer.send(exchange, 403, "");
            return;
        }
        String[] words = query.getOrDefault("q", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
        JSONArray found = new JSONArray();
        JSONArray items = store.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            String text = (item.getString("title") + " " + item.getString("tags")).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String word : words) all &= text.contains(word);
            if (all) found.put(item);
        }
        int start = Integer.parseInt(query.getOrDefault("startIndex", "0"));
        int perPage = store.getInt("items_per_page");
        JSONArray page = new JSONArray();
        for (int i = start; i < Math.min(found.length(), start + perPage); i++) page.put(found.get(i));
        StandInServer.send(exchange, 200, new JSONObject().put("startIndex", start).put("itemsPerPage", perPage)
                .put("totalItems", found.length()).put("items", page).toString());
    }
}
