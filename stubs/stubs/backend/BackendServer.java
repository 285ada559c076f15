// Stand-in for the backend REST server: a small JSON-over-HTTP server on 127.0.0.1 under /api/,
// routing each request (method + path pattern) to a handler that works on the in-memory Store.
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** What a handler sees: path parameters ({id} in the pattern), query parameters and the JSON body. */
    record Request(List<String> params, Map<String, String> query, JsonObject body) {
        /** A named argument, from the query string or else from the body. */
        String arg(String name) {
            String value = query.get(name);
            return value != null ? value : Store.str(body, name);
        }

        /** A user id argument: 400 when missing, 404 when unknown. */
        String userArg(String name, Store store) {
            String id = arg(name);
            if (id == null || id.isEmpty()) throw new Store.ApiError(400, name + " is required");
            store.user(id);
            return id;
        }

        int intArg(String name, int fallback) {
            String value = arg(name);
            try {
                return value == null || value.isEmpty() ? fallback : (int) Math.round(Double.parseDouble(value));
            } catch (NumberFormatException e) {
                throw new Store.ApiError(400, name + " must be a number");
            }
        }
    }

    interface Handler {
        JsonElement handle(Request request);
    }

    private record Route(String method, Pattern pattern, Handler handler) { }

    private final Store store;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final List<Route> routes = new ArrayList<>();

    private BackendServer(int port, Reader seed) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // The seed's media links name this server as {media}, whatever port it got.
        StringBuilder text = new StringBuilder();
        char[] buffer = new char[8192];
        for (int n; (n = seed.read(buffer)) != -1; ) text.append(buffer, 0, n);
        store = new Store(new java.io.StringReader(text.toString()
                .replace("{media}", "http://127.0.0.1:" + http.getAddress().getPort() + "/media")));
        registerRoutes();
        http.createContext("/", this::serve);
        http.createContext("/media/", this::media);
        http.setExecutor(pool);
        http.start();
    }

    public static BackendServer start(int port, Reader seed) {
        try {
            return new BackendServer(port, seed);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        String seedPath = args.length > 1 ? args[1] : "stubs/server-data/seed.json";
        BackendServer server;
        try (Reader seed = new FileReader(seedPath, StandardCharsets.UTF_8)) {
            server = start(port, seed);
        }
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + server.getPort() + "/api/");
    }

    // ---- routes ----

    private void registerRoutes() {
        route("GET", "recentCalls", r -> store.recentCallsOf(r.userArg("userId", store),
                r.arg("includes") != null && Arrays.asList(r.arg("includes").split(",")).contains("calls"),
                r.intArg("skip", 0), r.intArg("limit", 30)));
        route("PUT", "recentCalls/multiple/markAsRead", r -> {
            store.markAllAsRead(r.userArg("userId", store));
            return success();
        });
        route("PUT", "recentCalls/{id}/markAsRead", r -> {
            store.markAsRead(store.row(r.params().get(0)), r.userArg("userId", store));
            return success();
        });
        route("DELETE", "recentCalls/{id}", r -> {
            store.delete(store.row(r.params().get(0)), r.userArg("userId", store));
            return success();
        });
        route("POST", "calls", r -> {
            store.createCall(r.userArg("callerId", store), r.userArg("userId", store), r.arg("id"), r.arg("type"));
            return success();
        });
        route("PUT", "calls/{id}/response", r -> {
            JsonObject call = store.call(r.params().get(0));
            Integer duration = r.arg("duration") == null ? null : r.intArg("duration", 0);
            store.respond(call, r.userArg("userId", store), r.arg("type"), duration);
            return success();
        });
        route("GET", "conversations", r -> store.conversationsOf(r.userArg("userId", store),
                r.arg("isGroup") == null ? null : Boolean.valueOf(r.arg("isGroup")),
                r.arg("include") != null && Arrays.asList(r.arg("include").split(",")).contains("membersList"),
                r.intArg("skip", 0), r.intArg("limit", 30)));
        route("GET", "conversations/{id}", r -> store.renderConversation(store.conversation(r.params().get(0)), r.arg("userId"),
                r.arg("include") != null && Arrays.asList(r.arg("include").split(",")).contains("membersList")));
        route("GET", "users/{id}", r -> store.user(r.params().get(0)).deepCopy());
        route("GET", "friends", r -> friends(r, r.intArg("skip", 0), r.intArg("limit", 50)));
        route("GET", "friends/count", r -> count(friends(r, 0, Integer.MAX_VALUE).size()));
        route("GET", "blocks", r -> store.blockedBy(r.userArg("userId", store), r.intArg("skip", 0), r.intArg("limit", 50)));
        route("GET", "blocks/count", r -> count(store.blockedBy(r.userArg("userId", store), 0, Integer.MAX_VALUE).size()));
        route("GET", "conversations/{id}/messages", r -> store.messagesOf(store.conversation(r.params().get(0)),
                r.userArg("userId", store), r.intArg("skip", 0), r.intArg("limit", 50)));
        route("POST", "conversations/{id}/messages", r -> store.addMessage(store.conversation(r.params().get(0)),
                r.userArg("userId", store), r.body()));
    }

    /** The friends list and its count take the same filters: online, includeBlocked (default true), search. */
    private JsonArray friends(Request r, int skip, int limit) {
        return store.friendsOf(r.userArg("userId", store), r.arg("online") == null ? null : Boolean.valueOf(r.arg("online")),
                !"false".equals(r.arg("includeBlocked")), r.arg("search"), skip, limit);
    }

    /** Registers a handler; {@code path} is relative to /api/ and each {name} matches one path segment. */
    private void route(String method, String path, Handler handler) {
        routes.add(new Route(method, Pattern.compile(path.replaceAll("\\{\\w+}", "([^/]+)")), handler));
    }

    private static JsonObject count(int count) {
        JsonObject out = new JsonObject();
        out.addProperty("count", count);
        return out;
    }

    private static JsonObject success() {
        JsonObject ok = new JsonObject();
        ok.addProperty("status", "success");
        return ok;
    }

    // ---- HTTP plumbing ----

    /** The messages' files, as GET /media/<name> from stubs/server-data/media (relative to the working directory). */
    private void media(HttpExchange exchange) throws IOException {
        java.nio.file.Path folder = java.nio.file.Paths.get("stubs/server-data/media").toAbsolutePath().normalize();
        java.nio.file.Path file = folder.resolve(exchange.getRequestURI().getPath().substring("/media/".length())).normalize();
        if (!file.startsWith(folder) || !java.nio.file.Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            byte[] bytes = java.nio.file.Files.readAllBytes(file);
            String type = java.net.URLConnection.guessContentTypeFromName(file.toString());
            exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + exchange.getResponseCode());
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonElement answer;
        try {
            answer = dispatch(exchange);
        } catch (Store.ApiError e) {
            status = e.status;
            answer = error(e.getMessage(), status);
        } catch (JsonParseException | IllegalStateException | ClassCastException | NumberFormatException e) {
            status = 400;
            answer = error("Bad request: " + e.getMessage(), status);
        } catch (RuntimeException e) {
            status = 500;
            answer = error(e.toString(), status);
        }
        byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
    }

    private JsonElement dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!path.startsWith("/api/")) throw new Store.ApiError(404, "Unknown path: " + path);
        String relative = path.substring("/api/".length()).replaceAll("/+$", "");
        for (Route route : routes) {
            Matcher m = route.pattern().matcher(relative);
            if (!route.method().equals(exchange.getRequestMethod()) || !m.matches()) continue;
            List<String> params = new ArrayList<>();
            for (int i = 1; i <= m.groupCount(); i++) params.add(m.group(i));
            Request request = new Request(params, query(exchange.getRequestURI().getRawQuery()), body(exchange));
            synchronized (store) {
                return route.handler().handle(request);
            }
        }
        throw new Store.ApiError(404, "Unknown path: " + exchange.getRequestMethod() + " " + path);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            out.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return out;
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (text.isBlank()) return new JsonObject();
        JsonElement parsed = JsonParser.parseString(text);
        if (!parsed.isJsonObject()) throw new Store.ApiError(400, "Body must be a JSON object");
        return parsed.getAsJsonObject();
    }

    private static JsonObject error(String message, int code) {
        JsonObject inner = new JsonObject();
        inner.addProperty("message", message);
        inner.addProperty("code", code);
        JsonObject out = new JsonObject();
        out.add("error", inner);
        return out;
    }
}
