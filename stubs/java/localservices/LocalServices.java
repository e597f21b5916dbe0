// Local stand-in for the program's remote services: remote config, catalog API, asset store (S3
// path-style GET), analytics sink, paywall and app-login pages, billing and institutional
// endpoints, the analytics IP lookup. One JDK HttpServer on a loopback port, serving the data
// files under stubs/localservices/ (see the README.md there).
package localservices;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

public final class LocalServices {

    private interface Route {
        void handle(HttpExchange exchange, byte[] body) throws Exception;
    }

    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /** Every message the analytics sink received, for tests to read. */
    public final List<JsonObject> analyticsReceived = Collections.synchronizedList(new ArrayList<>());
    /** Data folder: the localServicesDir system property, else stubs/localservices. */
    private final Path dir = Paths.get(System.getProperty("localServicesDir", "stubs/localservices")).toAbsolutePath().normalize();

    private LocalServices(HttpServer server) {
        this.server = server;
    }

    /**
     * Starts the server on the loopback interface; port 0 takes a free port.
     */
    public static LocalServices start(int port) throws IOException {
        LocalServices services = new LocalServices(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
        services.route("/", services::assetStore);
        services.route("/config/", services::remoteConfig);
        services.route("/api/catalog/", services::catalog);
        services.route("/api/restore-user", (ex, body) -> json(ex, 200, "{\"restore\":false}"));
        services.route("/stripe/", services::stripe);
        services.route("/institutional/", services::institutional);
        services.route("/v1/", services::analytics);
        services.route("/ip/", (ex, body) -> send(ex, 200, "text/plain", ex.getRemoteAddress().getAddress().getHostAddress().getBytes(StandardCharsets.UTF_8)));
        services.route("/desktop/", (ex, body) -> json(ex, 200, "{\"success\":true}"));
        services.route("/paywall/", (ex, body) -> services.file(ex, "pages/paywall.html"));
        services.route("/app-login/", (ex, body) -> services.file(ex, "pages/app-login.html"));
        services.route("/pages/", (ex, body) -> services.file(ex, ex.getRequestURI().getPath().substring(1)));
        services.server.setExecutor(services.executor);
        services.server.start();
        System.out.println("[local services] " + services.baseUrl() + " serving " + services.dir);
        return services;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        String host = server.getAddress().getAddress().getHostAddress();
        return "http://" + (host.contains(":") ? "[" + host + "]" : host) + ":" + getPort();
    }

    /**
     * Sets the system properties that point the program's remote addresses at this server, and
     * returns them.
     */
    public Map<String, String> systemProperties() {
        String base = baseUrl();
        Map<String, String> properties = new LinkedHashMap<>();
        properties.put("remoteConfigUrl", base + "/config/remote-config.json");
        properties.put("paywallUrl", base + "/paywall/");
        properties.put("appLoginUrl", base + "/app-login/");
        properties.put("institutionalLoginUrl", base + "/institutional/login");
        properties.put("institutionalLicenseUrl", base + "/institutional/license");
        properties.put("segmentEndpoint", base);
        properties.put("assetStoreEndpoint", base);
        properties.put("ipAddressUrl", base + "/ip/");
        properties.forEach(System::setProperty);
        return properties;
    }

    /**
     * The README's run: starts the services on a free port, points the program's settings at them
     * and starts the host program with the given arguments.
     */
    public static void main(String[] args) throws Exception {
        LocalServices services = start(0);
        services.systemProperties().forEach((key, value) -> System.out.println("-D" + key + "=" + value));
        com.ralranor.sweethome3d.SweetHome3D.main(args);
    }

    private void route(String path, Route route) {
        server.createContext(path, exchange -> {
            try {
                InputStream in = exchange.getRequestBody();
                if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                    in = new GZIPInputStream(in);
                }
                byte[] body = in.readAllBytes();
                if (!path.equals("/v1/")) {
                    System.out.println("[local services] " + exchange.getRequestMethod() + " " + exchange.getRequestURI()
                            + (body.length > 0 && !path.equals("/institutional/") ? " " + new String(body, StandardCharsets.UTF_8) : ""));
                }
                route.handle(exchange, body);
            } catch (Exception e) {
                System.out.println("[local services] error on " + exchange.getRequestURI() + ": " + e);
                try {
                    json(exchange, 500, GSON.toJson(Map.of("error", String.valueOf(e))));
                } catch (IOException alreadySent) {
                    // The response had started; closing the exchange below ends it.
                }
            } finally {
                exchange.close();
            }
        });
    }

