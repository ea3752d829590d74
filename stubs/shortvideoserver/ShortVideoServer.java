// Replacement for the short-video app's API server, which can't be had here: a small HTTP server on
// 127.0.0.1 that answers BASE/api/PATH in the forms the app sends (retrofit's "api/a/b", the request
// classes' "a.b.c" as "api/a/b/c", the recording SDK's "api/..."), keeps its state under a data folder
// (Store) and serves the files it holds under BASE/files/. Plain HTTP and TLS (the app's https calls
// go to the same address) are answered on one port. Each area of the API is one class of this folder
// that registers its paths; AREAS lists them.
package shortvideoserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocketFactory;

public final class ShortVideoServer {

    /** Answers one API path; the object returned is the reply (its "code" is 0 unless it sets one). */
    public interface Handler {
        JsonObject handle(Call call) throws Exception;
    }

    /** One area of the API: registers its paths with {@link #route}. */
    public interface Area {
        void register(ShortVideoServer server);
    }

    /** The areas of the API, one class each. */
    private static Area[] areas() {
        return new Area[] {
                new AccountArea(),
                new ConfigArea(),
                new VideoArea(),
                new CommentArea(),
                new ReportArea(),
                new MessageArea(),
                new ChatArea(),
                new PushArea(),
                new RewardArea(),
                new SettingArea(),
                new AdArea(),
                new SdkArea(),
                new UploadArea(),
                new UserArea(),
                new FriendArea(),
                new SearchArea(),
                new TagArea(),
                new ClaimArea(),
                new ShareArea(),
        };
    }

    /** An answer with an error code, as the server gives one (7: the ticket is not valid). */
    public static final class Failure extends Exception {
        final int code;

        public Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static final int CODE_BAD_PARAM = 2;
    public static final int CODE_NOT_LOGGED_IN = 7;
    public static final int CODE_NOT_FOUND = 4;
    public static final int CODE_BAD_SIGNATURE = 9;

    private final Store store;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, String> appKeys = new HashMap<>();
    private final ExecutorService threads = Executors.newCachedThreadPool();
    private HttpServer http;
    private ServerSocket front;
    private ServerSocket secure;

    private ShortVideoServer(Store store) {
        this.store = store;
    }

    /**
     * Starts the server on 127.0.0.1:PORT (0: any free port) over DATA_DIR, which the SEED file (or null)
     * fills when it is new. APP_KEYS ("id:key", or null) are the apps whose signatures it checks.
     */
    public static ShortVideoServer start(int port, File dataDir, File seed, String appKeys) throws IOException {
        ShortVideoServer server = new ShortVideoServer(new Store(dataDir, seed));
        if (appKeys != null) {
            for (String pair : appKeys.split(",")) {
                int colon = pair.indexOf(':');
                if (colon > 0) {
                    server.appKeys.put(pair.substring(0, colon), pair.substring(colon + 1));
                }
            }
        }
        for (Area area : areas()) {
            area.register(server);
        }
        server.open(port);
        return server;
    }

    /** PATH's handler; a PATH ending in "/*" takes every path under it (the rest: {@link Call#rest}). */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** The handler of the call's path: its own route, else that of the nearest "PREFIX/*" it lies under. */
    private Handler handler(Call call) {
        for (int slash = call.path.length(); slash > 0; slash = call.path.lastIndexOf('/', slash - 1)) {
            String route = slash == call.path.length() ? call.path : call.path.substring(0, slash) + "/*";
            if (routes.containsKey(route)) {
                call.rest = call.path.substring(Math.min(slash + 1, call.path.length()));
                return routes.get(route);
            }
        }
        return null;
    }

    public Store store() {
        return store;
    }

    /** "http://127.0.0.1:PORT/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + front.getLocalPort() + "/";
    }

    /** The address at which this server hands out a file of its store. */
    public String fileUrl(String name) {
        return baseUrl() + "files/" + name;
    }

