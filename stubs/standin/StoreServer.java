/*
 * Stand-in for the host of the "more apps" config (the MAIN_DOMAIN that RxImages.getMainDomain
 * reads, behind AppLauncher.getConfigUrl), written for this project so the app and its tests can
 * run against a local server. It answers from /standin/data/appstore.json on the class path and
 * renders the plain icon and banner images that file names.
 */
package standin;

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
import java.nio.charset.StandardCharsets;

/**
 * GET apps/matrix/PACKAGE.json (and apps/matrix/configs/PACKAGE.json) answers that package's
 * config, every "{base}" replaced by this server's root URL; GET apps/images/NAME.png answers a
 * PNG of one colour. Anything else is 404.
 */
public final class StoreServer {

    private final HttpServer http;
    private final String root;
    private final JsonObject data;

    private StoreServer(int port) throws IOException {
        try (InputStream in = StoreServer.class.getResourceAsStream("/standin/data/appstore.json")) {
            if (in == null) throw new IOException("missing class path resource /standin/data/appstore.json");
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        root = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        http.start();
    }

    /** Starts the server on 127.0.0.1; port 0 picks a free port. */
    public static StoreServer start(int port) throws IOException {
        return new StoreServer(port);
    }

    /** The domain the app takes (ends with "/"), e.g. http://127.0.0.1:PORT/. */
    public String baseUrl() {
        return root;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/apps/matrix/") && path.endsWith(".json")) {
                String name = path.substring(path.lastIndexOf('/') + 1, path.length() - 5);
                JsonElement config = data.getAsJsonObject("configs").get(name);
                if (config != null) {
                    String json = config.toString().replace("{base}", root);
                    send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
                    return;
                }
            } else if (path.startsWith("/apps/images/") && path.endsWith(".png")) {
                String name = path.substring("/apps/images/".length(), path.length() - 4);
                JsonObject spec = data.getAsJsonObject("images").getAsJsonObject(name);
                if (spec != null) {
                    send(ex, 200, "image/png", png(spec));
                    return;
                }
            }
            send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] png(JsonObject spec) throws IOException {
        int w = spec.get("width").getAsInt();
        int h = spec.get("height").getAsInt();
        int rgb = Integer.parseInt(spec.get("color").getAsString().substring(1), 16);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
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