    /** GET /config/remote-config.json: the config file with ${base} replaced by this server's URL. */
    private void remoteConfig(HttpExchange exchange, byte[] body) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/config/remote-config.json")) {
            json(exchange, 404, "{\"error\":\"not found\"}");
            return;
        }
        String config = Files.readString(dir.resolve("remote-config.json")).replace("${base}", baseUrl());
        send(exchange, 200, "application/json", config.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * GET /api/catalog/{categories|subcategories|tags|brands|models}: the rows of that list in
     * catalog.json whose updated_at is after the modified_after parameter (all rows when it is
     * missing or empty), as {"list": [rows]}.
     */
    private void catalog(HttpExchange exchange, byte[] body) throws IOException {
        String list = exchange.getRequestURI().getPath().substring("/api/catalog/".length());
        JsonObject catalog = JsonParser.parseString(Files.readString(dir.resolve("catalog.json"))).getAsJsonObject();
        if (!catalog.has(list)) {
            json(exchange, 404, "{\"error\":\"unknown list\"}");
            return;
        }
        String after = query(exchange).get("modified_after");
        Instant since;
        try {
            since = after == null || after.isEmpty() ? null : Instant.parse(after);
        } catch (DateTimeParseException e) {
            json(exchange, 400, "{\"error\":\"modified_after is not an ISO-8601 time\"}");
            return;
        }
        JsonArray rows = new JsonArray();
        for (JsonElement row : catalog.getAsJsonArray(list)) {
            if (since == null || Instant.parse(row.getAsJsonObject().get("updated_at").getAsString()).isAfter(since)) {
                rows.add(row);
            }
        }
        JsonObject response = new JsonObject();
        response.add(list, rows);
        System.out.println("[local services] catalog " + list + " modified_after=" + after + " -> " + rows.size() + " rows");
        json(exchange, 200, GSON.toJson(response));
    }

    /**
     * Billing: products are served from stripe-products.json for the requested ids; the user is
     * never subscribed, nothing is restored and no checkout or portal token is issued.
     */
    private void stripe(HttpExchange exchange, byte[] body) throws IOException {
        switch (exchange.getRequestURI().getPath()) {
            case "/stripe/products" -> {
                Set<String> ids = new HashSet<>();
                JsonObject request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                request.getAsJsonArray("productIds").forEach(id -> ids.add(id.getAsString()));
                JsonArray products = new JsonArray();
                JsonObject file = JsonParser.parseString(Files.readString(dir.resolve("stripe-products.json"))).getAsJsonObject();
                for (JsonElement product : file.getAsJsonArray("products")) {
                    if (ids.contains(product.getAsJsonObject().get("productId").getAsString())) {
                        products.add(product);
                    }
                }
                JsonObject response = new JsonObject();
                response.add("products", products);
                json(exchange, 200, GSON.toJson(response));
            }
            case "/stripe/subscription" -> json(exchange, 200, "{\"isPro\":false,\"status\":\"success\",\"canUseFt\":true}");
            case "/stripe/restore" -> json(exchange, 200, "{\"success\":false,\"stripeId\":\"\",\"subscriptions\":[]}");
            case "/stripe/purchase-token", "/stripe/manage-token" -> json(exchange, 200, "{\"token\":\"\"}");
            default -> json(exchange, 404, "{\"error\":\"not found\"}");
        }
    }

    /** Institutional login and licence check: always refused. */
    private void institutional(HttpExchange exchange, byte[] body) throws IOException {
        switch (exchange.getRequestURI().getPath()) {
            case "/institutional/login" -> json(exchange, 200, "{\"status\":\"error_wrong_credentials\"}");
            case "/institutional/license" -> json(exchange, 200, "{\"status\":\"error\"}");
            default -> json(exchange, 404, "{\"error\":\"not found\"}");
        }
    }

    /** Segment batch sink: POST /v1/import or /v1/batch, each message printed. */
    private void analytics(HttpExchange exchange, byte[] body) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/+$", "");
        // Any POST batch is accepted without looking for a write key, which Segment itself
        // requires, in basic authentication or in the body, before it takes a batch.
        if (!exchange.getRequestMethod().equals("POST") || !(path.equals("/v1/import") || path.equals("/v1/batch"))) {
            json(exchange, 404, "{\"success\":false}");
            return;
        }
        JsonArray batch = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("batch");
        System.out.println("[analytics sink] batch of " + batch.size() + " message(s)");
        for (JsonElement element : batch) {
            JsonObject message = element.getAsJsonObject();
            analyticsReceived.add(message);
            System.out.println("[analytics sink] " + text(message, "type") + " " + text(message, "event")
                    + " user=" + text(message, "userId") + " properties=" + message.get("properties"));
        }
        json(exchange, 200, "{\"success\":true}");
    }

    /** S3 path-style GET /{bucket}/{key} from assets/{bucket}/{key}; S3-style XML errors. */
    private void assetStore(HttpExchange exchange, byte[] body) throws Exception {
        String[] parts = exchange.getRequestURI().getPath().substring(1).split("/", 2);
        Path assets = dir.resolve("assets");
        Path bucket = assets.resolve(parts[0]).normalize();
        String key = parts.length > 1 ? parts[1].replaceFirst("^/+", "") : "";
        // The root path gives NoSuchBucket here, like an unknown bucket does, while S3 itself
        // answers a path-style GET of the root with the list of buckets.
        if (parts[0].isEmpty() || !bucket.getParent().equals(assets) || !Files.isDirectory(bucket)) {
            s3Error(exchange, 404, "NoSuchBucket", "The specified bucket does not exist.", parts[0]);
        } else if (!exchange.getRequestMethod().equals("GET")) {
            s3Error(exchange, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.", key);
        } else {
            Path file = bucket.resolve(key).normalize();
            // A GET of the bucket itself, with an empty key as in /bucket/, gives NoSuchKey here,
            // while S3 answers it with a listing of the bucket's objects.
            if (key.isEmpty() || !file.startsWith(bucket) || !Files.isRegularFile(file)) {
                s3Error(exchange, 404, "NoSuchKey", "The specified key does not exist.", key);
                return;
            }
            byte[] data = Files.readAllBytes(file);
            StringBuilder md5 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                md5.append(String.format("%02x", b));
            }
            exchange.getResponseHeaders().set("ETag", "\"" + md5 + "\"");
            exchange.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME
                    .format(Files.getLastModifiedTime(file).toInstant().atOffset(ZoneOffset.UTC)));
            // Range and conditional request headers are ignored, so the whole object always comes
            // back with 200, where S3 sends 206 with the asked bytes for a Range and 304 when
            // If-None-Match matches the ETag.
            send(exchange, 200, contentType(file), data);
        }
    }

    private static void s3Error(HttpExchange exchange, int status, String code, String message, String resource) throws IOException {
        // RequestId is always the fixed word local here, while S3 gives each request its own id.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
                + "</Message><Resource>" + resource.replace("&", "&amp;").replace("<", "&lt;")
                + "</Resource><RequestId>local</RequestId></Error>";
        send(exchange, status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    /** A file under the data folder; 404 when missing or outside it. */
    private void file(HttpExchange exchange, String relativePath) throws IOException {
        Path file = dir.resolve(relativePath).normalize();
        if (!file.startsWith(dir) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, contentType(file), Files.readAllBytes(file));
    }

    private static String contentType(Path file) {
        String name = file.getFileName().toString();
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".zip")) return "application/zip";
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        if (name.endsWith(".json")) return "application/json";
        return "application/octet-stream";
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static String text(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? "-" : element.getAsString();
    }

    private static void json(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
