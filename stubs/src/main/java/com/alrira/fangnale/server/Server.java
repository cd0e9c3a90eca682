package com.alrira.fangnale.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Stands in for the app's own server (NetConstant.HOST, which can't be had): a small working
 * replacement on the JDK's com.sun.net.httpserver, with no JSON library (see Json). It keeps its
 * users, tokens, articles, comments, messages, score, prizes and orders in memory (Api) and its
 * fixed seed data (channels, EPG schedules, goods...) in the files of resources/server/ (Seed).
 *
 * Start: java -cp stubs/target/classes com.alrira.fangnale.server.Server [port]  (default 8080)
 * In tests: Server s = Server.start(0); ... s.getBaseUrl() ... s.stop();
 *
 * Besides the JSON endpoints (Api) it serves the config (STATUS), the channel zip and js.zip the
 * config names, the navigation page /html/dh/, the random stream /b/rand_play_yue.php,
 * placeholder playlists and segments under /media/, placeholder images under /img/ and uploaded
 * images under /upload/.
 */
public final class Server {

    /** The key of the app's AES for login and register fields (same placeholder as the app). */
    static final String AES_KEY = "YOUR_AES_KEY_16B";
    /** The key of the encrypted config reply: the app's NativeEncrypt.getSalt() placeholder. */
    static final String CONFIG_KEY = "YOUR_NATIVE_SALT";
    /** The one entry of the channel zip, as the app reads it. */
    static final String CHANNEL_ENTRY = "channellist_for_91ktv.txt";

    private final HttpServer http;
    private final ExecutorService pool;
    private final Seed seed;
    private final Api api;
    private final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();

    private Server(int port) throws IOException {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        seed = new Seed();
        api = new Api(seed);
        // small replies go out at once, not after the client's delayed ACK (about 40 ms a request)
        System.setProperty("sun.net.httpserver.nodelay", "true");
        http = HttpServer.create(new InetSocketAddress(port), 0);
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on port (0 = a free port) and returns it serving. */
    public static Server start(int port) throws IOException {
        return new Server(port);
    }

    /** The bound port. */
    public int getPort() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:PORT, the address to put into the app's hostsData. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Server server = start(port);
        System.out.println("server replacement listening on http://127.0.0.1:" + server.getPort()
                + " (all interfaces); Ctrl-C stops it");
    }

    // ---------------------------------------------------------------- requests and replies

    /** One request: path, the merged query and form parameters, uploaded files, own address. */
    static final class Req {
        String method;
        String path;
        /** http://<Host header>, the address the client used for this server. */
        String host;
        InetAddress remote;
        final Map<String, String> params = new LinkedHashMap<String, String>();
        final List<Part> files = new ArrayList<Part>();

