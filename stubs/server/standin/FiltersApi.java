package standin;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app API's filters endpoint at /api/filters (multipart POST): get_filters lists
 * the filters of stubs/data/filters.json with the values found in the collection's products,
 * enabled where the other applied filters still leave a product; apply_filters answers one page of
 * the catalogue's products matching a query like "(color==Red OR color==Blue) AND (collection ==42)".
 */
class FiltersApi {

    private static final String PRICE = "app_product_price";

    private final Path data;

    FiltersApi(Path data) {
        this.data = data;
    }

    void handle(HttpExchange exchange) throws Exception {
        JSONObject store = new JSONObject(StandInServer.read(data.resolve("filters.json")));
        Map<String, String> form = form(exchange);
        if (!store.getString("app_key").equals(form.get("app_key"))) {
            StandInServer.send(exchange, 200, new JSONObject().put("error", 1).put("message", "unknown app_key").toString());
            return;
        }
        List<List<String[]>> groups = groups(form.getOrDefault("filters", ""));
        JSONArray products = store.getJSONArray("products");
        if ("get_filters".equals(form.get("do"))) {
            List<JSONObject> inCollection = new ArrayList<>();
            for (int i = 0; i < products.length(); i++) {
                JSONObject product = products.getJSONObject(i);
                if (!form.containsKey("collection_id") || StandInServer.list(product.getJSONArray("collections")).contains(form.get("collection_id"))) inCollection.add(product);
            }
            StandInServer.send(exchange, 200, new JSONObject().put("error", 0).put("filters", filters(store, inCollection, groups)).toString());
        } else if ("apply_filters".equals(form.get("do"))) {
            StandInServer.send(exchange, 200, new JSONObject().put("error", 0).put("products", page(store, groups, form)).toString());
        } else {
            StandInServer.send(exchange, 200, new JSONObject().put("error", 1).put("message", "unknown do").toString());
        }
    }

    private JSONObject filters(JSONObject store, List<JSONObject> products, List<List<String[]>> groups) throws Exception {
        JSONObject filters = new JSONObject();
        JSONArray definitions = store.getJSONArray("filters");
        for (int d = 0; d < definitions.length(); d++) {
            JSONObject definition = definitions.getJSONObject(d);
            String key = definition.getString("key");
            JSONObject filter = new JSONObject().put("key", key).put("label", definition.getString("label"));
            for (String optional : new String[]{"select_type", "display_type"}) {
                if (definition.has(optional)) filter.put(optional, definition.getString(optional));
            }
            List<JSONObject> others = new ArrayList<>();
            for (JSONObject product : products) {
                if (matches(store, product, groups, key)) others.add(product);
            }
            if (key.equals(PRICE)) {
                double min = Double.MAX_VALUE, max = 0;
                for (JSONObject product : others) {
                    min = Math.min(min, price(product));
                    max = Math.max(max, price(product));
                }
                filter.put("show", !others.isEmpty()).put("min_price", String.valueOf(min)).put("max_price", String.valueOf(max))
                        .put("range_count", definition.getInt("range_count"));
            } else {
                JSONObject items = new JSONObject();
                for (JSONObject product : products) {
                    String value = product.getJSONObject("attributes").optString(key, null);
                    if (value == null || items.has(value)) continue;
                    JSONObject item = new JSONObject().put("show", true).put("key", key).put("label", value).put("value", value);
                    if (definition.has("swatches")) item.put("swatch_color", definition.getJSONObject("swatches").optString(value, "#000000"));
                    boolean enabled = false;
                    for (JSONObject other : others) enabled |= value.equals(other.getJSONObject("attributes").optString(key));
                    boolean selected = false;
                    for (List<String[]> group : groups) for (String[] term : group) selected |= term[0].equals(key) && term[1].equals(value);
                    items.put(value, item.put("is_enabled", enabled).put("is_selected", selected));
                }
                filter.put("show", items.length() > 0).put("items", items);
            }
            filters.put(String.valueOf(d), filter);
        }
        return filters;
    }

