package standin;

import com.sun.net.httpserver.HttpExchange;

import graphql.ExecutionInput;
import graphql.GraphQL;
import graphql.schema.DataFetcher;
import graphql.schema.DataFetchingEnvironment;
import graphql.schema.GraphQLObjectType;
import graphql.schema.idl.RuntimeWiring;
import graphql.schema.idl.SchemaGenerator;
import graphql.schema.idl.SchemaParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the store's storefront GraphQL server (POST /api/graphql), executed by graphql-java
 * against stubs/data/storefront.graphqls over the catalogue in stubs/data/storefront.json: products,
 * collections, search and paging, customers with tokens, addresses and orders, and the shop.
 */
class Storefront {

    /** The global id form the app's ResponseMapper expects: base64 of GID + type + "/" + number. */
    static final String GID = "gid://shopify/";

    private final String accessToken;
    private final Map<String, Object> shop;
    private final List<Map<String, Object>> products = new ArrayList<>();
    private final List<Map<String, Object>> collections = new ArrayList<>();
    private final List<Map<String, Object>> customers = new ArrayList<>();
    private final Map<String, Map<String, Object>> nodes = new HashMap<>();
    private final Map<String, Map<String, Object>> tokens = new HashMap<>();
    private final List<String> recoveries = new ArrayList<>();
    private final GraphQL graphQL;
    private int nextId = 9000;

