/*
 * Stand-in for the app's server (not to be had here): an in-memory HTTP server on 127.0.0.1 that
 * keeps its state per run (ServerStore) and answers the calls of net.AlligatorHttpService in the
 * AlligatorResult shape {code, msg, desc, data, token, next_token}, computed from that state.
 * Code 0 is success; 10003 (no token) and 10004 (unknown token) carry msg "login required".
 * Start it on an ephemeral port with start(0), or from the command line with main (see README).
 */
package com.norvotro.alligator.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public final class AlligatorServer {

    public static final int LOGIN_REQUIRED_NO_TOKEN = 10003;
    public static final int LOGIN_REQUIRED_BAD_TOKEN = 10004;
    public static final int BAD_REQUEST = 10002;
    public static final int NOT_FOUND = 10005;

    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** Answers one call: returns a Reply, or throws ApiError for an error result. */
    public interface Endpoint {
        Reply answer(Call call) throws ApiError;
    }

    private final ServerStore store = new ServerStore();
    private final StickerEndpoints stickers;
    private final List<Route> routes = new ArrayList<>();
    private HttpServer http;
    private ExecutorService executor;
    /** the port it listens on, kept for a restart */
    private int port;

    private AlligatorServer(int port) throws IOException {
        AccountEndpoints.register(this);
        NotificationEndpoints.register(this);
        ProfileEndpoints.register(this);
        AlbumEndpoints.register(this);
        DiscoveryEndpoints.register(this);
        FeedEndpoints.register(this);
        ShareEndpoints.register(this);
        MusicEndpoints.register(this);
        stickers = StickerEndpoints.register(this);
        PublishEndpoints.register(this);
        listen(port);
    }

    private void listen(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.port = http.getAddress().getPort();
        http.createContext("/", this::handle);
        // with its "/": the app's upload bucket (/zhihu-video-...) is no Zhihu call
        http.createContext(ZhihuOpenApi.PATH + "/", new ZhihuOpenApi());
        http.createContext("/media/", this::serveMedia);
        http.createContext(PushPlatform.PATH, new PushPlatform(store));
        http.createContext(StickerEndpoints.GIPHY_PATH, stickers::giphy);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
    }

    /** Starts a server with empty state on 127.0.0.1; port 0 picks a free one. */
    public static AlligatorServer start(int port) throws IOException {
        AlligatorServer server = new AlligatorServer(port);
        server.store.baseUrl = server.baseUrl();
        server.http.start();
        return server;
    }

    public ServerStore store() {
        return store;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    /** The base URL of the push platform it answers too (PushPlatform), for push_base_url. */
    public String pushBaseUrl() {
        return baseUrl() + PushPlatform.PATH.substring(1) + "/";
    }

    /** The upload store's endpoint it answers too (PublishEndpoints.putObject), for oss_endpoint: its address. */
    public String ossEndpoint() {
        return "http://127.0.0.1:" + port;
    }

    /** The host of the Zhihu open API it answers too (ZhihuOpenApi), for zhihu_open_api_host. */
    public String zhihuOpenApiHost() {
        return "http://127.0.0.1:" + port + ZhihuOpenApi.PATH;
    }

    /** The stickers and the Giphy GIFs it holds. */
    public StickerEndpoints stickers() {
        return stickers;
    }

    /** The base URL of the Giphy API it answers too, for giphy_base_url. */
    public String giphyBaseUrl() {
        return baseUrl() + StickerEndpoints.GIPHY_PATH.substring(1);
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Starts it again after stop(), on the same port and with the state it had. */
    public void restart() throws IOException {
        listen(port);
        http.start();
    }

    /** Adds an endpoint; path segments written {name} match any one segment, read by Call.path. */
    void route(String method, String path, Endpoint endpoint) {
        routes.add(new Route(method, path.split("/"), endpoint));
    }

    private void handle(HttpExchange exchange) throws IOException {
        // The app's API has no PUT: a PUT is the OSS SDK's, to the same address
        if (exchange.getRequestMethod().equals("PUT")) {
            PublishEndpoints.putObject(store, exchange);
            return;
        }
        int status = 200;
        JsonObject result;
        try {
            String[] segments = exchange.getRequestURI().getRawPath().replaceFirst("^/", "").split("/");
            Call call = null;
            Endpoint endpoint = null;
            for (Route route : routes) {
                Map<String, String> pathParams = route.match(exchange.getRequestMethod(), segments);
                if (pathParams != null) {
                    call = new Call(this, exchange, pathParams);
                    endpoint = route.endpoint;
                    break;
                }
            }
            if (endpoint == null) {
                status = 404;
                throw new ApiError(404, "not found", "没有这个接口");
            }
            result = endpoint.answer(call).toJson();
        } catch (ApiError e) {
            result = Reply.error(e.code, e.msg, e.desc);
        } catch (RuntimeException e) {
            status = 500;
            result = Reply.error(500, String.valueOf(e), "服务器错误");
        }
        send(exchange, status, "application/json; charset=utf-8", GSON.toJson(result));
    }

    /** Serves a media file the store holds, whole or the one byte range asked for ("bytes=from-[to]"). */
    private void serveMedia(HttpExchange exchange) throws IOException {
        byte[] bytes;
        synchronized (store) {
            bytes = store.media.get(exchange.getRequestURI().getPath().substring("/media/".length()));
        }
        if (bytes == null) {
            send(exchange, 404, "text/plain", "");
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = 0;
        int to = bytes.length - 1;
        int status = 200;
        if (range != null && range.startsWith("bytes=")) {
            String[] ends = range.substring(6).split("-", -1);
            from = Integer.parseInt(ends[0]);
            to = ends[1].isEmpty() ? to : Math.min(to, Integer.parseInt(ends[1]));
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        int length = Math.max(0, to - from + 1);
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(status, head || length == 0 ? -1 : length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) {
                out.write(bytes, from, length);
            }
        }
    }

    /** The part of a list from offset, at most count long. */
    static <T> List<T> page(List<T> all, int offset, int count) {
        int from = Math.min(Math.max(offset, 0), all.size());
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + Math.max(count, 0))));
    }

    /** The next_token after a page: the offset where the next one starts, "" after the last. */
    static String nextToken(int offset, int count, int total) {
        return offset + count < total ? String.valueOf(offset + count) : "";
    }

    /** Sends the text as the whole answer (an empty text as no body). */
    static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The field of a JSON body as a string; null where it is missing or null. */
    static String string(JsonObject body, String field) {
        JsonElement value = body.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final Endpoint endpoint;

        Route(String method, String[] segments, Endpoint endpoint) {
            this.method = method;
            this.segments = segments;
            this.endpoint = endpoint;
        }

        Map<String, String> match(String requestMethod, String[] request) {
            if (!method.equals(requestMethod) || request.length != segments.length) {
                return null;
            }
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < segments.length; i++) {
                if (segments[i].startsWith("{")) {
                    params.put(segments[i].substring(1, segments[i].length() - 1), decode(request[i]));
                } else if (!segments[i].equals(request[i])) {
                    return null;
                }
            }
            return params;
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Decodes "name=value&..." (a query or a form body); a name without '=' has the value "". */
    static Map<String, String> form(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                values.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return values;
    }

    /** An error answer: HTTP 200 with this code, msg and desc. */
    public static final class ApiError extends Exception {
        final int code;
        final String msg;
        final String desc;

        public ApiError(int code, String msg, String desc) {
            super(msg);
            this.code = code;
            this.msg = msg;
            this.desc = desc;
        }
    }

    /** One request: its query, path parameters, JSON body and the signed-in user. */
    public static final class Call {
        private final AlligatorServer server;
        private final Map<String, String> query = new HashMap<>();
        private final Map<String, String> path;
        private final String token;
        private final String contentType;
        private final byte[] body;

        Call(AlligatorServer server, HttpExchange exchange, Map<String, String> path) throws IOException {
            this.server = server;
            this.path = path;
            query.putAll(form(exchange.getRequestURI().getRawQuery()));
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : null;
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            body = readAll(exchange.getRequestBody());
        }

        public String query(String name) {
            return query.get(name);
        }

        /** A whole-number query parameter; the default where it is missing or empty. */
        public int intQuery(String name, int otherwise) throws ApiError {
            String value = query.get(name);
            if (value == null || value.isEmpty()) {
                return otherwise;
            }
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                throw new ApiError(BAD_REQUEST, "bad " + name, "请求格式错误");
            }
        }

        public String path(String name) {
            return path.get(name);
        }

        /** The body as a JSON object (read leniently, as the app writes some bodies by hand). */
        public JsonObject json() throws ApiError {
            try {
                JsonElement element = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
                if (element.isJsonObject()) {
                    return element.getAsJsonObject();
                }
            } catch (JsonParseException ignored) {
                // answered below
            }
            throw new ApiError(BAD_REQUEST, "bad request", "请求格式错误");
        }

        /** The part of this name of a multipart body, or null when there is none. */
        public Part part(String name) {
            if (contentType == null || !contentType.startsWith("multipart/")) {
                return null;
            }
            String boundary = contentType.replaceFirst(".*boundary=\"?([^\";]+).*", "$1");
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split("\r\n--" + Pattern.quote(boundary))) {
                int end = part.indexOf("\r\n\r\n");
                String head = end < 0 ? "" : part.substring(0, end);
                if (head.contains("name=\"" + name + "\"")) {
                    String type = head.replaceFirst("(?is).*content-type:\\s*([^\r\n;]+).*", "$1");
                    return new Part(type.equals(head) ? "" : type.trim(),
                            part.substring(end + 4).getBytes(StandardCharsets.ISO_8859_1));
                }
            }
            return null;
        }

        /** The signed-in user's id, or null when the request has no token the server knows. */
        public String viewerId() {
            return token == null ? null : server.store.userOfToken(token);
        }

        /** The signed-in user's id; without one the answer is "login required". */
        public String requireViewer() throws ApiError {
            String id = viewerId();
            if (id == null) {
                throw new ApiError(token == null ? LOGIN_REQUIRED_NO_TOKEN : LOGIN_REQUIRED_BAD_TOKEN,
                        "login required", "请先登录");
            }
            return id;
        }

        ServerStore store() {
            return server.store;
        }
    }

    /** One part of a multipart body: its content type ("" when it names none) and its bytes. */
    public static final class Part {
        public final String type;
        public final byte[] bytes;

        Part(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** A success answer: data, and the token or next_token where the call has one. */
    public static final class Reply {
        private final JsonElement data;
        private String token;
        private String nextToken;

        private Reply(JsonElement data) {
            this.data = data;
        }

        public static Reply of(Object data) {
            return new Reply(data == null ? JsonNull.INSTANCE : GSON.toJsonTree(data));
        }

        public Reply token(String token) {
            this.token = token;
            return this;
        }

        public Reply nextToken(String nextToken) {
            this.nextToken = nextToken;
            return this;
        }

        JsonObject toJson() {
            JsonObject result = error(0, "ok", "");
            result.add("data", data);
            if (token != null) {
                result.addProperty("token", token);
            }
            if (nextToken != null) {
                result.addProperty("next_token", nextToken);
            }
            return result;
        }

        static JsonObject error(int code, String msg, String desc) {
            JsonObject result = new JsonObject();
            result.addProperty("code", code);
            result.addProperty("msg", msg);
            result.addProperty("desc", desc);
            return result;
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

    /**
     * Runs the stand-in until killed. Options: --port N (default 0: a free port), --account
     * handle:password:nickname (repeatable), --release build:version_name:apk_file (served under
     * media/), --push-app app_id:secret (repeatable).
     */
    public static void main(String[] args) throws IOException {
        int port = 0;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) {
                port = Integer.parseInt(args[i + 1]);
            }
        }
        AlligatorServer server = start(port);
        for (int i = 0; i + 1 < args.length; i += 2) {
            String[] parts = args[i + 1].split(":", 3);
            if (args[i].equals("--account")) {
                server.store.addAccount(parts[0], parts[1], parts.length > 2 ? parts[2] : parts[0]);
            } else if (args[i].equals("--release")) {
                server.store.releaseApp(Integer.parseInt(parts[0]), parts[1],
                        Files.readAllBytes(Paths.get(parts[2])), "");
            } else if (args[i].equals("--push-app")) {
                server.store.addPushApp(parts[0], parts[1]);
            }
        }
        System.out.println("Alligator server stand-in on " + server.baseUrl());
        System.out.println("Point the app at it with -Dalligator.api_base_url_release=" + server.baseUrl()
                + " -Dalligator.zhihu_open_api_host=" + server.zhihuOpenApiHost()
                + " -Dalligator.push_base_url=" + server.pushBaseUrl()
                + " -Dalligator.oss_endpoint=" + server.ossEndpoint());
    }
}