    private JSONObject page(JSONObject store, List<List<String[]>> groups, Map<String, String> form) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        JSONArray products = store.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            if (matches(store, products.getJSONObject(i), groups, null)) found.add(products.getJSONObject(i));
        }
        String[] sort = form.getOrDefault("sort_by", "").split("-");
        Comparator<JSONObject> order = sort[0].equals("price") ? Comparator.comparingDouble(FiltersApi::price)
                : sort[0].equals("title") || sort[0].equals("created_at") ? Comparator.comparing((JSONObject p) -> p.optString(sort[0])) : null;
        if (order != null) found.sort(sort.length > 1 && sort[1].equals("descending") ? order.reversed() : order);
        int perPage = store.getInt("per_page");
        int page = Integer.parseInt(form.getOrDefault("page", "1"));
        JSONArray items = new JSONArray();
        for (int i = (page - 1) * perPage; i < Math.min(found.size(), page * perPage); i++) {
            JSONObject product = new JSONObject(found.get(i).toString());
            product.remove("attributes");
            product.remove("collections");
            items.put(product);
        }
        boolean hasNext = page * perPage < found.size();
        return new JSONObject().put("data", items).put("has_next", hasNext).put("next_page", hasNext ? String.valueOf(page + 1) : "");
    }

    /** Every group (but those on skipKey) has a term the product meets. */
    private static boolean matches(JSONObject store, JSONObject product, List<List<String[]>> groups, String skipKey) throws Exception {
        for (List<String[]> group : groups) {
            if (group.isEmpty() || group.get(0)[0].equals(skipKey)) continue;
            boolean any = false;
            for (String[] term : group) {
                if (term[0].equals(PRICE)) {
                    String[] range = term[1].split("__");
                    any |= price(product) >= Double.parseDouble(range[0]) && price(product) <= Double.parseDouble(range[1]);
                } else if (term[0].equals(store.getString("collections_key"))) {
                    any |= StandInServer.list(product.getJSONArray("collections")).contains(term[1]);
                } else {
                    any |= term[1].equalsIgnoreCase(product.getJSONObject("attributes").optString(term[0]));
                }
            }
            if (!any) return false;
        }
        return true;
    }

    private static double price(JSONObject product) {
        double min = Double.MAX_VALUE;
        JSONArray variants = product.optJSONArray("variants");
        for (int i = 0; i < variants.length(); i++) min = Math.min(min, Double.parseDouble(variants.optJSONObject(i).optString("price")));
        return min;
    }

    /** "(a==1 OR a==2) AND (b ==3)" as groups of [key, value] terms. */
    private static List<List<String[]>> groups(String query) {
        List<List<String[]>> groups = new ArrayList<>();
        for (String group : query.split(" AND ")) {
            List<String[]> terms = new ArrayList<>();
            for (String term : group.replaceAll("^\\s*\\(|\\)\\s*$", "").split(" OR ")) {
                String[] pair = term.split("==", 2);
                if (pair.length == 2) terms.add(new String[]{pair[0].trim(), pair[1].trim()});
            }
            if (!terms.isEmpty()) groups.add(terms);
        }
        return groups;
    }

    /** The query parameters and the parts of the multipart/form-data body. */
    private static Map<String, String> form(HttpExchange exchange) throws Exception {
        Map<String, String> form = new HashMap<>(StandInServer.query(exchange));
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (!type.contains("boundary=")) return form;
        String body = new String(StandInServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        for (String part : body.split("--" + type.substring(type.indexOf("boundary=") + 9))) {
            int name = part.indexOf("name=\"");
            int start = part.indexOf("\r\n\r\n");
            if (name < 0 || start < 0) continue;
            form.put(part.substring(name + 6, part.indexOf('"', name + 6)), part.substring(start + 4, part.lastIndexOf("\r\n")));
        }
        return form;
    }
}
