/*
 * Parses storefront.json once into plain maps, turns every numeric id into a base64 global id, and
 * indexes nodes, variants and tokens by the decoded form. It then serves graphql-java queries
 * whose data fetchers read and change those maps while holding the instance lock.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import graphql.ExecutionInput;
import graphql.GraphQL;
import graphql.GraphQLContext;
import graphql.Scalars;
import graphql.execution.CoercedVariables;
import graphql.language.Value;
import graphql.schema.Coercing;
import graphql.schema.CoercingParseLiteralException;
import graphql.schema.DataFetcher;
import graphql.schema.DataFetchingEnvironment;
import graphql.schema.GraphQLObjectType;
import graphql.schema.GraphQLScalarType;
import graphql.schema.idl.RuntimeWiring;
import graphql.schema.idl.SchemaGenerator;
import graphql.schema.idl.SchemaParser;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the store's storefront GraphQL server (POST /api/graphql), executed by graphql-java
 * against stubs/data/storefront.graphqls over the catalogue in stubs/data/storefront.json: products,
 * collections, search and paging, customers with tokens, addresses and orders, the shop, and
 * checkouts (line items, address, gift cards from the data, shipping rates that are ready from the
 * third read on, completion). Payment is billing: completion is always declined, unless a test's own
 * call (markPaid) has set the checkout paid. The card vault (POST /vault) turns a card into a session.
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
    private final Map<String, Map<String, Object>> variantsByGid = new HashMap<>();
    private final List<Map<String, Object>> shippingRates = new ArrayList<>();
    private final Set<String> vaultSessions = new HashSet<>();
    private final Set<String> paid = new HashSet<>();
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
                variantsByGid.put(decode((String) v.get("id")), v);
                v.put("_product", p);
                price = Math.min(price, Double.parseDouble((String) v.get("price")));
                v.put("price", money(v.get("price")));
                available |= (Boolean) v.get("available");
            }
            p.put("availableForSale", available);
            p.put("_price", price);
            p.put("onlineStoreUrl", "http://localhost:" + StandInServer.PORT + "/products/" + p.get("handle"));
            products.add(p);
        }
        for (Map<String, Object> rate : (List<Map<String, Object>>) shop.get("shippingRates")) {
            Map<String, Object> r = new LinkedHashMap<>(rate);
            r.put("price", money(rate.get("price")));
            shippingRates.add(r);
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
        // Only the body's query string reaches graphql-java; the variables and operationName that
        // GraphQL servers normally accept are ignored here, so every argument must be written
        // inline in the query.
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
                .scalar(globalId())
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
                    // The image is never resized or cropped here, unlike the real storefront API's
                    // transformedSrc: the arguments are only appended to src as query parameters.
                    StringBuilder url = new StringBuilder((String) ((Map<?, ?>) env.getSource()).get("src")).append('?');
                    for (Map.Entry<String, Object> arg : env.getArguments().entrySet()) {
                        url.append(arg.getKey()).append('=').append(arg.getValue()).append('&');
                    }
                    return url.substring(0, url.length() - 1);
                }))
                .type("Customer", t -> t.dataFetcher("addresses", connection("addresses")).dataFetcher("orders", connection("orders")))
                .type("Order", t -> t.dataFetcher("lineItems", connection("lineItems")))
                .type("Checkout", t -> t.dataFetcher("lineItems", connection("lineItems"))
                        .dataFetcher("availableShippingRates", this::availableShippingRates))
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
                            // Only records the email for recoveries(); unlike the real storefront
                            // API, no reset message is sent to the customer.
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
                        .dataFetcher("customerAddressDelete", this::deleteAddress)
                        .dataFetcher("checkoutCreate", env -> createCheckout(env.getArgument("input")))
                        .dataFetcher("checkoutUpdate", env -> change(env, c -> null))
                        .dataFetcher("checkoutAttributesUpdate", env -> change(env, c -> {
                            Map<String, Object> input = env.getArgument("input");
                            if (input.containsKey("note")) c.put("note", input.get("note"));
                            return null;
                        }))
                        .dataFetcher("checkoutGiftCardsAppend", env -> change(env, c -> appendGiftCards(c, env.getArgument("giftCardCodes"))))
                        .dataFetcher("checkoutGiftCardRemove", env -> change(env, c -> removeGiftCard(c, env.getArgument("appliedGiftCardId"))))
                        .dataFetcher("checkoutShippingLineUpdate", env -> change(env, c -> shippingLine(c, env.getArgument("shippingRateHandle"))))
                        .dataFetcher("checkoutCompleteWithCreditCard", env -> complete(env, true))
                        .dataFetcher("checkoutCompleteWithTokenizedPayment", env -> complete(env, false)))
                .build();
    }

    /** ID, where a malformed global id fails the query's validation: the answer has errors and no data. */
    @SuppressWarnings("unchecked")
    private static GraphQLScalarType globalId() {
        Coercing<Object, Object> id = (Coercing<Object, Object>) Scalars.GraphQLID.getCoercing();
        return Scalars.GraphQLID.transform(b -> b.coercing(new Coercing<Object, Object>() {
            @Override
            public Object serialize(Object value, GraphQLContext context, Locale locale) {
                return id.serialize(value, context, locale);
            }

            @Override
            public Object parseValue(Object value, GraphQLContext context, Locale locale) {
                return id.parseValue(value, context, locale);
            }

            @Override
            public Object parseLiteral(Value<?> value, CoercedVariables variables, GraphQLContext context, Locale locale) {
                Object literal = id.parseLiteral(value, variables, context, locale);
                if (!decode(literal.toString()).matches(GID + "\\w+/\\d+")) {
                    throw new CoercingParseLiteralException("Invalid global id '" + literal + "'");
                }
                return literal;
            }
        }));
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
        // Nested connections here carry no cursors or pageInfo and ignore after and last, unlike
        // the real storefront API's connections; only first cuts the list.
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
        // Only tag:, title:, vendor: and id: are understood. Other filters the real storefront API
        // supports, such as product_type:, are treated here as bare words, and AND, NOT and quoted
        // phrases are not parsed. OR splits only when written in capitals.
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

    // ---- checkouts ----

    @SuppressWarnings("unchecked")
    private Object createCheckout(Map<String, Object> input) {
        List<Map<String, Object>> items = (List<Map<String, Object>>) input.get("lineItems");
        if (items == null || items.isEmpty()) {
            return payload("checkout", null, "checkoutUserErrors", error("lineItems", "Line items can't be blank"));
        }
        List<Object> lineItems = new ArrayList<>();
        for (Map<String, Object> item : items) {
            Map<String, Object> variant = variantsByGid.get(decode((String) item.get("variantId")));
            if (variant == null) return payload("checkout", null, "checkoutUserErrors", error("lineItems", "Variant does not exist"));
            if (!(Boolean) variant.get("available")) {
                return payload("checkout", null, "checkoutUserErrors", error("lineItems", variant.get("sku") + " is sold out"));
            }
            if ((Integer) item.get("quantity") < 1) {
                return payload("checkout", null, "checkoutUserErrors", error("lineItems", "Quantity must be at least 1"));
            }
            Map<String, Object> line = new LinkedHashMap<>();
            line.put("quantity", item.get("quantity"));
            line.put("title", ((Map<String, Object>) variant.get("_product")).get("title"));
            line.put("variant", variant);
            lineItems.add(line);
        }
        String email = (String) input.get("email");
        if (email != null && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return payload("checkout", null, "checkoutUserErrors", error("email", "Email is invalid"));
        }
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("id", nextId++);
        c.put("createdAt", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
        c.put("webUrl", "http://localhost:" + StandInServer.PORT + "/checkouts/" + c.get("id"));
        // These are fixed values here, whereas the real storefront API derives requiresShipping
        // from the variants and taxesIncluded from the shop's settings.
        c.put("requiresShipping", true);
        c.put("taxesIncluded", false);
        c.put("email", email);
        c.put("note", input.get("note"));
        c.put("customAttributes", input.get("customAttributes") != null ? input.get("customAttributes") : List.of());
        c.put("lineItems", lineItems);
        c.put("appliedGiftCards", new ArrayList<>());
        c.put("_polls", 0);
        if (input.get("shippingAddress") != null) {
            Map<String, Object> address = new LinkedHashMap<>((Map<String, Object>) input.get("shippingAddress"));
            address.put("id", gid("MailingAddress", nextId++));
            c.put("shippingAddress", address);
        }
        node("Checkout", c);
        recompute(c);
        return payload("checkout", c, "checkoutUserErrors", List.of());
    }

    /** The live checkout of the id, or null. */
    private Map<String, Object> checkout(String id) {
        Map<String, Object> c = nodes.get(decode(id));
        return c != null && "Checkout".equals(c.get("__typename")) ? c : null;
    }

    /** Applies a change to an open checkout; the change answers its user errors, or null. */
    private Object change(DataFetchingEnvironment env, Function<Map<String, Object>, List<Object>> change) {
        Map<String, Object> c = checkout(env.getArgument("checkoutId"));
        if (c == null) return payload("checkout", null, "checkoutUserErrors", error("checkoutId", "Checkout does not exist"));
        if (c.get("order") != null) return payload("checkout", null, "checkoutUserErrors", error("checkoutId", "Checkout is already completed"));
        List<Object> errors = change.apply(c);
        if (errors != null) return payload("checkout", null, "checkoutUserErrors", errors);
        recompute(c);
        return payload("checkout", c, "checkoutUserErrors", List.of());
    }

    @SuppressWarnings("unchecked")
    private List<Object> appendGiftCards(Map<String, Object> c, List<String> codes) {
        List<Map<String, Object>> applied = (List<Map<String, Object>>) c.get("appliedGiftCards");
        for (String code : codes) {
            if (giftCard(code) == null) return error("giftCardCodes", "Gift card code is invalid");
        }
        for (String code : codes) {
            boolean already = false;
            for (Map<String, Object> card : applied) already |= card.get("_code").equals(giftCard(code).get("code"));
            if (already) continue;
            Map<String, Object> card = new LinkedHashMap<>();
            card.put("id", gid("AppliedGiftCard", nextId++));
            card.put("_code", giftCard(code).get("code"));
            String canonical = (String) giftCard(code).get("code");
            card.put("lastCharacters", canonical.substring(Math.max(0, canonical.length() - 4)));
            applied.add(card);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> giftCard(String code) {
        for (Map<String, Object> card : (List<Map<String, Object>>) shop.get("giftCards")) {
            if (((String) card.get("code")).equalsIgnoreCase(code.trim())) return card;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private List<Object> removeGiftCard(Map<String, Object> c, String appliedGiftCardId) {
        List<Map<String, Object>> applied = (List<Map<String, Object>>) c.get("appliedGiftCards");
        if (applied.removeIf(card -> card.get("id").equals(appliedGiftCardId))) return null;
        return error("appliedGiftCardId", "Applied gift card does not exist");
    }

    private List<Object> shippingLine(Map<String, Object> c, String handle) {
        if (c.get("shippingAddress") == null) return error("checkoutId", "Shipping address is required");
        for (Map<String, Object> rate : shippingRates) {
            if (rate.get("handle").equals(handle)) {
                c.put("shippingLine", rate);
                return null;
            }
        }
        return error("shippingRateHandle", "Shipping rate is not available");
    }

    /** Rates need a shipping address; they are worked out by the third read. */
    private Object availableShippingRates(DataFetchingEnvironment env) {
        Map<String, Object> c = env.getSource();
        Map<String, Object> rates = new LinkedHashMap<>();
        boolean ready = c.get("shippingAddress") != null && (Integer) c.merge("_polls", 1, (a, b) -> (Integer) a + (Integer) b) > 2;
        rates.put("ready", ready);
        rates.put("shippingRates", ready ? shippingRates : null);
        return rates;
    }

    /** Subtotal from the catalogue's prices, tax, shipping, total and what the gift cards leave due. */
    @SuppressWarnings("unchecked")
    private void recompute(Map<String, Object> c) {
        BigDecimal subtotal = BigDecimal.ZERO;
        for (Map<String, Object> line : (List<Map<String, Object>>) c.get("lineItems")) {
            BigDecimal price = amount(((Map<String, Object>) line.get("variant")).get("price"));
            subtotal = subtotal.add(price.multiply(BigDecimal.valueOf((Integer) line.get("quantity"))));
        }
        // A single flat taxRate from the shop data is applied to the subtotal, whatever the
        // shipping address, and shipping is never taxed. This is unlike the real storefront API,
        // which taxes by destination.
        BigDecimal tax = subtotal.multiply(new BigDecimal((String) shop.get("taxRate"))).setScale(2, RoundingMode.HALF_UP);
        BigDecimal shipping = c.get("shippingLine") == null ? BigDecimal.ZERO : amount(((Map<String, Object>) c.get("shippingLine")).get("price"));
        BigDecimal total = subtotal.add(tax).add(shipping);
        BigDecimal due = total;
        for (Map<String, Object> card : (List<Map<String, Object>>) c.get("appliedGiftCards")) {
            BigDecimal balance = new BigDecimal((String) giftCard((String) card.get("_code")).get("balance"));
            BigDecimal used = balance.min(due);
            due = due.subtract(used);
            card.put("amountUsed", money(used.setScale(2).toPlainString()));
            card.put("balance", money(balance.subtract(used).setScale(2).toPlainString()));
        }
        c.put("subtotalPrice", money(subtotal.setScale(2).toPlainString()));
        c.put("totalTax", money(tax.toPlainString()));
        c.put("totalPrice", money(total.setScale(2).toPlainString()));
        c.put("paymentDue", money(due.setScale(2).toPlainString()));
    }

    private static BigDecimal amount(Object money) {
        return new BigDecimal((String) ((Map<?, ?>) money).get("amount"));
    }

    /**
     * Completes with a card vault session or a wallet token. The payment is always declined, unless
     * a test's own call has set the checkout paid: then an order is placed.
     */
    @SuppressWarnings("unchecked")
    private Object complete(DataFetchingEnvironment env, boolean creditCard) {
        Map<String, Object> payment = env.getArgument("payment");
        Map<String, Object> c = checkout(env.getArgument("checkoutId"));
        List<Object> errors = null;
        if (c == null) errors = error("checkoutId", "Checkout does not exist");
        else if (c.get("order") != null) errors = error("checkoutId", "Checkout is already completed");
        else if (creditCard && !vaultSessions.contains((String) payment.get("vaultId"))) {
            errors = error("vaultId", "Card vault session is invalid");
        } else if (!creditCard && (((String) payment.get("paymentData")).isBlank() || ((String) payment.get("type")).isBlank())) {
            errors = error("paymentData", "Payment data is missing");
        } else if (new BigDecimal((String) payment.get("amount")).compareTo(amount(c.get("paymentDue"))) != 0) {
            errors = error("amount", "Amount does not match the payment due");
        } else if (!paid.contains(decode((String) c.get("id")))) {
            errors = error("payment", "Payment declined");
        }
        if (errors != null) return payload("checkout", c, "checkoutUserErrors", errors, "payment", null);
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("id", gid("Order", nextId++));
        order.put("name", "#" + nextId);
        order.put("processedAt", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
        order.put("totalPrice", c.get("totalPrice"));
        order.put("lineItems", c.get("lineItems"));
        c.put("order", order);
        return payload("checkout", c, "checkoutUserErrors", List.of(),
                "payment", Map.of("idempotencyKey", payment.get("idempotencyKey"), "ready", true));
    }

    /** A test's own call: the checkout's next completion is paid. */
    synchronized void markPaid(String checkoutId) {
        paid.add(decode(checkoutId));
    }

    /**
     * POST /vault with {"credit_card": {number, first_name, last_name, month, year,
     * verification_value}}: answers {"id": session} for a well-formed card, 422 with the faulty
     * fields otherwise.
     */
    synchronized void vault(HttpExchange exchange) throws Exception {
        if (!exchange.getRequestMethod().equals("POST")) {
            StandInServer.send(exchange, 405, "");
            return;
        }
        JSONObject card = new JSONObject(new String(StandInServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8))
                .getJSONObject("credit_card");
        JSONObject errors = new JSONObject();
        if (!card.optString("number").replace(" ", "").matches("\\d{12,19}")) errors.put("number", "is invalid");
        if (card.optString("first_name").isBlank()) errors.put("first_name", "can't be blank");
        if (card.optString("last_name").isBlank()) errors.put("last_name", "can't be blank");
        if (!card.optString("month").matches("0?[1-9]|1[0-2]")) errors.put("month", "is invalid");
        if (!card.optString("year").matches("\\d{2}|\\d{4}")) errors.put("year", "is invalid");
        if (!card.optString("verification_value").matches("\\d{3,4}")) errors.put("verification_value", "is invalid");
        if (errors.length() > 0) {
            StandInServer.send(exchange, 422, new JSONObject().put("errors", errors).toString());
            return;
        }
        String session = "session-" + UUID.randomUUID().toString().replace("-", "");
        vaultSessions.add(session);
        StandInServer.send(exchange, 200, new JSONObject().put("id", session).toString());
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
