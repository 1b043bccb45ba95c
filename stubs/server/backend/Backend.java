// Stand-in for the app's REST server, which cannot be had: a small working replacement on the JDK's
// HTTP server. State lives in memory, seeded from data.json beside this file; every path reads the
// request's fields and token, checks them, changes the state and answers {code, msg, data}.
// Run: java backend.Backend [port]  (port 0 or none: any free port); the app's setting is
// RetrofitClient.baseUrl = "http://127.0.0.1:<port>/".
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {
    /** A path's work: returns the reply's data (null for none) or throws Fail. */
    public interface Route {
        Object handle(Req req) throws Fail;
    }

    /** A refused request: its code and message go back as {code, msg}. */
    public static class Fail extends Exception {
        final int code;

        public Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }

        public Fail(String msg) {
            this(0, msg);
        }
    }

    /** A reply with its own message. */
    public static class Ok {
        final String msg;
        final Object data;

        public Ok(String msg, Object data) {
            this.msg = msg;
            this.data = data;
        }
    }

    /** One uploaded part. */
    public static class Part {
        public final String name;
        public final String filename;
        public final byte[] bytes;

        Part(String name, String filename, byte[] bytes) {
            this.name = name;
            this.filename = filename;
            this.bytes = bytes;
        }
    }

    /** A request's fields (query and form), uploaded parts and token. */
    public class Req {
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final List<Part> parts = new ArrayList<>();
        public final String token;

        Req(String path, String token) {
            this.path = path;
            this.token = token == null ? "" : token;
        }

        public String str(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }

        public String need(String key, String msg) throws Fail {
            String v = str(key);
            if (v.isEmpty()) throw new Fail(msg);
            return v;
        }

        public int num(String key) throws Fail {
            String v = str(key);
            if (v.isEmpty()) return 0;
            try {
                return new java.math.BigDecimal(v).intValueExact(); // "3.0": an id the app read as a double
            } catch (NumberFormatException | ArithmeticException e) {
                throw new Fail("参数错误：" + key);
            }
        }

        /** The signed-in user, or code 3 when the token is unknown; a web page gives it in the query. */
        public JsonObject user() throws Fail {
            Integer id = tokens.get(token.isEmpty() ? str("token") : token);
            if (id == null) throw new Fail(3, "登录已失效，请重新登录");
            return byId("users", id);
        }
    }

    /** A 1×1 green PNG served for the seed data's img/ paths. */
    private static final byte[] PLACEHOLDER_PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mPwWR/wHwAE4QJL1B/JWQAAAABJRU5ErkJggg==");

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer server;
    private final Map<String, Route> routes = new HashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    /** All state: one array per kind of record, as in data.json. */
    public JsonObject db;

    public Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        reset();
        CoreRoutes.register(this);
        ShopRoutes.register(this);
        GoodsRoutes.register(this);
        InfoRoutes.register(this);
        VideoRoutes.register(this);
        QuestionRoutes.register(this);
        DetectionRoutes.register(this);
        MineRoutes.register(this);
        AccountRoutes.register(this);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Back to the seed data, with no uploads; sessions stay, so a late request of an earlier run is still known. */
    public synchronized void reset() {
        try (InputStream in = Backend.class.getResourceAsStream("data.json")) {
            db = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        files.clear();
        AccountRoutes.CODES.clear();
        // files the seed data serves, e.g. the app package of the version check
        if (db.has("files")) {
            for (Map.Entry<String, JsonElement> f : db.getAsJsonObject("files").entrySet()) {
                files.put(f.getKey(), f.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    // ---- state helpers -------------------------------------------------------------------

    public JsonArray table(String name) {
        if (!db.has(name)) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    public List<JsonObject> where(String table, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : table(table)) if (test.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        return out;
    }

    public JsonObject first(String table, Predicate<JsonObject> test) {
        List<JsonObject> found = where(table, test);
        return found.isEmpty() ? null : found.get(0);
    }

    public JsonObject byIdOrNull(String table, int id) {
        return first(table, r -> r.get("id").getAsInt() == id);
    }

    public JsonObject byId(String table, int id) throws Fail {
        JsonObject row = first(table, r -> r.get("id").getAsInt() == id);
        if (row == null) throw new Fail("记录不存在");
        return row;
    }

    /** Removes the matching rows; returns how many. */
    public int delete(String table, Predicate<JsonObject> test) {
        int n = 0;
        for (java.util.Iterator<JsonElement> it = table(table).iterator(); it.hasNext(); ) {
            if (test.test(it.next().getAsJsonObject())) {
                it.remove();
                n++;
            }
        }
        return n;
    }

    /** Adds a row with the next id. */
    public JsonObject insert(String table, JsonObject row) {
        int max = 0;
        for (JsonElement e : table(table)) max = Math.max(max, e.getAsJsonObject().get("id").getAsInt());
        row.addProperty("id", max + 1);
        table(table).add(row);
        return row;
    }

    public static JsonArray array(List<JsonObject> rows) {
        JsonArray out = new JsonArray();
        rows.forEach(out::add);
        return out;
    }

    /** Creates a session for the user and returns its token (letters and digits). */
    public synchronized String session(int userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return token;
    }

    /** Keeps an uploaded file and returns the relative path it is served at. */
    public String store(String filename) {
        return "uploads/" + UUID.randomUUID().toString().substring(0, 8) + "_" + filename;
    }

    /** The SMS code last "sent" to a phone for a purpose ("" register, "1" reset, "2" bind). */
    public synchronized String sentCode(String phone, String purpose) {
        return AccountRoutes.CODES.get(purpose + ":" + phone);
    }

    public void keep(String path, byte[] bytes) {
        files.put(path, bytes);
    }

    public byte[] file(String path) {
        return files.get(path);
    }

    // ---- HTTP -----------------------------------------------------------------------------

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            byte[] body = readAll(ex.getRequestBody());
            byte[] stored;
            synchronized (this) {
                stored = files.get(path);
            }
            if (stored == null && path.startsWith("img/")) stored = PLACEHOLDER_PNG; // the seed's pictures
            if (stored != null) {
                send(ex, 200, contentType(path), stored);
                return;
            }
            Route route = routes.get(path);
            if (route == null) {
                send(ex, 404, "text/plain; charset=utf-8", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Req req = new Req(path, ex.getRequestHeaders().getFirst("token"));
            parseQuery(ex.getRequestURI().getRawQuery(), req.params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(body, StandardCharsets.UTF_8), req.params);
            } else if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type, req);
            }
            JsonObject reply = new JsonObject();
            Object result;
            synchronized (this) {
                try {
                    Object data = route.handle(req);
                    String msg = "操作成功";
                    if (data instanceof Ok) {
                        msg = ((Ok) data).msg;
                        data = ((Ok) data).data;
                    }
                    if (data instanceof Raw) {
                        result = data;
                    } else {
                        reply.addProperty("code", 200);
                        reply.addProperty("msg", msg);
                        reply.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
                        result = reply;
                    }
                } catch (Fail f) {
                    reply.addProperty("code", f.code);
                    reply.addProperty("msg", f.getMessage());
                    result = reply;
                }
            }
            if (result instanceof Raw) {
                send(ex, 200, ((Raw) result).type, ((Raw) result).bytes);
            } else {
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(result).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A reply that is not {code, msg, data}: a page or a file. */
    public static class Raw {
        final String type;
        final byte[] bytes;

        public Raw(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }

        public static Raw html(String html) {
            return new Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".mp3")) return "audio/mpeg";
        if (p.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseQuery(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private static void parseMultipart(byte[] body, String type, Req req) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
        int at = text.indexOf(boundary);
        while (at >= 0) {
            int start = at + boundary.length();
            if (text.startsWith("--", start)) break;
            int headEnd = text.indexOf("\r\n\r\n", start);
            int next = text.indexOf("\r\n" + boundary, headEnd);
            if (headEnd < 0 || next < 0) break;
            String head = new String(text.substring(start, headEnd).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            byte[] content = text.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            Matcher name = NAME.matcher(head);
            Matcher file = FILENAME.matcher(head);
            if (name.find()) {
                if (file.find()) {
                    String filename = URLDecoder.decode(file.group(1), StandardCharsets.UTF_8);
                    req.parts.add(new Part(name.group(1), filename.substring(filename.lastIndexOf('/') + 1), content));
                } else {
                    req.params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            at = next + 2;
        }
    }

    public static void main(String[] args) throws IOException {
        Backend backend = new Backend(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("backend stand-in at " + backend.baseUrl());
    }
}
