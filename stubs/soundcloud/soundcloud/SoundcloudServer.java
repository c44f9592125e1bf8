// Stand-in for the SoundCloud API, which can't be reached here: a small HTTP server on 127.0.0.1
// over catalogue.tsv beside this file (id, title, artist or "-", genre, duration in ms). It answers
// only what the app calls: related tracks, stream URLs and artwork.
package soundcloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class SoundcloudServer {
    private static final Pattern RELATED = Pattern.compile("/tracks/(\\d+)/related");
    private static final Pattern STREAM = Pattern.compile("/media/(\\d+)/stream/\\w+");
    private static final Pattern LIMIT = Pattern.compile("(^|&)limit=(\\d+)");

    /** Starts the server on a free port and points the soundcloud.api setting at it. */
    public static HttpServer start() throws IOException {
        Map<String, String[]> catalogue = new LinkedHashMap<>();
        for (String line : Files.readAllLines(Paths.get("stubs/soundcloud/soundcloud/catalogue.tsv"))) {
            String[] track = line.split("\t");
            catalogue.put(track[0], track);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            try {
                answer(exchange, base, catalogue);
            } catch (Exception e) {
                send(exchange, 500, e.toString().getBytes());
            }
        });
        server.start();
        System.setProperty("soundcloud.api", base);
        return server;
    }

    private static void answer(HttpExchange exchange, String base, Map<String, String[]> catalogue) throws Exception {
        String path = exchange.getRequestURI().getPath();
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        Matcher related = RELATED.matcher(path);
        Matcher stream = STREAM.matcher(path);
        // Every artwork path, whatever the id, gets the same plain 64×64 PNG, unlike SoundCloud,
        // which serves each track's own cover.
        if (path.startsWith("/artwork/")) {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Graphics graphics = image.getGraphics();
            graphics.setColor(new Color(67, 160, 71));
            graphics.fillRect(0, 0, 64, 64);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            send(exchange, 200, png.toByteArray());
        } else if (!related.matches() && !stream.matches()) {
            send(exchange, 404, new byte[0]);
        } else if (!query.matches("(.*&)?client_id=[^&]+.*")) {
            send(exchange, 401, new byte[0]);
        } else if (stream.matches()) {
            send(exchange, 200, new JSONObject().put("url", base + "/stream/" + stream.group(1)).toString().getBytes());
        } else if (!catalogue.containsKey(related.group(1))) {
            send(exchange, 404, new byte[0]);
        } else {
            String[] track = catalogue.get(related.group(1));
            Matcher limit = LIMIT.matcher(query);
            int max = limit.find() ? Integer.parseInt(limit.group(2)) : 10;
            JSONArray collection = new JSONArray();
            for (String[] other : catalogue.values()) {
                if (collection.length() < max && other != track && other[3].equals(track[3])) {
                    collection.put(relatedTrack(base, other));
                }
            }
            send(exchange, 200, new JSONObject().put("collection", collection).toString().getBytes());
        }
    }

    private static JSONObject relatedTrack(String base, String[] track) throws Exception {
        JSONObject json = new JSONObject().put("id", Long.parseLong(track[0])).put("title", track[1])
                .put("duration", Integer.parseInt(track[4])).put("artwork_url", base + "/artwork/" + track[0]);
        if (!track[2].equals("-")) {
            json.put("publisher_metadata", new JSONObject().put("artist", track[2]));
        }
        JSONArray transcodings = new JSONArray();
        for (String protocol : new String[]{"hls", "progressive"}) {
            transcodings.put(new JSONObject().put("url", base + "/media/" + track[0] + "/stream/" + protocol));
        }
        return json.put("media", new JSONObject().put("transcodings", transcodings));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
