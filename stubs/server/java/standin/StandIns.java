// Entry point of the local stand-ins for the servers the app and its signalling SDK call, none of
// which can be had here: one HTTP listener (port 80) dispatching on the Host header, one HTTPS
// listener (port 443: api.gateway.example, and www.classroom.example, which answers only there)
// and the signalling listeners (HTTP + TCP), all bound to 127.0.0.1. Also holds the small HTTP
// helpers the stand-ins share.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandIns {
    /** Settings (system properties): bind address and ports. */
    public static final String BIND = System.getProperty("standin.bind", "127.0.0.1");
    public static final int HTTP_PORT = Integer.getInteger("standin.httpPort", 80);
    public static final int HTTPS_PORT = Integer.getInteger("standin.httpsPort", 443);
    public static final int SIGNAL_HTTP_PORT = Integer.getInteger("standin.signalHttpPort", 18080);
    public static final int SIGNAL_TCP_PORT = Integer.getInteger("standin.signalTcpPort", 18081);

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final SecureRandom RND = new SecureRandom();
    static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "standin");
        t.setDaemon(true);
        return t;
    });

    private static AppServer app;
    private static DocServer docs;
    private static SignalServer signal;
    private static HttpServer http;
    private static HttpsServer https;

    private StandIns() {
    }

    /** Starts every stand-in once; later calls do nothing. */
    public static synchronized void start() throws IOException {
        if (http != null) return;
        app = new AppServer();
        docs = new DocServer();
        signal = new SignalServer(SIGNAL_HTTP_PORT, SIGNAL_TCP_PORT);
        signal.start();
        final Map<String, Api> hosts = new HashMap<>();
        hosts.put("www.classroom.example", app);
        hosts.put("a.common.classroom.example", docs);
        hosts.put("common.classroom.example", docs);
        hosts.put("manager.example", docs);
        hosts.put("scheduler.example", docs);
        hosts.put("api.gateway.example", docs);
        hosts.put("a.common.vendor.example", signal);
        hosts.put("test.a.common.vendor.example", signal);
        HttpHandler byHost = handler(r -> {
            Api a = hosts.get(r.host);
            if (a == app && !r.secure) return err(403, "the user API answers over HTTPS only");
            return a == null ? err(404, "unknown host " + r.host) : a.handle(r);
        });
        http = HttpServer.create(new InetSocketAddress(BIND, HTTP_PORT), 64);
        http.createContext("/", byHost);
        http.setExecutor(POOL);
        http.start();
        String ks = System.getProperty("standin.keystore");
        if (ks != null && new File(ks).isFile()) {
            try {
                https = HttpsServer.create(new InetSocketAddress(BIND, HTTPS_PORT), 64);
                https.setHttpsConfigurator(new HttpsConfigurator(tls(ks)));
                https.createContext("/", byHost);
                https.setExecutor(POOL);
                https.start();
            } catch (Exception e) {
                throw new IOException("https stand-in: " + e, e);
            }
        } else {
            log("no keystore (standin.keystore) - HTTPS stand-in not started");
        }
        log("started: http " + HTTP_PORT + (https != null ? ", https " + HTTPS_PORT : "") + ", signalling http "
                + SIGNAL_HTTP_PORT + " tcp " + SIGNAL_TCP_PORT);
    }

    /** Stops every listener and forgets all state. */
    public static synchronized void stop() {
        if (http == null) return;
        http.stop(0);
        if (https != null) https.stop(0);
        signal.stop();
        http = null;
        https = null;
    }

    public static AppServer app() {
        return app;
    }

    public static DocServer docs() {
        return docs;
    }

    public static SignalServer signal() {
        return signal;
    }

    public static void main(String[] args) throws Exception {
        start();
        Thread.sleep(Long.MAX_VALUE);
    }

    private static SSLContext tls(String path) throws Exception {
        char[] pw = "standin".toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(path)) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext c = SSLContext.getInstance("TLS");
        c.init(kmf.getKeyManagers(), null, null);
        // Sets up the JDK's TLS classes now, before Robolectric puts its own security provider first.
        c.createSSLEngine();
        return c;
    }

    static void log(String s) {
        System.out.println("[standin] " + s);
    }

    // ---- shared HTTP helpers ----

    interface Api {
        Reply handle(Req r) throws Exception;
    }

    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    static Reply json(Object o) {
        String s = o instanceof String ? (String) o : GSON.toJson(o instanceof JsonElement ? o : GSON.toJsonTree(o));
        return new Reply(200, "application/json;charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
    }

    static Reply err(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("errorcode", code);
        o.addProperty("errormsg", msg);
        return json(o);
    }

    static Reply ok(String msg) {
        return err(0, msg);
    }

    static HttpHandler handler(Api api) {
        return ex -> {
            try {
                Reply r;
                try {
                    r = api.handle(new Req(ex));
                } catch (Exception e) {
                    e.printStackTrace();
                    r = err(500, String.valueOf(e));
                }
                if (r == null) r = err(404, "no such path: " + ex.getRequestURI().getPath());
                ex.getResponseHeaders().set("Content-Type", r.type);
                boolean head = "HEAD".equals(ex.getRequestMethod());
                ex.sendResponseHeaders(r.status, head || r.body.length == 0 ? -1 : r.body.length);
                if (!head && r.body.length > 0) {
                    try (OutputStream o = ex.getResponseBody()) {
                        o.write(r.body);
                    }
                }
            } finally {
                ex.close();
            }
        };
    }

    static String str(JsonObject o, String k) {
        if (o == null || !o.has(k) || o.get(k).isJsonNull()) return null;
        JsonElement e = o.get(k);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RND.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
        return bo.toByteArray();
    }

    /** A multipart part: file name (null for a plain field), content type and bytes. */
    public static final class Part {
        public final String filename, type;
        public final byte[] data;

        Part(String filename, String type, byte[] data) {
            this.filename = filename;
            this.type = type;
            this.data = data;
        }
    }

    /** One request: host (lower case, no port), path (no leading '/'), form/query fields, parts. */
    static final class Req {
        final String method, host, path, ctype;
        final boolean secure;
        final byte[] body;
        final Map<String, String> form = new LinkedHashMap<>();
        final Map<String, Part> parts = new LinkedHashMap<>();

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            secure = ex instanceof HttpsExchange;
            String h = ex.getRequestHeaders().getFirst("Host");
            h = h == null ? "" : h.toLowerCase(Locale.ROOT);
            host = h.replaceAll(":\\d+$", "");
            path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            ctype = ct == null ? "" : ct;
            try (InputStream in = ex.getRequestBody()) {
                body = readAll(in);
            }
            parseForm(ex.getRequestURI().getRawQuery());
            String lc = ctype.toLowerCase(Locale.ROOT);
            if (lc.startsWith("application/x-www-form-urlencoded")) parseForm(text());
            if (lc.startsWith("multipart/form-data")) parseMultipart();
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body as a JSON object, or null when it is not one. */
        JsonObject json() {
            try {
                JsonElement e = JsonParser.parseString(text());
                return e.isJsonObject() ? e.getAsJsonObject() : null;
            } catch (Exception e) {
                return null;
            }
        }

        private void parseForm(String q) throws IOException {
            if (blank(q)) return;
            for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
                form.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            }
        }

        private static final Pattern NAME = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"");
        private static final Pattern FILE = Pattern.compile("(?i)filename=\"([^\"]*)\"");
        private static final Pattern TYPE = Pattern.compile("(?im)^content-type:\\s*(.+?)\\s*$");

        private void parseMultipart() {
            Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ctype);
            if (!bm.find()) return;
            byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                start += 2;
                int next = indexOf(body, delim, start);
                int hdrEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (next < 0 || hdrEnd < 0 || hdrEnd > next) break;
                String hdr = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
                byte[] data = Arrays.copyOfRange(body, hdrEnd + 4, Math.max(hdrEnd + 4, next - 2));
                Matcher n = NAME.matcher(hdr), f = FILE.matcher(hdr), t = TYPE.matcher(hdr);
                if (n.find()) {
                    String fn = f.find() ? f.group(1) : null;
                    parts.put(n.group(1), new Part(fn, t.find() ? t.group(1) : null, data));
                    if (fn == null) form.put(n.group(1), new String(data, StandardCharsets.UTF_8));
                }
                pos = next;
            }
        }

        private static int indexOf(byte[] a, byte[] p, int from) {
            outer:
            for (int i = Math.max(0, from); i <= a.length - p.length; i++) {
                for (int j = 0; j < p.length; j++) if (a[i + j] != p[j]) continue outer;
                return i;
            }
            return -1;
        }
    }
}