    static Storefront load(Path data) throws IOException {
        try {
            return new Storefront(data);
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private Storefront(Path data) throws IOException, org.json.JSONException {
        JSONObject catalogue = new JSONObject(StandInServer.read(data.resolve("storefront.json")));
        accessToken = catalogue.getString("accessToken");
        shop = (Map<String, Object>) plain(catalogue.getJSONObject("shop"));
        Map<Object, Map<String, Object>> images = new HashMap<>();
        Map<Object, Map<String, Object>> variants = new HashMap<>();
        for (Object o : (List<Object>) plain(catalogue.getJSONArray("products"))) {
            Map<String, Object> p = node("Product", (Map<String, Object>) o);
            boolean available = false;
            double price = Double.MAX_VALUE;
            for (Map<String, Object> option : (List<Map<String, Object>>) p.get("options")) {
                option.put("id", gid("ProductOption", option.get("id")));
            }
            for (Map<String, Object> image : (List<Map<String, Object>>) p.get("images")) {
                images.put(image.get("id"), image);
                image.put("id", gid("ProductImage", image.get("id")));
                image.put("originalSrc", image.get("src"));
            }
            for (Map<String, Object> v : (List<Map<String, Object>>) p.get("variants")) {
                variants.put(v.get("id"), v);
                v.put("id", gid("ProductVariant", v.get("id")));
                v.put("availableForSale", v.get("available"));
                v.put("image", images.get(v.get("image")));
                v.put("compareAtPrice", v.containsKey("compareAtPrice") ? money(v.get("compareAtPrice")) : null);
                price = Math.min(price, Double.parseDouble((String) v.get("price")));
                v.put("price", money(v.get("price")));
                available |= (Boolean) v.get("available");
            }
            p.put("availableForSale", available);
            p.put("_price", price);
            p.put("onlineStoreUrl", "http://localhost:" + StandInServer.PORT + "/products/" + p.get("handle"));
            products.add(p);
        }
        for (Object o : (List<Object>) plain(catalogue.getJSONArray("collections"))) {
            Map<String, Object> c = node("Collection", (Map<String, Object>) o);
            List<Map<String, Object>> members = new ArrayList<>();
            for (Object n : (List<Object>) c.get("products")) members.add(nodes.get(GID + "Product/" + n));
            c.put("_products", members);
            collections.add(c);
        }
        for (Object o : (List<Object>) plain(catalogue.getJSONArray("customers"))) {
            Map<String, Object> c = node("Customer", (Map<String, Object>) o);
            Object defaultId = c.put("defaultAddress", null);
            for (Map<String, Object> a : (List<Map<String, Object>>) c.get("addresses")) {
                a.put("id", gid("MailingAddress", a.get("id")));
                if (a.get("id").equals(gid("MailingAddress", defaultId))) c.put("defaultAddress", a);
            }
            for (Map<String, Object> order : (List<Map<String, Object>>) c.get("orders")) {
                order.put("id", gid("Order", order.get("id")));
                order.put("totalPrice", money(order.get("totalPrice")));
                for (Map<String, Object> item : (List<Map<String, Object>>) order.get("lineItems")) {
                    item.put("variant", variants.get(item.get("variant")));
                }
            }
            customers.add(c);
        }
        graphQL = GraphQL.newGraphQL(new SchemaGenerator().makeExecutableSchema(
                new SchemaParser().parse(StandInServer.read(data.resolve("storefront.graphqls"))), wiring())).build();
    }

    /** POST /api/graphql with {"query": ...} and the storefront access token; 401 without it. */
    void graphql(HttpExchange exchange) throws Exception {
        if (!accessToken.equals(exchange.getRequestHeaders().getFirst("X-Storefront-Access-Token"))) {
            StandInServer.send(exchange, 401, new JSONObject().put("errors", "Unauthorized").toString());
            return;
        }
        String query = new JSONObject(new String(StandInServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8))
                .getString("query");
        Map<String, Object> result;
        synchronized (this) {
            result = graphQL.execute(ExecutionInput.newExecutionInput(query).build()).toSpecification();
        }
        StandInServer.send(exchange, 200, new JSONObject(result).toString());
    }

    private RuntimeWiring wiring() {
        return RuntimeWiring.newRuntimeWiring()
                .type("Node", t -> t.typeResolver(env ->
                        (GraphQLObjectType) env.getSchema().getType((String) ((Map<?, ?>) env.getObject()).get("__typename"))))
                .type("QueryRoot", t -> t
                        .dataFetcher("node", env -> nodes.get(decode(env.getArgument("id"))))
                        .dataFetcher("nodes", env -> {
                            List<Object> found = new ArrayList<>();
                            for (Object id : (List<?>) env.getArgument("ids")) found.add(nodes.get(decode((String) id)));
                            return found;
                        })
                        .dataFetcher("productByHandle", env -> byHandle(products, env.getArgument("handle")))
                        .dataFetcher("collectionByHandle", env -> byHandle(collections, env.getArgument("handle")))
                        .dataFetcher("products", env -> {
                            List<Map<String, Object>> found = new ArrayList<>();
                            for (Map<String, Object> p : products) if (matches(p, env.getArgument("query"))) found.add(p);
                            return page(found, env);
                        })
                        .dataFetcher("customer", env -> customer(env.getArgument("customerAccessToken")))
                        .dataFetcher("shop", env -> shop))
                .type("Collection", t -> t.dataFetcher("products", env ->
                        page(new ArrayList<>((List<Map<String, Object>>) ((Map<?, ?>) env.getSource()).get("_products")), env)))
                .type("Product", t -> t.dataFetcher("images", connection("images")).dataFetcher("variants", connection("variants")))
                .type("Image", t -> t.dataFetcher("transformedSrc", env -> {
                    StringBuilder url = new StringBuilder((String) ((Map<?, ?>) env.getSource()).get("src")).append('?');
                    for (Map.Entry<String, Object> arg : env.getArguments().entrySet()) {
                        url.append(arg.getKey()).append('=').append(arg.getValue()).append('&');
                    }
                    return url.substring(0, url.length() - 1);
                }))
                .type("Customer", t -> t.dataFetcher("addresses", connection("addresses")).dataFetcher("orders", connection("orders")))
                .type("Order", t -> t.dataFetcher("lineItems", connection("lineItems")))
                .type("Mutation", t -> t
                        .dataFetcher("customerAccessTokenCreate", env -> {
                            Map<String, Object> input = env.getArgument("input");
                            for (Map<String, Object> c : customers) {
                                if (c.get("email").equals(input.get("email")) && c.get("password").equals(input.get("password"))) {
                                    return payload("customerAccessToken", issueToken(c), "customerUserErrors", List.of());
                                }
                            }
                            return payload("customerAccessToken", null, "customerUserErrors", error("input", "Unidentified customer"));
                        })
                        .dataFetcher("customerAccessTokenRenew", env -> {
                            Map<String, Object> c = customer(env.getArgument("customerAccessToken"));
                            if (c == null) return payload("customerAccessToken", null, "userErrors", error("customerAccessToken", "Access denied"));
                            tokens.remove((String) env.getArgument("customerAccessToken"));
                            return payload("customerAccessToken", issueToken(c), "userErrors", List.of());
                        })
                        .dataFetcher("customerCreate", env -> createCustomer(env.getArgument("input")))
                        .dataFetcher("customerRecover", env -> {
                            String email = env.getArgument("email");
                            for (Map<String, Object> c : customers) {
                                if (c.get("email").equals(email)) {
                                    recoveries.add(email);
                                    return payload("customerUserErrors", List.of());
                                }
                            }
                            return payload("customerUserErrors", error("email", "Could not find customer"));
                        })
                        .dataFetcher("customerAddressCreate", env -> address(env, null))
                        .dataFetcher("customerAddressUpdate", env -> address(env, env.getArgument("id")))
                        .dataFetcher("customerAddressDelete", this::deleteAddress))
                .build();
    }

    // ---- catalogue ----

    private Map<String, Object> node(String type, Map<String, Object> item) {
        item.put("__typename", type);
        item.put("id", gid(type, item.get("id")));
        nodes.put(decode((String) item.get("id")), item);
        return item;
    }

    static String gid(String type, Object number) {
        return Base64.getEncoder().encodeToString((GID + type + "/" + number).getBytes(StandardCharsets.UTF_8));
    }

    /** The decoded global id, or "" when it is not base64. */
    private static String decode(String id) {
        try {
            return new String(Base64.getMimeDecoder().decode(id), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private static Map<String, Object> money(Object amount) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("amount", amount);
        return m;
    }

    private static Map<String, Object> byHandle(List<Map<String, Object>> items, String handle) {
        for (Map<String, Object> item : items) if (item.get("handle").equals(handle)) return item;
        return null;
    }

    /** Wraps the source's list under key as {edges: [{node}]}, cut to the "first" argument. */
    private static DataFetcher<Object> connection(String key) {
        return env -> {
            List<?> items = (List<?>) ((Map<?, ?>) env.getSource()).get(key);
            Integer first = env.getArgument("first");
            List<Object> edges = new ArrayList<>();
            for (int n = 0; n < items.size() && (first == null || n < first); n++) edges.add(Map.of("node", items.get(n)));
            return Map.of("edges", edges);
        };
    }

    /** Sorts (sortKey, reverse) and pages (first, after) products; a cursor is the item's place in the order. */
    private static Map<String, Object> page(List<Map<String, Object>> items, DataFetchingEnvironment env) {
        String sortKey = env.getArgument("sortKey");
        Comparator<Map<String, Object>> order = null;
        if ("TITLE".equals(sortKey)) order = Comparator.comparing(p -> (String) p.get("title"));
        if ("PRICE".equals(sortKey)) order = Comparator.comparing(p -> (Double) p.get("_price"));
        if ("CREATED".equals(sortKey)) order = Comparator.comparing(p -> (String) p.get("createdAt"));
        if ("BEST_SELLING".equals(sortKey)) order = Comparator.comparing(p -> -((Number) p.get("sales")).intValue());
        if (order != null) items.sort(order);
        if (Boolean.TRUE.equals(env.getArgument("reverse"))) java.util.Collections.reverse(items);
        String after = env.getArgument("after");
        int start = after == null ? 0 : Integer.parseInt(decode(after).substring("offset:".length())) + 1;
        Integer first = env.getArgument("first");
        int end = first == null ? items.size() : Math.min(items.size(), start + first);
        List<Object> edges = new ArrayList<>();
        for (int n = start; n < end; n++) {
            String cursor = Base64.getEncoder().encodeToString(("offset:" + n).getBytes(StandardCharsets.UTF_8));
            edges.add(Map.of("cursor", cursor, "node", items.get(n)));
        }
        return Map.of("edges", edges, "pageInfo", Map.of("hasNextPage", end < items.size()));
    }

    /**
     * Search: alternatives joined by " OR ", each a list of terms that must all match; "tag:x",
     * "title:x", "vendor:x" and "id:n" match that field, a bare word the title, vendor, tags or
     * description. A blank query matches everything.
     */
    @SuppressWarnings("unchecked")
    private static boolean matches(Map<String, Object> product, String query) {
        if (query == null || query.isBlank()) return true;
        for (String alternative : query.split("\\s+OR\\s+")) {
            boolean all = true;
            for (String term : alternative.trim().toLowerCase().split("\\s+")) {
                String tags = String.join(",", (List<String>) product.get("tags")).toLowerCase();
                String title = ((String) product.get("title")).toLowerCase();
                String vendor = String.valueOf(product.get("vendor")).toLowerCase();
                String id = decode((String) product.get("id"));
                boolean hit;
                if (term.startsWith("tag:")) hit = ("," + tags + ",").contains("," + term.substring(4) + ",");
                else if (term.startsWith("title:")) hit = title.contains(term.substring(6));
                else if (term.startsWith("vendor:")) hit = vendor.equals(term.substring(7));
                else if (term.startsWith("id:")) hit = id.endsWith("/" + term.substring(3));
                else hit = title.contains(term) || vendor.contains(term) || tags.contains(term)
                            || String.valueOf(product.get("description")).toLowerCase().contains(term);
                all &= hit;
            }
            if (all) return true;
        }
        return false;
    }

    // ---- customers ----

    private Map<String, Object> issueToken(Map<String, Object> customer) {
        String token = UUID.randomUUID().toString().replace("-", "");
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("accessToken", token);
        t.put("expiresAt", Instant.now().plus(30, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS).toString());
        t.put("_customer", customer);
        tokens.put(token, t);
        return t;
    }

    /** The customer of a live token, or null. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> customer(String token) {
        Map<String, Object> t = tokens.get(token);
        if (t == null) return null;
        if (Instant.parse((String) t.get("expiresAt")).isBefore(Instant.now())) {
            tokens.remove(token);
            return null;
        }
        return (Map<String, Object>) t.get("_customer");
    }

    private Object createCustomer(Map<String, Object> input) {
        String email = (String) input.get("email");
        String password = (String) input.get("password");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return payload("customer", null, "customerUserErrors", error("email", "Email is invalid"));
        }
        for (Map<String, Object> c : customers) {
            if (c.get("email").equals(email)) {
                return payload("customer", null, "customerUserErrors", error("email", "Email has already been taken"));
            }
        }
        if (password == null || password.length() < 5) {
            return payload("customer", null, "customerUserErrors", error("password", "Password is too short (minimum is 5 characters)"));
        }
        Map<String, Object> c = new LinkedHashMap<>(input);
        c.put("id", nextId++);
        c.put("addresses", new ArrayList<>());
        c.put("orders", new ArrayList<>());
        customers.add(node("Customer", c));
        return payload("customer", c, "customerUserErrors", List.of());
    }

    @SuppressWarnings("unchecked")
    private Object address(DataFetchingEnvironment env, String id) {
        Map<String, Object> c = customer(env.getArgument("customerAccessToken"));
        if (c == null) return payload("customerAddress", null, "customerUserErrors", error("customerAccessToken", "Access denied"));
        List<Map<String, Object>> addresses = (List<Map<String, Object>>) c.get("addresses");
        Map<String, Object> address = null;
        if (id == null) {
            address = new LinkedHashMap<>();
            address.put("id", gid("MailingAddress", nextId++));
            addresses.add(address);
            if (c.get("defaultAddress") == null) c.put("defaultAddress", address);
        } else {
            for (Map<String, Object> a : addresses) if (a.get("id").equals(id)) address = a;
            if (address == null) return payload("customerAddress", null, "customerUserErrors", error("id", "Address does not exist"));
        }
        address.putAll(env.getArgument("address"));
        return payload("customerAddress", address, "customerUserErrors", List.of());
    }

    @SuppressWarnings("unchecked")
    private Object deleteAddress(DataFetchingEnvironment env) {
        Map<String, Object> c = customer(env.getArgument("customerAccessToken"));
        if (c == null) return payload("deletedCustomerAddressId", null, "customerUserErrors", error("customerAccessToken", "Access denied"));
        String id = env.getArgument("id");
        List<Map<String, Object>> addresses = (List<Map<String, Object>>) c.get("addresses");
        for (Iterator<Map<String, Object>> it = addresses.iterator(); it.hasNext(); ) {
            Map<String, Object> a = it.next();
            if (a.get("id").equals(id)) {
                it.remove();
                if (a == c.get("defaultAddress")) c.put("defaultAddress", addresses.isEmpty() ? null : addresses.get(0));
                return payload("deletedCustomerAddressId", id, "customerUserErrors", List.of());
            }
        }
        return payload("deletedCustomerAddressId", null, "customerUserErrors", error("id", "Address does not exist"));
    }

    /** The emails that asked for a password reset, in order. */
    synchronized List<String> recoveries() {
        return new ArrayList<>(recoveries);
    }

    private static List<Object> error(String field, String message) {
        return List.of(Map.of("field", List.of(field), "message", message));
    }

    private static Map<String, Object> payload(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int n = 0; n < pairs.length; n += 2) m.put((String) pairs[n], pairs[n + 1]);
        return m;
    }

    /** org.json values as plain maps and lists. */
    private static Object plain(Object value) {
        if (value instanceof JSONObject) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                m.put(key, plain(((JSONObject) value).opt(key)));
            }
            return m;
        }
        if (value instanceof JSONArray) {
            List<Object> l = new ArrayList<>();
            for (int n = 0; n < ((JSONArray) value).length(); n++) l.add(plain(((JSONArray) value).opt(n)));
            return l;
        }
        return value;
    }
}
