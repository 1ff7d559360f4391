/*
 * Binds an HttpServer on localhost and maps each path prefix to a handler, loading the storefront
 * and shop admin data once at start, while currency and cdn reread their files on every request.
 * route turns any exception a handler throws into a 500 carrying its message. The shared instance
 * from startOnce stays null when the port was already bound, so a caller must not rely on markPaid
 * or stop through it in that case.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the outside servers the app calls, on localhost: currency rates, the product
 * metafield CDN, the error reports, the storefront and its card vault, and (one class each) the
 * personalisation, tracking, reviews, filters, delivery-slot and search services. Answers come from
 * the data files in stubs/data.
 * Start it with: mvn -q test-compile exec:java -Dexec.mainClass=standin.StandInServer -Dexec.classpathScope=test
 */
public class StandInServer {

    public static final int PORT = 8089;

    private static StandInServer running;

    private final Path data;
    private final List<String> errorReports = new ArrayList<>();
    private HttpServer server;
    private Storefront storefront;

    public StandInServer(Path data) {
        this.data = data;
    }

    public static void main(String[] args) throws Exception {
        new StandInServer(Paths.get(System.getProperty("standin.data", "stubs/data")))
                .start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("stand-in server on http://localhost:" + (args.length > 0 ? args[0] : PORT));
    }

    /** The server on PORT for this process, started on first use; tests share it. */
    public static synchronized StandInServer startOnce() throws IOException {
        if (running == null) {
            try {
                running = new StandInServer(Paths.get(System.getProperty("standin.data", "stubs/data"))).start(PORT);
            } catch (java.net.BindException alreadyServed) {
                // Another class loader of this process, or a run by hand, serves the port already.
            }
        }
        return running;
    }

    public StandInServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        route("/currency/", this::currency);
        route("/cdn/", this::cdn);
        route("/errors", this::errors);
        storefront = Storefront.load(data);
        route("/api/graphql", storefront::graphql);
        route("/vault", storefront::vault);
        route("/personalizer/", new PersonalizerApi(data)::handle);
        route("/tracking/api/", new TrackingApi(data)::handle);
        route("/reviews", new ReviewsApi(data)::handle);
        route("/api/filters", new FiltersApi(data)::handle);
        route("/delivery-slots", new DeliverySlotsApi(data)::handle);
        route("/search", new SearchApi(data)::handle);
        route("/admin/", ShopAdmin.load(data)::admin);
        route("/api/client_details", new PlatformApi(data)::handle);
        server.start();
        return this;
    }

    /** One endpoint; a failure inside it answers 500 with the message. */
    interface Endpoint {
        void handle(HttpExchange exchange) throws Exception;
    }

    private void route(String path, Endpoint endpoint) {
        server.createContext(path, exchange -> {
            try {
                endpoint.handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, String.valueOf(e.getMessage()));
            }
        });
    }

    /** A test's own call: the checkout's next completion is paid instead of declined. */
    public void markPaid(String checkoutId) {
        storefront.markPaid(checkoutId);
    }

    public void stop() {
        server.stop(0);
    }

    /** GET /currency/FROM_TO: the rate of TO per FROM from the table; {} where either is missing. */
    private void currency(HttpExchange exchange) throws Exception {
        String pair = exchange.getRequestURI().getPath().substring("/currency/".length());
        JSONObject rates = new JSONObject(read(data.resolve("currency_rates.json"))).getJSONObject("rates");
        String[] codes = pair.split("_");
        JSONObject answer = new JSONObject();
        if (codes.length == 2 && rates.has(codes[0]) && rates.has(codes[1])) {
            answer.put(pair, rates.getDouble(codes[1]) / rates.getDouble(codes[0]));
        }
        send(exchange, 200, answer.toString());
    }

    /** GET /cdn/...: the data file under stubs/data/cdn (a .jpg as image/jpeg), or 404. */
    private void cdn(HttpExchange exchange) throws Exception {
        Path file = data.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (!file.startsWith(data.resolve("cdn")) || !Files.isRegularFile(file)) {
            send(exchange, 404, "");
            return;
        }
        send(exchange, 200, file.toString().endsWith(".jpg") ? "image/jpeg" : "application/json", Files.readAllBytes(file));
    }

    /** POST or PUT /errors stores a report; GET /errors lists the stored ones. */
    private synchronized void errors(HttpExchange exchange) throws Exception {
        String method = exchange.getRequestMethod();
        if (method.equals("GET")) {
            send(exchange, 200, new JSONArray(errorReports).toString());
            return;
        }
        if (!method.equals("POST") && !method.equals("PUT")) {
            send(exchange, 405, "");
            return;
        }
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
        if (exchange.getRequestHeaders().getFirst("App-Id") == null || body.isEmpty()) {
            send(exchange, 400, new JSONObject().put("error", 1).put("message", "App-Id and a body are required").toString());
            return;
        }
        errorReports.add(body);
        send(exchange, 200, new JSONObject().put("error", 0).put("received", errorReports.size()).toString());
    }

    /** The query's parameters, percent-decoded; a "+" stays a "+" (base64 values carry it). */
    static java.util.Map<String, String> query(HttpExchange exchange) throws IOException {
        java.util.Map<String, String> params = new java.util.HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(java.net.URLDecoder.decode(key, "UTF-8"), java.net.URLDecoder.decode(value.replace("+", "%2B"), "UTF-8"));
        }
        return params;
    }

    /** The array's values (Android's JSONArray has no toList). */
    static List<Object> list(JSONArray array) {
        List<Object> values = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            values.add(array.opt(i));
        }
        return values;
    }

    static String read(Path file) throws IOException {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    static void send(HttpExchange exchange, int code, String body) throws IOException {
        send(exchange, code, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