        String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }
    }

    /** One uploaded file of a multipart request. */
    static final class Part {
        String name;
        String fileName;
        String contentType;
        byte[] data;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req req = read(ex);
            log(req);
            route(ex, req);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", ("server error: " + e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, Req req) throws IOException {
        String path = req.path;
        if (path.equals("/api/get_status_kgq.php")) {
            String config = api.config(req);
            if ("1".equals(req.param("enc"))) {
                send(ex, 200, "text/plain; charset=utf-8", aesEncrypt(config, CONFIG_KEY).getBytes(StandardCharsets.UTF_8));
            } else {
                sendJson(ex, config);
            }
        } else if (api.handles(path)) {
            sendJson(ex, Json.write(api.call(path, req)));
        } else if (path.startsWith("/api/") && path.endsWith(".zip") && path.indexOf('/', 5) < 0) {
            send(ex, 200, "application/zip", zip(CHANNEL_ENTRY, api.channelListJson(req.host)));
        } else if (path.startsWith("/js/") && path.endsWith(".zip")) {
            // The parser bundle: its encrypt_root.js is opaque to the app's code; here it holds
            // an empty script, encrypted with the config key.
            send(ex, 200, "application/zip", zip("encrypt_root.js", aesEncrypt("", CONFIG_KEY)));
        } else if (path.equals("/html/dh") || path.equals("/html/dh/") || path.equals("/html/dh/index.html")) {
            send(ex, 200, "text/html; charset=utf-8", seed.navPage.replace("{host}", req.host).getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/b/rand_play_yue.php")) {
            ex.getResponseHeaders().set("Location", api.randomStream(req.host));
            send(ex, 302, "text/plain", new byte[0]);
        } else if (path.startsWith("/media/") && path.endsWith(".m3u8")) {
            send(ex, 200, "application/vnd.apple.mpegurl", playlist(req).getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/media/") && path.endsWith(".ts")) {
            send(ex, 200, "video/mp2t", nullSegment());
        } else if (path.startsWith("/img/") && path.endsWith(".png")) {
            send(ex, 200, "image/png", image(path));
        } else if (path.startsWith("/upload/")) {
            Api.Upload up = api.upload(path.substring("/upload/".length()));
            if (up == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, up.contentType, up.data);
            }
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req req = new Req();
        req.method = ex.getRequestMethod();
        req.path = ex.getRequestURI().getRawPath();
        try {
            req.path = URLDecoder.decode(req.path.replace("+", "%2B"), "UTF-8");
        } catch (IllegalArgumentException e) {
            // keeps the raw path
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) {
            host = "127.0.0.1:" + ex.getLocalAddress().getPort();
        }
        req.host = "http://" + host;
        req.remote = ex.getRemoteAddress().getAddress();
        parseForm(latin1ToUtf8(ex.getRequestURI().getRawQuery()), req.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && body.length > 0) {
            String lower = type.toLowerCase();
            if (lower.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), req.params);
            } else if (lower.startsWith("multipart/form-data")) {
                parseMultipart(type, body, req);
            }
        }
        return req;
    }

    /** A query sent with raw (not percent-encoded) UTF-8 bytes arrives as ISO-8859-1 text. */
    private static String latin1ToUtf8(String raw) {
        if (raw == null) {
            return null;
        }
        for (int i = 0; i < raw.length(); i++) {
            if (raw.charAt(i) > 0x7F) {
                return raw.chars().allMatch(c -> c <= 0xFF)
                        ? new String(raw.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : raw;
            }
        }
        return raw;
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static void parseMultipart(String contentType, byte[] body, Req req) {
        String boundary = null;
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase().startsWith("boundary=")) {
                boundary = piece.substring(9);
                if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
                    boundary = boundary.substring(1, boundary.length() - 1);
                }
            }
        }
        if (boundary == null) {
            return;
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0) {
                break;
            }
            int next = indexOf(body, delim, headerEnd + 4);
            if (next < 0) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
            String name = null;
            String fileName = null;
            String partType = "application/octet-stream";
            for (String h : headers.split("\r\n")) {
                String lower = h.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    name = headerParam(h, "name");
                    fileName = headerParam(h, "filename");
                } else if (lower.startsWith("content-type:")) {
                    partType = h.substring(h.indexOf(':') + 1).trim();
                }
            }
            if (name != null) {
                if (fileName == null) {
                    req.params.put(name, new String(data, StandardCharsets.UTF_8));
                } else {
                    Part p = new Part();
                    p.name = name;
                    p.fileName = fileName;
                    p.contentType = partType;
                    p.data = data;
                    req.files.add(p);
                }
            }
            pos = next;
        }
    }

    private static String headerParam(String header, String name) {
        for (String piece : header.split(";")) {
            piece = piece.trim();
            if (piece.startsWith(name + "=")) {
                String v = piece.substring(name.length() + 1);
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() > 1) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange ex, String json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private static void log(Req req) {
        Map<String, String> shown = new LinkedHashMap<String, String>(req.params);
        System.out.println(req.method + " " + req.path + " " + shown + (req.files.isEmpty() ? "" : " files=" + req.files.size()));
    }

    // ---------------------------------------------------------------- crypto

    /** AES/ECB/PKCS5Padding, key = first 16 UTF-8 bytes of key (zero-padded), Base64 text. */
    static String aesEncrypt(String plain, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The reverse of aesEncrypt; null when b64 is not a ciphertext under key. */
    static String aesDecrypt(String b64, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES"));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(b64.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- files

    private static byte[] zip(String entry, String content) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry(entry));
        zip.write(content.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        zip.close();
        return bytes.toByteArray();
    }

    /**
     * A placeholder HLS playlist. A carousel item (lunbo.tsv) is a finished playlist as long as
     * the item; any other name is a live playlist whose window moves with the clock.
     */
    private String playlist(Req req) {
        String name = req.path.substring("/media/".length(), req.path.length() - ".m3u8".length());
        int seconds = api.lunboSeconds(req.host + req.path);
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n");
        if (seconds > 0) {
            sb.append("#EXT-X-PLAYLIST-TYPE:VOD\n#EXT-X-MEDIA-SEQUENCE:0\n");
            for (int done = 0, i = 0; done < seconds; done += 10, i++) {
                int len = Math.min(10, seconds - done);
                sb.append("#EXTINF:").append(len).append(".0,\n").append(name).append('-').append(i).append(".ts\n");
            }
            sb.append("#EXT-X-ENDLIST\n");
        } else {
            long seq = System.currentTimeMillis() / 10000L;
            sb.append("#EXT-X-MEDIA-SEQUENCE:").append(seq).append('\n');
            for (long i = seq; i < seq + 3; i++) {
                sb.append("#EXTINF:10.0,\n").append(name).append('-').append(i).append(".ts\n");
            }
        }
        return sb.toString();
    }

    /** A placeholder MPEG-TS segment: null packets only. */
    private static byte[] nullSegment() {
        byte[] ts = new byte[188 * 7];
        for (int p = 0; p < 7; p++) {
            int o = p * 188;
            ts[o] = 0x47;
            ts[o + 1] = 0x1F;
            ts[o + 2] = (byte) 0xFF;
            ts[o + 3] = 0x10;
            Arrays.fill(ts, o + 4, o + 188, (byte) 0xFF);
        }
        return ts;
    }

    /** A placeholder image: a plain square whose colour follows the name. */
    private byte[] image(String path) throws IOException {
        byte[] png = images.get(path);
        if (png == null) {
            BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.getHSBColor((path.hashCode() & 0xFFFF) / 65535f, 0.45f, 0.85f));
            g.fillRect(0, 0, 96, 96);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            png = out.toByteArray();
            images.put(path, png);
        }
        return png;
    }
}
