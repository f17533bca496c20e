/*
 * Stand-in for the app's share server (the ShareService endpoints behind ShareClient), written for
 * this project so the app and its tests can run against a local server. It checks the upload
 * signature with the share keys that the native-lib stand-in gives the app (system properties
 * jalnonor.share.appKey / jalnonor.share.secretKey), keeps each uploaded video and answers its
 * link and expiry.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * GET timestamp answers the server time (ms). POST share (multipart, part "file") needs the headers
 * X-APP-KEY (the app key), X-SIGN-TIMESTAMP, X-SIGN-CLIENT and X-SIGN = hex SHA-256 of
 * timestamp + APP_ID + secret key; it answers {"shareUrl", "expiredDate", "isCache": false}, the
 * link staying valid for LINK_LIFETIME_MS. A wrong key or signature gets 401. GET v/NAME serves a
 * kept video.
 */
public final class ShareServer {

    /** The client id the app signs with (the literal in the painting screens' signature). */
    private static final String APP_ID = "com.evrarel.dopixel";
    private static final long LINK_LIFETIME_MS = 7L * 24 * 3600 * 1000;

    private final HttpServer http;
    private final String root;
    private final Map<String, byte[]> videos = new ConcurrentHashMap<>();
    private final AtomicInteger uploads = new AtomicInteger();

    private ShareServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        root = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        http.start();
    }

    /** Starts the server on 127.0.0.1; port 0 picks a free port. */
    public static ShareServer start(int port) throws IOException {
        return new ShareServer(port);
    }

    private static ShareServer shared;

    /**
     * One server for the whole test run, its address set as jalnonor.share.url on first call:
     * ShareClient builds its Retrofit once per process, so test classes that each start (and stop)
     * their own server would leave it pointing at a stopped one.
     */
    public static synchronized ShareServer shared() throws IOException {
        if (shared == null) {
            shared = start(0);
            System.setProperty("jalnonor.share.url", shared.baseUrl());
        }
        return shared;
    }

    /** The Retrofit base URL (jalnonor.share.url). */
    public String baseUrl() {
        return root;
    }

    public void stop() {
        http.stop(0);
    }

    /** Uploads accepted so far. */
    public int uploadCount() {
        return uploads.get();
    }

    /** The video kept for a link this server gave, or null. */
    public byte[] video(String shareUrl) {
        return shareUrl.startsWith(root + "v/") ? videos.get(shareUrl.substring(root.length() + 2)) : null;
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (method.equals("GET") && path.equals("/timestamp")) {
                send(ex, 200, "application/json", Long.toString(now()).getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("POST") && path.equals("/share")) {
                share(ex);
            } else if (method.equals("GET") && path.startsWith("/v/") && videos.containsKey(path.substring(3))) {
                send(ex, 200, "video/mp4", videos.get(path.substring(3)));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private void share(HttpExchange ex) throws IOException {
        String appKey = ex.getRequestHeaders().getFirst("X-APP-KEY");
        String sign = ex.getRequestHeaders().getFirst("X-SIGN");
        String time = ex.getRequestHeaders().getFirst("X-SIGN-TIMESTAMP");
        String client = ex.getRequestHeaders().getFirst("X-SIGN-CLIENT");
        String key = System.getProperty("jalnonor.share.appKey", "standin-app-key");
        String secret = System.getProperty("jalnonor.share.secretKey", "standin-secret-key");
        byte[] body = ex.getRequestBody().readAllBytes();
        byte[] file = filePart(ex.getRequestHeaders().getFirst("Content-Type"), body);
        if (!key.equals(appKey) || time == null || client == null || sign == null
                || !sign.equals(sha256(time + APP_ID + secret))) {
            send(ex, 401, "application/json", "{\"error\":\"bad signature\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (file == null || file.length == 0) {
            send(ex, 400, "application/json", "{\"error\":\"no file\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = uploads.incrementAndGet() + "-" + Long.toHexString(now()) + ".mp4";
        videos.put(name, file);
        String json = "{\"shareUrl\":\"" + root + "v/" + name + "\",\"expiredDate\":"
                + (now() + LINK_LIFETIME_MS) + ",\"isCache\":false}";
        send(ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    /** The bytes of the multipart part named "file", or null. */
    private static byte[] filePart(String contentType, byte[] body) {
        if (contentType == null || !contentType.contains("boundary=")) return null;
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), start + delimiter.length);
            if (headersEnd < 0 || next < 0) return null;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
            if (headers.contains("name=\"file\"")) {
                byte[] out = new byte[next - headersEnd - 4];
                System.arraycopy(body, headersEnd + 4, out, 0, out.length);
                return out;
            }
            start = next + 2;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
