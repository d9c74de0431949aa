// Replacement for the app's content API server (ApiService.base_url): serves the ad details, the
// movie and TV show lists and one title's details from content.json, and the posters and HLS media
// that the data names, on 127.0.0.1 only.
package contentserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public final class ContentServer {
    /**
     * The key the app sends as api_secret_key (ApiService.api_key).
     */
    public static final String API_KEY = "YOUR_API_SECRET_KEY";
    /**
     * Where content.json and media/ are, from the project's root.
     */
    private static final Path DIR = Paths.get("stubs", "contentserver");

    private final HttpServer server;
    /**
     * The served data; "{base}" in content.json is replaced by this server's address.
     */
    public final JsonObject content;

    private ContentServer(HttpServer server) throws IOException {
        this.server = server;
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        String text = new String(Files.readAllBytes(DIR.resolve("content.json")), StandardCharsets.UTF_8);
        this.content = new Gson().fromJson(text.replace("{base}", base), JsonObject.class);
        server.createContext("/api/", this::api);
        server.createContext("/media/", this::media);
    }

    /**
     * Starts serving on 127.0.0.1:port (0 picks a free port).
     */
    public static ContentServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ContentServer contentServer = new ContentServer(server);
        server.start();
        return contentServer;
    }

    /**
     * The address to give the app as its base_url.
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + this.server.getAddress().getPort() + "/api/";
    }

    public void stop() {
        this.server.stop(0);
    }

    /**
     * Runs the server until the process ends; the argument is the port (default 8080).
     */
    public static void main(String[] args) throws IOException {
        ContentServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Content server at " + server.getBaseUrl());
    }

    private void api(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(URLDecoder.decode(keyValue[0], "UTF-8"), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
        }
        if (!API_KEY.equals(query.get("api_secret_key"))) {
            sendError(exchange, 403, "invalid api_secret_key");
            return;
        }
        JsonElement answer;
        switch (exchange.getRequestURI().getPath().substring("/api/".length())) {
            case "get_admob_ads_details":
                answer = this.content.get("ads");
                break;
            case "get_latest_movies":
                answer = this.content.get("movies");
                break;
            case "get_tvseries":
                answer = this.content.get("tvseries");
                break;
            case "get_single_details":
                answer = find(query.get("videoType"), query.get("videoid"));
                break;
            default:
                answer = null;
        }
        if (answer == null) {
            sendError(exchange, 404, "not found");
        } else {
            send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Looks a title up by id among the movies ("movie") or the series ("tvseries").
     */
    private JsonElement find(String type, String id) {
        JsonArray titles = "movie".equals(type) ? this.content.getAsJsonArray("movies")
                : "tvseries".equals(type) ? this.content.getAsJsonArray("tvseries") : new JsonArray();
        for (JsonElement title : titles) {
            if (title.getAsJsonObject().get("videos_id").getAsString().equals(id)) {
                return title;
            }
        }
        return null;
    }

    private void media(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/media/".length());
        Path file = DIR.resolve("media").resolve(name);
        if (!name.matches("[\\w-]+\\.\\w+") || !Files.isRegularFile(file)) {
            sendError(exchange, 404, "not found");
            return;
        }
        String type = name.endsWith(".m3u8") ? "application/vnd.apple.mpegurl"
                : name.endsWith(".ts") ? "video/mp2t" : name.endsWith(".png") ? "image/png" : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file));
    }

    private static void sendError(HttpExchange exchange, int status, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("status", "error");
        error.addProperty("message", message);
        send(exchange, status, "application/json", error.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
