package com.edu.android.backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's backend (the /ey/... and /data-edu/... server): a small HTTP server on a
 * loopback port with in-memory state, seeded from backend/seed.json. Every API answer is the
 * app's envelope {"err_no", "err_tips", "message", "data"}. A request carries its session as the
 * cookie "sessionid"; an endpoint for users answers err_no 1 to a session it does not know, while
 * a visitor's endpoint needs none. Each area of the app adds its endpoints with {@link #route}
 * (see {@link UserEndpoints}).
 */
public class BackendServer {
    /** One endpoint: the data of a successful answer, or an {@link ApiError}. */
    public interface Endpoint {
        Object handle(Call call) throws ApiError;
    }

    /** An answer with err_no other than 0. */
    public static class ApiError extends Exception {
        final int errNo;

        public ApiError(int errNo, String message) {
            super(message);
            this.errNo = errNo;
        }
    }

    /** A non-envelope answer, such as an image; from an offset when the request has "Range: bytes=N-" (206). */
    public static class Raw {
        final String contentType;
        final byte[] bytes;

        public Raw(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** One request: its parameters (query, form or multipart text), files and the session's user. */
    public static class Call {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        /** The request's body as text (a JSON body, say). */
        public String body = "";
        /** The signed-in user of the request's session, or null for a visitor. */
        public final JsonObject user;

        Call(String method, String path, JsonObject user) {
            this.method = method;
            this.path = path;
            this.user = user;
        }

        public String param(String name) {
            return params.get(name);
        }
    }

    private static class Route {
        final boolean usersOnly;
        final Endpoint endpoint;

        Route(boolean usersOnly, Endpoint endpoint) {
            this.usersOnly = usersOnly;
            this.endpoint = endpoint;
        }
    }

    /** The live class's RTMP ingest and stream log. */
    public final LiveEndpoints live;
    /** The collectors of the monitor's events and the crash logs. */
    public final MonitorEndpoints monitor;
    /** The live classes started, with what the app posted of each. */
    public final ClassEndpoints classes;

    static {
        // A connection that sends no HTTP request (such as an https attempt on this plain-http
        // port) is dropped after a second, instead of holding the server until the client gives up.
        System.setProperty("sun.net.httpserver.maxReqTime", "1");
    }

    private final Gson gson = new Gson();
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Integer> failures = new HashMap<>();
    private final java.util.Set<String> cuts = new java.util.HashSet<>();
    private final Map<String, Integer> hits = new HashMap<>();
    private final List<String> served = new ArrayList<>();
    /** The seeded state: "users" (each with its "session_key"), "sensitive_words", ... */
    final JsonObject state;
    /** The frontier of the app's websocket channel, started on a port of its own. */
    public final FrontierServer frontier;
    private HttpServer server;

    public BackendServer() {
        InputStream in = BackendServer.class.getResourceAsStream("/backend/seed.json");
        if (in == null) {
            throw new IllegalStateException("backend/seed.json is not on the class path");
        }
        state = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        new UserEndpoints(this);
        new VideoEndpoints(this);
        new UpdateEndpoints(this);
        frontier = new FrontierServer(this);
        live = new LiveEndpoints(this);
        new EffectEndpoints(this);
        new WebEndpoints(this);
        monitor = new MonitorEndpoints(this);
        new LectureEndpoints(this);
        new PrepareEndpoints(this);
        new PayEndpoints(this);
        new FeedbackEndpoints(this);
        classes = new ClassEndpoints(this);
        new ReportEndpoints(this);
    }

    /** Adds an endpoint; usersOnly: it needs a known session (else err_no 1). */
    public synchronized void route(String method, String path, boolean usersOnly, Endpoint endpoint) {
        routes.put(method + " " + path, new Route(usersOnly, endpoint));
    }

    /** Starts listening on 127.0.0.1:port; returns the base url. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        live.start();
        return url();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        classes.stop();
        frontier.stop();
        live.stop();
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The next count requests to path fail in transport: the connection closes with no answer. */
    public synchronized void failNext(String path, int count) {
        failures.put(path, count);
    }

    /**
     * The next raw answer to path sends half its body and then stalls with the connection open,
     * as a broken transfer does, until the client gives up.
     */
    public synchronized void cutNext(String path) {
        cuts.add(path);
    }

    /** Each request served so far: "METHOD path -> err_no n" (or the HTTP status of a raw answer). */
    public synchronized List<String> served() {
        return new ArrayList<>(served);
    }

    /** How many requests reached path (failed ones included). */
    public synchronized int hits(String path) {
        Integer count = hits.get(path);
        return count == null ? 0 : count;
    }

    /** The user id of a seeded session (what a sign-in with it leaves in the app), 0 for none. */
    public synchronized long userId(String sessionKey) {
        JsonObject user = userBySession(sessionKey);
        return user == null ? 0 : user.get("user_id").getAsLong();
    }

    /** The mobile number of a seeded session's user (what a sign-in with it leaves in the app), "" for none. */
    public synchronized String mobile(String sessionKey) {
        JsonObject user = userBySession(sessionKey);
        return user == null ? "" : user.get("mobile").getAsString();
    }

    synchronized JsonObject userBySession(String sessionKey) {
        if (sessionKey == null || sessionKey.isEmpty()) {
            return null;
        }
        for (com.google.gson.JsonElement user : state.getAsJsonArray("users")) {
            if (sessionKey.equals(user.getAsJsonObject().get("session_key").getAsString())) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Route route;
        synchronized (this) {
            hits.put(path, hits(path) + 1);
            Integer fail = failures.get(path);
            if (fail != null && fail > 0) {
                failures.put(path, fail - 1);
                exchange.close();
                return;
            }
            route = routes.get(exchange.getRequestMethod() + " " + path);
        }
        exchange.getResponseHeaders().add("Connection", "close");
        if (route == null) {
            send(exchange, 404, "text/plain", ("no endpoint " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Call call = new Call(exchange.getRequestMethod(), path, userBySession(cookie(exchange, "sessionid")));
        readParams(exchange, call);
        Map<String, Object> envelope = new LinkedHashMap<>();
        try {
            if (route.usersOnly && call.user == null) {
                throw new ApiError(1, "session expired");
            }
            Object data;
            synchronized (this) {
                data = route.endpoint.handle(call);
            }
            if (data instanceof Raw) {
                sendRaw(exchange, call, (Raw) data);
                return;
            }
            envelope.put("err_no", 0);
            envelope.put("err_tips", "");
            envelope.put("message", "success");
            envelope.put("data", data);
        } catch (ApiError error) {
            envelope.put("err_no", error.errNo);
            envelope.put("err_tips", error.getMessage());
            envelope.put("message", error.getMessage());
        }
        log(call, "err_no " + envelope.get("err_no"));
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(envelope).getBytes(StandardCharsets.UTF_8));
    }

    private synchronized void log(Call call, String answer) {
        served.add(call.method + " " + call.path + " -> " + answer);
    }

    private void sendRaw(HttpExchange exchange, Call call, Raw raw) throws IOException {
        byte[] body = raw.bytes;
        int status = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-")) {
            int from = Math.min(Integer.parseInt(range.substring(6, range.length() - 1)), body.length);
            exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
            body = java.util.Arrays.copyOfRange(body, from, body.length);
            status = 206;
        }
        boolean cut;
        synchronized (this) {
            cut = cuts.remove(call.path);
        }
        log(call, status + (cut ? " cut short" : ""));
        if (!cut) {
            send(exchange, status, raw.contentType, body);
            return;
        }
        exchange.getResponseHeaders().add("Content-Type", raw.contentType);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body, 0, body.length / 2);
        exchange.getResponseBody().flush();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String cookie(HttpExchange exchange, String name) {
        String header = exchange.getRequestHeaders().getFirst("Cookie");
        if (header != null) {
            for (String pair : header.split(";")) {
                String[] kv = pair.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) {
                    return kv[1];
                }
            }
        }
        return null;
    }

    private static void readParams(HttpExchange exchange, Call call) throws IOException {
        decodeForm(exchange.getRequestURI().getRawQuery(), call.params);
        byte[] body = readAll(exchange.getRequestBody());
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            body = readAll(new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(body)));
        }
        call.body = new String(body, StandardCharsets.UTF_8);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || body.length == 0) {
            return;
        }
        if (type.startsWith("application/x-www-form-urlencoded")) {
            decodeForm(new String(body, StandardCharsets.UTF_8), call.params);
        } else if (type.startsWith("multipart/form-data")) {
            readMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), call);
        }
    }

    private static void decodeForm(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }

    /** Each part: a text parameter, and its bytes in files. */
    private static void readMultipart(byte[] body, String boundary, Call call) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int start = text.indexOf(delimiter);
        while (start >= 0) {
            int headersStart = start + delimiter.length() + 2;
            int headersEnd = text.indexOf("\r\n\r\n", headersStart);
            int next = text.indexOf("\r\n" + delimiter, headersStart);
            if (headersEnd < 0 || next < 0) {
                return;
            }
            String headers = text.substring(headersStart, headersEnd);
            int nameAt = headers.indexOf("name=\"");
            if (nameAt >= 0) {
                String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
                byte[] content = text.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
                call.files.put(name, content);
                call.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = next + 2;
        }
    }

    /** The bytes of one of the stand-in's files, backend/name on the class path. */
    static byte[] resource(String name) {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/" + name)) {
            if (in == null) {
                throw new IllegalStateException("backend/" + name + " is not on the class path");
            }
            return readAll(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
