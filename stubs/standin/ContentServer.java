/*
 * Stand-in for the app's content server (the JalnoNorService endpoints behind ApiClient), written
 * for this project so the app and its tests can run against a local server. It answers from the
 * JSON data files in /standin/data/ on the class path and renders the images it names itself.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves GET /api/... (JSON shaped like the app's network entities) and GET /images/NAME.png.
 * Every "{base}" in the data becomes this server's root URL. Items marked "unpublished": true are
 * left out unless the request carries X-SHOW-UNPUBLISH: true; the flag itself is never sent.
 */
public final class ContentServer {

    private static final DateTimeFormatter DAY =
            DateTimeFormatter.ofPattern("uuuu-MM-dd").withResolverStyle(ResolverStyle.STRICT);
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer http;
    private final String root;
    private final Map<String, JsonElement> data = new HashMap<>();
    private final Map<String, byte[]> pngs = new HashMap<>();

    private ContentServer(int port) throws IOException {
        for (String name : new String[]{"images", "categories", "arts", "day-arts", "challenges",
                "streets", "matter-categories", "matters", "force-version"}) {
            data.put(name, readData(name + ".json"));
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        root = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        http.start();
    }

    /** Starts the server on 127.0.0.1; port 0 picks a free port. */
    public static ContentServer start(int port) throws IOException {
        return new ContentServer(port);
    }

    /** The Retrofit base URL, e.g. http://127.0.0.1:PORT/api/. */
    public String baseUrl() {
        return root + "api/";
    }

    public void stop() {
        http.stop(0);
    }

    // ---- request handling ----

    private static final class Failure extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (!"GET".equals(ex.getRequestMethod())) throw new Failure(405, "only GET is served");
            List<String> path = new ArrayList<>();
            for (String s : ex.getRequestURI().getRawPath().split("/")) {
                if (!s.isEmpty()) path.add(URLDecoder.decode(s, StandardCharsets.UTF_8));
            }
            if (path.size() == 2 && path.get(0).equals("images")) {
                send(ex, 200, "image/png", image(path.get(1)));
                return;
            }
            if (path.isEmpty() || !path.get(0).equals("api")) throw new Failure(404, "not found");
            boolean show = "true".equalsIgnoreCase(ex.getRequestHeaders().getFirst("X-SHOW-UNPUBLISH"));
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            JsonElement body = route(path.subList(1, path.size()), q, show);
            sendJson(ex, 200, body);
        } catch (Failure f) {
            sendError(ex, f.code, f.getMessage());
        } catch (RuntimeException e) {
            sendError(ex, 500, String.valueOf(e));
        }
    }

    private JsonElement route(List<String> p, Map<String, String> q, boolean show) throws Failure {
        String first = p.isEmpty() ? "" : p.get(0);
        if (p.size() == 1 && first.equals("categories")) return visibleData("categories", show);
        if (p.size() == 2 && first.equals("v2") && p.get(1).equals("arts")) return arts(q, show);
        if (p.size() == 2 && first.equals("day-arts")) return dayArt(p.get(1), show);
        if (p.size() == 2 && first.equals("challenges")) return byId(visibleData("challenges", show), p.get(1));
        if (p.size() == 2 && first.equals("v2") && p.get(1).equals("challenges")) return versioned("challenges", q, show, null);
        if (p.size() == 2 && first.equals("streets")) return byId(visibleData("streets", show), p.get(1));
        if (p.size() == 1 && first.equals("streets")) return versioned("streets", q, show, null);
        if (p.size() == 1 && first.equals("matter-categories")) return versioned("matter-categories", q, show, null);
        if (p.size() == 1 && first.equals("matters")) {
            String category = q.get("category");
            byId(visibleData("matter-categories", show), category);
            return versioned("matters", q, show, category);
        }
        if (p.size() == 1 && first.equals("force-version")) {
            JsonObject all = data.get("force-version").getAsJsonObject().getAsJsonObject("platforms");
            String platform = q.get("platform");
            if (platform == null || !all.has(platform)) throw new Failure(404, "unknown platform: " + platform);
            return all.get(platform);
        }
        throw new Failure(404, "no such endpoint: /api/" + String.join("/", p));
    }

    /** v2/arts: one page of a category (or of all arts), newest first, between the cursors. */
    private JsonElement arts(Map<String, String> q, boolean show) throws Failure {
        JsonObject file = data.get("arts").getAsJsonObject();
        String category = emptyToNull(q.get("category"));
        boolean all = category == null || category.equals("all");
        if (!all) byId(visibleData("categories", show), category);

        Comparator<JsonObject> order = Comparator
                .comparingLong((JsonObject a) -> -a.get("createTime").getAsLong())
                .thenComparing(a -> a.get("id").getAsString());
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : clean(file.get("arts"), show).getAsJsonArray()) {
            JsonObject a = e.getAsJsonObject();
            if (all || List.of(a.get("tags").getAsString().split(",")).contains(category)) list.add(a);
        }
        list.sort(order);

        int limit = file.get("defaultLimit").getAsInt();
        if (q.get("limit") != null) {
            try {
                limit = Integer.parseInt(q.get("limit"));
            } catch (NumberFormatException e) {
                throw new Failure(400, "bad limit: " + q.get("limit"));
            }
            if (limit < 1) throw new Failure(400, "bad limit: " + limit);
        }
        // Cursors are art ids; they are looked up among all arts, so a hidden art still works.
        String after = emptyToNull(q.get("startAfter"));
        String before = emptyToNull(q.get("endBefore"));
        int from = 0;
        int to = list.size();
        if (after != null) {
            JsonObject c = byId(file.getAsJsonArray("arts"), after).getAsJsonObject();
            from = (int) list.stream().filter(a -> order.compare(a, c) <= 0).count();
        }
        if (before != null) {
            JsonObject c = byId(file.getAsJsonArray("arts"), before).getAsJsonObject();
            to = (int) list.stream().filter(a -> order.compare(a, c) < 0).count();
        }
        int end = Math.max(from, Math.min(to, from + limit));
        List<JsonObject> page = list.subList(from, end);

        JsonObject pagination = new JsonObject();
        pagination.addProperty("startAfter", after);
        pagination.addProperty("endBefore", before);
        pagination.addProperty("nextAfter", end < to ? page.get(page.size() - 1).get("id").getAsString() : null);
        pagination.addProperty("limit", limit);
        JsonObject out = new JsonObject();
        out.add("pagination", pagination);
        JsonArray dataOut = new JsonArray();
        page.forEach(dataOut::add);
        out.add("data", dataOut);
        // The home list (no category) gets its banners and newest challenges on its first page.
        if (all && after == null) {
            out.add("banners", clean(file.get("banners"), show));
            List<JsonObject> challenges = new ArrayList<>();
            visibleData("challenges", show).forEach(c -> challenges.add(c.getAsJsonObject()));
            challenges.sort(Comparator.comparingInt((JsonObject c) -> -c.get("index").getAsInt()));
            JsonArray top = new JsonArray();
            challenges.stream().limit(5).forEach(top::add);
            out.add("challenges", top);
        }
        return out;
    }

    /** day-arts/yyyy-MM-dd: rotates through the pool by the number of days since the first day. */
    private JsonElement dayArt(String date, boolean show) throws Failure {
        JsonObject file = data.get("day-arts").getAsJsonObject();
        LocalDate day;
        try {
            day = LocalDate.parse(date, DAY);
        } catch (DateTimeParseException e) {
            throw new Failure(404, "not a yyyy-MM-dd date: " + date);
        }
        LocalDate firstDay = LocalDate.parse(file.get("firstDay").getAsString(), DAY);
        // One day of slack past today covers a caller in a time zone ahead of this machine.
        if (day.isBefore(firstDay) || day.isAfter(LocalDate.now().plusDays(1))) {
            throw new Failure(404, "no day art for " + date);
        }
        JsonArray pool = clean(file.get("pool"), show).getAsJsonArray();
        int index = (int) Math.floorMod(day.toEpochDay() - firstDay.toEpochDay(), (long) pool.size());
        JsonObject out = new JsonObject();
        out.addProperty("id", date);
        pool.get(index).getAsJsonObject().entrySet().forEach(e -> out.add(e.getKey(), e.getValue()));
        return out;
    }

    /** {reqVersion, version, data}: the requested version is echoed, the data version is ours. */
    private JsonElement versioned(String name, Map<String, String> q, boolean show, String category) {
        JsonObject file = data.get(name).getAsJsonObject();
        JsonArray list = visibleData(name, show);
        if (category != null) {
            JsonArray kept = new JsonArray();
            list.forEach(e -> {
                if (category.equals(e.getAsJsonObject().get("category").getAsString())) kept.add(e);
            });
            list = kept;
        }
        JsonObject out = new JsonObject();
        out.addProperty("reqVersion", q.get("version"));
        // Showing unpublished items is other data, so it gets another version.
        out.addProperty("version", file.get("version").getAsString() + (show ? "-unpublished" : ""));
        out.add("data", list);
        return out;
    }

    // ---- data helpers ----

    private JsonArray visibleData(String name, boolean show) {
        return clean(data.get(name).getAsJsonObject().get("data"), show).getAsJsonArray();
    }

    /** A copy without unpublished items (unless shown) and without the "unpublished" flags. */
    private static JsonElement clean(JsonElement e, boolean show) {
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) {
                boolean unpublished = item.isJsonObject() && item.getAsJsonObject().has("unpublished")
                        && item.getAsJsonObject().get("unpublished").getAsBoolean();
                if (show || !unpublished) out.add(clean(item, show));
            }
            return out;
        }
        if (e.isJsonObject()) {
            JsonObject out = new JsonObject();
            e.getAsJsonObject().entrySet().forEach(m -> {
                if (!m.getKey().equals("unpublished")) out.add(m.getKey(), clean(m.getValue(), show));
            });
            return out;
        }
        return e;
    }

    private static JsonElement byId(JsonArray list, String id) throws Failure {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e;
        }
        throw new Failure(404, "unknown id: " + id);
    }

    private static JsonElement readData(String file) throws IOException {
        try (InputStream in = ContentServer.class.getResourceAsStream("/standin/data/" + file)) {
            if (in == null) throw new IOException("missing class path resource /standin/data/" + file);
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
    }

    private static String emptyToNull(String s) {
        return s == null || s.isEmpty() ? null : s;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return q;
    }

    // ---- images ----

    /**
     * Renders images.json's pixel map NAME as a PNG, one pixel per letter: a letter is its palette
     * colour, '.' is fully transparent (a cell the colouring board leaves out).
     */
    private synchronized byte[] image(String file) throws Failure, IOException {
        if (pngs.containsKey(file)) return pngs.get(file);
        JsonObject images = data.get("images").getAsJsonObject().getAsJsonObject("images");
        String name = file.endsWith(".png") ? file.substring(0, file.length() - 4) : "";
        if (!images.has(name)) throw new Failure(404, "no such image: " + file);
        JsonObject spec = images.getAsJsonObject(name);
        JsonObject palette = spec.getAsJsonObject("palette");
        JsonArray rows = spec.getAsJsonArray("rows");
        int height = rows.size();
        int width = rows.get(0).getAsString().length();
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            String row = rows.get(y).getAsString();
            for (int x = 0; x < width; x++) {
                String letter = String.valueOf(row.charAt(x));
                int argb = letter.equals(".") ? 0
                        : 0xFF000000 | Integer.parseInt(palette.get(letter).getAsString().substring(1), 16);
                img.setRGB(x, y, argb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        pngs.put(file, out.toByteArray());
        return out.toByteArray();
    }

    // ---- responses ----

    private void sendJson(HttpExchange ex, int code, JsonElement body) throws IOException {
        String json = GSON.toJson(body).replace("{base}", root);
        send(ex, code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /** Errors have the app's HttpError shape: {httpCode, message}. */
    private void sendError(HttpExchange ex, int code, String message) throws IOException {
        JsonObject err = new JsonObject();
        err.addProperty("httpCode", code);
        err.addProperty("message", message);
        sendJson(ex, code, err);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
        ex.close();
    }
}
