// Stand-in for the game's feed servers, the app's own site and the NLP chat service, serving made-up data on this machine.
package stubs;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.fenvevel.cn.dnf.ChatActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.*;
import java.util.*;
import java.util.concurrent.*;
import javax.net.ssl.*;
import org.json.JSONObject;

/** http on 127.0.0.1:80 and https on 127.0.0.1:443; files from the folder in {@code stubs.data}. */
public final class StubServer {
    private static final String CHAT = "api.ai.qq.com/fcgi-bin/nlp/nlp_textchat";
    private static final byte[] GONE = new byte[0]; // override marker for "answer 404"
    private static final Map<String, byte[]> OVERRIDES = new ConcurrentHashMap<>();
    private static HttpServer http; // set once both sides run

    private StubServer() {}

    public static synchronized void start() {
        if (http != null) return;
        HttpServer h = null;
        HttpsServer s = null;
        try {
            ExecutorService pool = Executors.newFixedThreadPool(4, r -> daemon(r, "stub-server"));
            h = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            for (HttpServer server : new HttpServer[] {h, s}) {
                server.createContext("/", StubServer::handle);
                server.setExecutor(pool);
            }
            // The dispatcher threads inherit the daemon flag of the thread that starts them.
            HttpServer fh = h, fs = s;
            Thread starter = daemon(() -> { fh.start(); fs.start(); }, "stub-server-start");
            starter.start();
            starter.join();
            http = h;
        } catch (Exception e) {
            if (h != null) h.stop(0);
            if (s != null) s.stop(0);
            throw new IllegalStateException("stub server could not start", e);
        }
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    public static void override(String hostAndPath, String body) {
        OVERRIDES.put(hostAndPath, body == null ? GONE : body.getBytes(UTF_8));
    }

    public static void clearOverrides() {
        OVERRIDES.clear();
    }

    private static SSLContext sslContext() throws Exception {
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        String file = Objects.requireNonNull(System.getProperty("stubs.keystore"), "system property stubs.keystore");
        try (InputStream in = Files.newInputStream(Paths.get(file))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, pw);
        SSLContext ctx = SSLContext.getInstance("TLS", tlsProvider());
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** Conscrypt when on the class path: Robolectric puts it first among the providers, and SunJSSE's server then fails (conscrypt#835). */
    private static Provider tlsProvider() {
        try {
            return (Provider) Class.forName("org.conscrypt.Conscrypt").getMethod("newProvider").invoke(null);
        } catch (ReflectiveOperationException | LinkageError e) {
            return Security.getProvider("SunJSSE");
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).trim().toLowerCase(Locale.ROOT);
            if (host.lastIndexOf(':') > host.lastIndexOf(']')) host = host.substring(0, host.lastIndexOf(':'));
            String path = ex.getRequestURI().getPath();
            String key = host + path;
            Path root = Paths.get(System.getProperty("stubs.data", "stubs/data")).toAbsolutePath().normalize();
            byte[] body = OVERRIDES.get(key);
            String location = body == null ? redirects(root).get(key) : null;
            if (body != null) {
                send(ex, body == GONE ? 404 : 200, type(path), body);
            } else if (location != null) {
                ex.getResponseHeaders().set("Location", location);
                ex.getResponseHeaders().set("Set-Cookie", "stubs_sid=" + Integer.toHexString(key.hashCode()) + "; Path=/");
                send(ex, 302, "text/plain", GONE);
            } else if ("POST".equals(ex.getRequestMethod()) && CHAT.equals(key)) {
                send(ex, 200, "application/json; charset=utf-8", chat(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
            } else {
                Path file = root.resolve(host + path).normalize();
                boolean found = file.startsWith(root) && Files.isRegularFile(file);
                send(ex, found ? 200 : 404, type(path), found ? Files.readAllBytes(file) : GONE);
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) ex.getResponseBody().write(body);
    }

    private static String type(String path) {
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".html")) return "text/html; charset=utf-8";
        if (path.endsWith(".js") || path.endsWith(".cgi")) return "application/javascript";
        return "application/octet-stream";
    }

    /** Lines of {@code <data>/redirects}: {@code host/path location}. */
    private static Map<String, String> redirects(Path root) throws IOException {
        Map<String, String> map = new HashMap<>();
        Path file = root.resolve("redirects");
        if (!Files.isRegularFile(file)) return map;
        for (String line : Files.readAllLines(file, UTF_8)) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length == 2 && !parts[0].startsWith("#")) map.put(parts[0], parts[1]);
        }
        return map;
    }

    /** Checks the form's sign as the app's client makes it and answers in the service's JSON. */
    private static byte[] chat(String form) throws Exception {
        Map<String, String> fields = new TreeMap<>();
        String sign = null;
        try {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) fields.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
            sign = fields.remove("sign");
        } catch (IllegalArgumentException malformed) {
            fields.clear();
        }
        StringBuilder plain = new StringBuilder();
        for (Map.Entry<String, String> f : fields.entrySet()) {
            plain.append(f.getKey()).append('=').append(URLEncoder.encode(f.getValue(), UTF_8)).append('&');
        }
        plain.append("app_key=").append(ChatActivity.AppKey);
        byte[] md5 = MessageDigest.getInstance("MD5").digest(plain.toString().getBytes(UTF_8));
        boolean ok = HexFormat.of().withUpperCase().formatHex(md5).equals(sign);
        // The answer only repeats the question after a fixed prefix, unlike the real chat service,
        // which composes its own reply; with a sign that does not match, the session and answer
        // are both empty.
        JSONObject data = new JSONObject().put("session", ok ? fields.getOrDefault("session", "") : "")
                .put("answer", ok ? "小黄人听到你说：" + fields.getOrDefault("question", "") : "");
        return new JSONObject().put("ret", ok ? 0 : 16389).put("msg", ok ? "ok" : "sign invalid").put("data", data)
                .toString().getBytes(UTF_8);
    }
}