    public void stop() {
        try {
            front.close();
            if (secure != null) {
                secure.close();
            }
        } catch (IOException ignored) {
        }
        http.stop(0);
        threads.shutdownNow();
    }

    private void open(int port) throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 50);
        http.createContext("/api/", this::api);
        http.createContext("/files/", this::file);
        http.createContext("/", this::other);
        http.setExecutor(threads);
        http.start();
        front = new ServerSocket(port, 50, loopback);
        SSLServerSocketFactory tls = tlsFactory();
        if (tls != null) {
            secure = tls.createServerSocket(0, 50, loopback);
            accept(secure, false);
        }
        accept(front, true);
    }

    /** The key store made at build time (-Dshortvideoserver.keystore, PKCS12), or none: no TLS. */
    private static SSLServerSocketFactory tlsFactory() {
        File file = new File(System.getProperty("shortvideoserver.keystore", "target/server.p12"));
        char[] password = System.getProperty("shortvideoserver.keystore.password", "changeit").toCharArray();
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context.getServerSocketFactory();
        } catch (Exception e) {
            System.err.println("shortvideoserver: no TLS: " + e);
            return null;
        }
    }

    private void accept(ServerSocket listener, boolean front) {
        Thread acceptor = new Thread(() -> {
            while (!listener.isClosed()) {
                try {
                    Socket socket = listener.accept();
                    threads.execute(() -> forward(socket, front));
                } catch (IOException e) {
                    return;
                }
            }
        }, "shortvideoserver");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /**
     * Hands one connection on: at the front, one that opens a TLS handshake to the TLS listener and
     * the others to the HTTP server; the TLS listener's connections, decrypted, to the HTTP server.
     */
    private void forward(Socket socket, boolean front) {
        try (Socket client = socket) {
            InputStream in = client.getInputStream();
            int first = front ? in.read() : -2;
            if (first == -1) {
                return;
            }
            int port = first == 0x16 && secure != null ? secure.getLocalPort() : http.getAddress().getPort();
            try (Socket inner = new Socket("127.0.0.1", port)) {
                if (first >= 0) {
                    inner.getOutputStream().write(first);
                }
                Thread back = new Thread(() -> copy(inner, client));
                back.setDaemon(true);
                back.start();
                pump(in, inner.getOutputStream());
                inner.shutdownOutput();
                back.join();
            }
        } catch (Exception ignored) {
        }
    }

    private static void copy(Socket from, Socket to) {
        try {
            pump(from.getInputStream(), to.getOutputStream());
            to.close();
        } catch (IOException ignored) {
        }
    }

    private static void pump(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[16384];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
            out.flush();
        }
    }

    private void api(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        JsonObject reply;
        int status = 200;
        try {
            Call call = new Call(this, path, exchange);
            Handler handler = handler(call);
            if (handler == null) {
                status = 404;
                throw new Failure(CODE_NOT_FOUND, "no such method: " + path);
            }
            synchronized (store) {
                checkSignature(call);
                reply = handler.handle(call);
                store.save();
            }
            if (reply == null) {
                reply = new JsonObject();
            }
            if (!reply.has("code")) {
                reply.addProperty("code", 0);
            }
        } catch (Failure e) {
            reply = new JsonObject();
            reply.addProperty("code", e.code);
            reply.addProperty("msg", e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            reply = new JsonObject();
            reply.addProperty("code", 500);
            reply.addProperty("msg", String.valueOf(e));
        }
        System.out.println("shortvideoserver: " + exchange.getRequestMethod() + " /api/" + path + " -> " + reply.get("code"));
        send(exchange, status, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A signed request (SignatureInterceptor's "sig") must carry the md5 of its sorted "name=value"
     * pairs, its app's key and, with a ticket "t", the user's secret key.
     */
    private void checkSignature(Call call) throws Failure {
        String sig = call.param("sig");
        if (sig == null || appKeys.isEmpty()) {
            return;
        }
        String key = appKeys.get(call.param("appId"));
        if (key == null) {
            throw new Failure(CODE_BAD_SIGNATURE, "unknown app");
        }
        List<String> pairs = new ArrayList<>();
        for (Map.Entry<String, String> entry : call.params().entrySet()) {
            if (!entry.getKey().equals("sig")) {
                pairs.add(entry.getKey() + "=" + entry.getValue());
            }
        }
        Collections.sort(pairs);
        StringBuilder text = new StringBuilder();
        for (String pair : pairs) {
            text.append(pair);
        }
        text.append(key);
        String ticket = call.param("t");
        if (ticket != null && !ticket.isEmpty()) {
            JsonObject user = call.user();
            if (user == null) {
                throw new Failure(CODE_NOT_LOGGED_IN, "ticket not valid");
            }
            text.append(user.get("usk").getAsString());
        }
        if (!sig.equals(md5(text.toString()))) {
            throw new Failure(CODE_BAD_SIGNATURE, "bad signature");
        }
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** BASE/files/NAME: a file of the store, with byte ranges, as players and downloads ask. */
    private void file(HttpExchange exchange) throws IOException {
        File file = store.file(exchange.getRequestURI().getPath().substring("/files/".length()));
        if (file == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        long length = file.length(), from = 0, to = length - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        int status = 200;
        if (range != null && range.startsWith("bytes=")) {
            String[] ends = range.substring(6).split("-", 2);
            from = ends[0].isEmpty() ? length - Long.parseLong(ends[1]) : Long.parseLong(ends[0]);
            to = ends.length > 1 && !ends[0].isEmpty() && !ends[1].isEmpty() ? Math.min(Long.parseLong(ends[1]), to) : to;
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.getResponseHeaders().set("Content-Type", Store.mimeType(file.getName()));
        exchange.sendResponseHeaders(status, to - from + 1);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(from);
            byte[] buffer = new byte[16384];
            for (long left = to - from + 1; left > 0; ) {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (n < 0) {
                    break;
                }
                out.write(buffer, 0, n);
                left -= n;
            }
        }
    }

    /**
     * Other addresses: a path that an area registered whole (e.g. the sticker config) or under a
     * "PREFIX/*" route (the storage SDK's upload), answered raw, or as a page when the reply is one
     * ("html"); else 404.
     */
    private void other(HttpExchange exchange) throws IOException {
        Call call = new Call(this, exchange.getRequestURI().getPath().substring(1), exchange);
        Handler handler = handler(call);
        if (handler != null) {
            api(exchange, call, handler);
            return;
        }
        send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private void api(HttpExchange exchange, Call call, Handler handler) throws IOException {
        try {
            JsonObject reply;
            synchronized (store) {
                reply = handler.handle(call);
                store.save();
            }
            System.out.println("shortvideoserver: " + call.method + " /" + call.path + " -> 200");
            if (reply != null && reply.has("html")) {
                send(exchange, 200, "text/html; charset=utf-8", reply.get("html").getAsString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(exchange, 200, "application/json; charset=utf-8", String.valueOf(reply).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            System.out.println("shortvideoserver: " + call.method + " /" + call.path + " -> 500 " + e.getMessage());
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The server alone: {@code --port N} (8080), {@code --data DIR} (target/shortvideo-data),
     * {@code --seed FILE}, {@code --apps ID:KEY,...}.
     */
    public static void main(String[] args) throws Exception {
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            options.put(args[i], args[i + 1]);
        }
        String seed = options.get("--seed");
        ShortVideoServer server = start(Integer.parseInt(options.getOrDefault("--port", "8080")),
                new File(options.getOrDefault("--data", "target/shortvideo-data")),
                seed == null ? null : new File(seed), options.get("--apps"));
        System.out.println("shortvideoserver: listening at " + server.baseUrl());
        Thread.currentThread().join();
    }
}
