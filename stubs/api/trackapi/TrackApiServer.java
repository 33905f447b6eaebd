// Stand-in for the track API that FragmentMusicOnline and FragmentSearchMusic call (see README),
// over the catalog in catalog.tsv: tracks.json?client_id=ID&q=QUERY&limit=N answers a JSON array
// of the tracks whose title or username holds QUERY, ignoring case, at most N of them, or 401
// without a client id. It serves the artwork and streams it hands out from files/.
// Run alone with: java stubs/api/trackapi/TrackApiServer.java PORT [FOLDER, default stubs/api]
package trackapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TrackApiServer {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        start(port, Paths.get(args.length > 1 ? args[1] : "stubs/api"));
        System.out.println("Track API on http://localhost:" + port + "/");
    }

    public static HttpServer start(int port, Path folder) throws IOException {
        List<String[]> catalog = new ArrayList<>();
        for (String line : Files.readAllLines(folder.resolve("catalog.tsv"), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) catalog.add(line.split("\t"));
        }
        Path files = folder.resolve("files").toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/tracks.json", exchange -> tracks(exchange, catalog));
        server.createContext("/files/", exchange -> {
            Path file = files.resolve(exchange.getRequestURI().getPath().substring("/files/".length())).normalize();
            if (!file.startsWith(files) || !Files.isRegularFile(file)) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, file.toString().endsWith(".png") ? "image/png" : "audio/mpeg", Files.readAllBytes(file));
            }
        });
        server.start();
        return server;
    }

    // Columns of catalog.tsv: title, username, likes, duration in ms, artwork file, stream file.
    static void tracks(HttpExchange exchange, List<String[]> catalog) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        if (query.getOrDefault("client_id", "").isEmpty()) {
            send(exchange, 401, "application/json", "{\"error\":\"client_id required\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String q = query.getOrDefault("q", "").toLowerCase(Locale.ROOT);
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : catalog.size();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";

        StringBuilder json = new StringBuilder("[");
        int count = 0;
        for (String[] track : catalog) {
            if (count == limit) break;
            if (!track[0].toLowerCase(Locale.ROOT).contains(q) && !track[1].toLowerCase(Locale.ROOT).contains(q)) continue;
            if (count++ > 0) json.append(',');
            json.append("{\"title\":").append(quote(track[0]))
                    .append(",\"artwork_url\":").append(quote(base + "files/" + track[4]))
                    .append(",\"stream_url\":").append(quote(base + "files/" + track[5]))
                    .append(",\"user\":{\"username\":").append(quote(track[1])).append('}')
                    .append(",\"permalink_url\":").append(quote(base + slug(track[1]) + "/" + slug(track[0])))
                    .append(",\"likes_count\":").append(Integer.parseInt(track[2]))
                    .append(",\"duration\":").append(Integer.parseInt(track[3]))
                    .append('}');
        }
        send(exchange, 200, "application/json", json.append(']').toString().getBytes(StandardCharsets.UTF_8));
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static String slug(String text) {
        return text.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-");
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
