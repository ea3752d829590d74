// Stand-in for the cloud drive's server, which can't be had here: a small HTTP server on 127.0.0.1
// that answers every call of cn.sybedor.android.sdk.api.SybedorApi, UpgradeApi and
// ActivitiesManager (through RemoteApi), the feedback sender and the report sender, in the form
// RemoteApi sends and reads: parameters in the query (GET) or as a form (POST), file bodies by PUT,
// JSON answers, errors as an HTTP status with {"code", "msg"}; the OAuth "Authorization" header
// names the session's token. It keeps its state under a data folder (Store). This file is the HTTP
// core and the start; the calls are in AccountApi, FileApi, BackupApi and MiscApi.
// Plain JDK and gson, so it runs inside Robolectric and alone:
//   java clouddriveserver.CloudDriveServer --port 8081 --data DIR [--seed DIR] [--token-ttl SECONDS]
package clouddriveserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class CloudDriveServer {

    /** An answer that ends the call with an HTTP error status and the server's error code. */
    static final class ApiError extends Exception {
        final int status;
        final int code;

        ApiError(int status, int code, String msg) {
            super(msg);
            this.status = status;
            this.code = code;
        }
    }

    /** A raw answer: a file's bytes (ranges served) or a text, with its type. */
    static final class Body {
        final File file;
        final byte[] bytes;
        final String type;

        Body(File file, byte[] bytes, String type) {
            this.file = file;
            this.bytes = bytes;
            this.type = type;
        }
    }

    interface Route {
        /** A Map or List (sent as JSON), a Body, or null (an empty JSON object). */
        Object answer(Call call) throws Exception;
    }

    /** One request: its method, path, parameters, the token its header names, its body. */
    final class Call {
        final HttpExchange exchange;
        final String method;
        final String path;
        /** The part of the path after a route ending in "*". */
        String rest;
        final Map<String, String> params;
        final Map<String, String> oauth;
        /** Whether the call changed the state (a GET doesn't), which is then saved. */
        boolean changes;

        Call(HttpExchange exchange, String path, Map<String, String> params) {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.path = path;
            this.params = params;
            this.oauth = parseOAuth(exchange.getRequestHeaders().getFirst("Authorization"));
            this.changes = !"GET".equals(method);
        }

        String param(String name) {
            return params.get(name);
        }

        String need(String name) throws ApiError {
            String v = params.get(name);
            if (v == null || v.length() == 0) {
                throw new ApiError(400, 240400, "Missing " + name);
            }
            return v;
        }

        long number(String name, long def) {
            try {
                return Long.parseLong(params.get(name));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        boolean flag(String name) {
            return "true".equalsIgnoreCase(params.get(name)) || "1".equals(params.get(name));
        }

        /** The token the request is signed with (any kind), or null. */
        Store.Token token() {
            String key = oauth.get("oauth_token");
            return key == null ? null : store.state.tokens.get(key);
        }

        /** The account of the session's access token; 401 when it is missing or expired. */
        Store.Account user() throws ApiError {
            Store.Token t = token();
            if (t == null || !"access".equals(t.kind)) {
                throw new ApiError(401, 240104, "Invalid token");
            }
            long now = System.currentTimeMillis();
            if (t.expires > 0 && now > t.expires) {
                throw new ApiError(401, 240106, "Token expired");
            }
            Store.Account a = store.account(t.uid);
            if (a == null) {
                throw new ApiError(401, 240104, "No such account");
            }
            t.lastUsed = now;
            return a;
        }

        InputStream body() throws IOException {
            InputStream in = exchange.getRequestBody();
            return "gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))
                    ? new GZIPInputStream(in) : in;
        }

        /** An address of this server, for links it hands out. */
        String url(String path) {
            return base + path;
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping()
            .registerTypeAdapter(Double.class, (JsonSerializer<Double>) (d, type, context) ->
                    d == Math.rint(d) && !Double.isInfinite(d) ? new JsonPrimitive(d.longValue()) : new JsonPrimitive(d))
            .create();
    private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    final Store store;
    /** How long an access token lives (ms). */
    final long tokenLifetime;
    private final HttpServer http;
    private final ExecutorService executor;
    private final Map<String, Route> routes = new HashMap<String, Route>();
    private String base;

    private CloudDriveServer(int port, File dataDir, File seed, long tokenLifetime) throws IOException {
        this.tokenLifetime = tokenLifetime;
        boolean fresh = !new File(dataDir, "state.json").isFile();
        store = new Store(dataDir);
        FileApi files = new FileApi(this);
        new AccountApi(this);
        new BackupApi(this);
        new MiscApi(this);
        if (fresh && seed != null) {
            try {
                store.seed(seed, files);
            } catch (Exception e) {
                throw new IOException("Can't read the seed folder " + seed, e);
            }
        }
        store.save();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /**
     * Starts the server on the port (0: any free one) with its state under dataDir; access tokens
     * live the seconds of the system property clouddrive.token.ttl (30 days when unset).
     */
    public static CloudDriveServer start(int port, File dataDir, File seedFolderOrNull) throws IOException {
        dataDir.mkdirs();
        return new CloudDriveServer(port, dataDir, seedFolderOrNull,
                Long.getLong("clouddrive.token.ttl", 30L * 24 * 3600) * 1000);
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    void route(String method, String path, Route route) {
        routes.put(method + " " + path, route);
    }

    private Route find(Call call) {
        String key = call.method + " " + call.path;
        Route r = routes.get(key);
        if (r != null) {
            return r;
        }
        for (int i = call.path.lastIndexOf('/'); i > 0; i = call.path.lastIndexOf('/', i - 1)) {
            r = routes.get(call.method + " " + call.path.substring(0, i) + "/*");
            if (r != null) {
                call.rest = call.path.substring(i);
                return r;
            }
        }
        // "1/KIND/ACTION": the calls that take any kind of record
        String[] seg = call.path.split("/");
        if (seg.length == 3 && (r = routes.get(call.method + " " + seg[0] + "/*/" + seg[2])) != null) {
            call.rest = seg[1];
        }
        return r;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String raw = exchange.getRequestURI().getRawPath();
            String path = URLDecoder.decode(raw.substring(1).replace("+", "%2B"), "UTF-8");
            Map<String, String> params = new LinkedHashMap<String, String>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if ("POST".equals(exchange.getRequestMethod()) && type != null
                    && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
            }
            Call call = new Call(exchange, path, params);
            Object answer;
            try {
                Route route = find(call);
                if (route == null) {
                    throw new ApiError(404, 240404, "No call " + call.method + " /" + path);
                }
                synchronized (store) {
                    answer = route.answer(call);
                    if (call.changes) {
                        store.save();
                    }
                }
            } catch (ApiError e) {
                console("cloud drive: " + call.method + " /" + path + " " + e.status + " " + e.code + " " + e.getMessage());
                Map<String, Object> error = new LinkedHashMap<String, Object>();
                error.put("code", e.code);
                error.put("msg", e.getMessage());
                send(exchange, e.status, GSON.toJson(error).getBytes(StandardCharsets.UTF_8), "application/json");
                return;
            }
            if (!path.startsWith("sms/")) {
                console("cloud drive: " + call.method + " /" + path + " 200");
            }
            if (answer instanceof Body) {
                sendBody(exchange, (Body) answer);
            } else {
                String json = answer == null ? "{}" : GSON.toJson(answer);
                send(exchange, 200, json.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, ("{\"code\":240500,\"msg\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8),
                    "application/json");
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Sends a body; a file's "Range: bytes=START-" is answered with 206 and the rest of it. A file goes
     * at -Dclouddrive.rate bytes a second when that is set, as over a slow network.
     */
    private static void sendBody(HttpExchange exchange, Body body) throws IOException, InterruptedException {
        if (body.file == null) {
            send(exchange, 200, body.bytes, body.type);
            return;
        }
        long length = body.file.length();
        long start = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-").matcher(range);
        if (m != null && m.lookingAt()) {
            start = Long.parseLong(m.group(1));
            if (start >= length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range",
                    "bytes " + start + "-" + (length - 1) + "/" + length);
        }
        exchange.getResponseHeaders().set("Content-Type", body.type);
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.sendResponseHeaders(start > 0 ? 206 : 200, length - start == 0 ? -1 : length - start);
        try (RandomAccessFile in = new RandomAccessFile(body.file, "r");
             OutputStream out = exchange.getResponseBody()) {
            in.seek(start);
            byte[] buffer = new byte[32 * 1024];
            int n;
            long rate = Long.getLong("clouddrive.rate", 0);
            while ((n = in.read(buffer, 0, rate > 0 ? (int) Math.min(buffer.length, Math.max(1, rate / 10)) : buffer.length)) > 0) {
                out.write(buffer, 0, n);
                if (rate > 0) {
                    Thread.sleep(n * 1000L / rate);
                }
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static Map<String, String> parseOAuth(String header) {
        Map<String, String> map = new HashMap<String, String>();
        if (header != null && header.startsWith("OAuth ")) {
            Matcher m = OAUTH_PARAM.matcher(header);
            while (m.find()) {
                try {
                    map.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
                } catch (IOException e) {
                    // not the encoding OAuth uses; left out
                }
            }
        }
        return map;
    }

    /** A small JSON object from name/value pairs. */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(String.valueOf(kv[i]), kv[i + 1]);
        }
        return m;
    }

    /** Prints what the server would send out (SMS, e-mail) on its console. */
    static void console(String line) {
        System.out.println(line);
        System.out.flush();
    }

    static Body file(File file, String type) {
        return new Body(file, null, type);
    }

    static InputStream open(File file) throws IOException {
        return new FileInputStream(file);
    }

    public static void main(String[] args) throws Exception {
        int port = 8081;
        File data = new File("target/clouddrive-data");
        File seed = null;
        long ttl = 30L * 24 * 3600;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) {
                port = Integer.parseInt(args[i + 1]);
            } else if (args[i].equals("--data")) {
                data = new File(args[i + 1]);
            } else if (args[i].equals("--seed")) {
                seed = new File(args[i + 1]);
            } else if (args[i].equals("--token-ttl")) {
                ttl = Long.parseLong(args[i + 1]);
            }
        }
        data.mkdirs();
        CloudDriveServer server = new CloudDriveServer(port, data, seed, ttl * 1000);
        console("Cloud drive server on " + server.baseUrl() + " (data " + data.getAbsolutePath() + ")");
        Thread.currentThread().join();
    }
}
