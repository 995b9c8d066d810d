package hpservice;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the HPService backend, which can't be had: one small HTTP server on 127.0.0.1 that
 * answers the app's calls from the records in seed.json (users with their number, password and
 * profile, and what each may query). It checks what is sent, answers in the envelope the app reads
 * ({"success", "errorString": "code;message", "returnDTO"}) and keeps what is submitted in memory, so
 * that a later query shows it. Every base the app talks to (main, chat, media, upload, update) is a
 * path on this one server; its getServerAddress reply hands out its own address.
 */
public class HpServer {

    /** One call of the backend: the query or form parameters in, the reply text out. */
    public interface Route {
        String answer(HpServer server, Map<String, String> params) throws Exception;
    }

    /** Files the server hands out under /files/ (the splash ad, the help page). */
    static final File FILES = new File(System.getProperty("hpservice.files", "stubs/server/files"));

    private final HttpServer http;
    private final Map<String, Route> routes = new LinkedHashMap<String, Route>();
    /** The seed records, changed in place by what the app submits. */
    public final JSONObject data;
    /** The push server (server_3001) beside this one. */
    public PushServer push;

    private HpServer(int port, JSONObject data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        Routes.register(this);
    }

    /**
     * Starts the server on the port given (0: a free one) with the seed records of seed.json and of
     * each area's file in seed/, merged into seed.json's (objects under the same key merged key by key).
     */
    public static HpServer start(int port) throws IOException {
        File seed = new File(System.getProperty("hpservice.seed", "stubs/server/seed.json"));
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
        File[] areas = new File(seed.getParentFile(), "seed").listFiles();
        if (areas != null) {
            java.util.Arrays.sort(areas);
            for (File area : areas) {
                merge(data, JSON.parseObject(new String(Files.readAllBytes(area.toPath()), StandardCharsets.UTF_8)));
            }
        }
        HpServer server = new HpServer(port, data);
        server.push = PushServer.start();
        server.http.start();
        return server;
    }

    /** Adds what's in more to into; objects under the same key are merged in the same way. */
    private static void merge(JSONObject into, JSONObject more) {
        for (Map.Entry<String, Object> e : more.entrySet()) {
            Object old = into.get(e.getKey());
            if (old instanceof JSONObject && e.getValue() instanceof JSONObject) {
                merge((JSONObject) old, (JSONObject) e.getValue());
            } else {
                into.put(e.getKey(), e.getValue());
            }
        }
    }

    /** The call being answered on this thread: its path, headers, body and uploaded files. */
    public static final class Request {
        public String path;
        public com.sun.net.httpserver.Headers headers;
        public byte[] body;
        /** Multipart uploads: the part's name to its file name and bytes. */
        public final Map<String, Map.Entry<String, byte[]>> files = new LinkedHashMap<String, Map.Entry<String, byte[]>>();
    }

    private static final ThreadLocal<Request> REQUEST = new ThreadLocal<Request>();

    public static Request request() {
        return REQUEST.get();
    }

    /** Files that the app uploaded, served back under /uploads/. */
    private final Map<String, byte[]> uploads = new java.util.concurrent.ConcurrentHashMap<String, byte[]>();

    /** Keeps an uploaded file and returns the address it is served at. */
    public String store(String name, byte[] bytes) {
        String key = uploads.size() + "-" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        uploads.put(key, bytes);
        return root() + "uploads/" + key;
    }

    public void stop() {
        push.stop();
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:port/ */
    public String root() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The address of the main base, as the app's config call names it. */
    public String configUrl() {
        return root() + "HPService/jersey/security/getServerAddress";
    }

    /** Adds a call, by the path after the base (e.g. "security/securityLogin2"). */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = new LinkedHashMap<String, String>();
            parse(ex.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Request request = new Request();
            request.path = path;
            request.headers = ex.getRequestHeaders();
            request.body = body;
            REQUEST.set(request);
            if (body.length > 0 && (type == null || type.contains("form-urlencoded"))) {
                parse(new String(body, StandardCharsets.UTF_8), params);
            } else if (type != null && type.contains("multipart/form-data")) {
                multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), params, request.files);
            }
            if (path.startsWith("/files/") || path.startsWith("/uploads/")) {
                byte[] bytes;
                if (path.startsWith("/uploads/")) {
                    bytes = uploads.get(path.substring("/uploads/".length()));
                } else {
                    File file = new File(FILES, path.substring("/files/".length()));
                    boolean inside = file.getCanonicalPath().startsWith(FILES.getCanonicalPath());
                    bytes = file.isFile() && inside ? Files.readAllBytes(file.toPath()) : null;
                }
                if (bytes == null) {
                    reply(ex, 404, "no such file: " + path);
                    return;
                }
                String mime = java.net.URLConnection.guessContentTypeFromName(path);
                ex.getResponseHeaders().set("Content-Type", mime == null ? "application/octet-stream" : mime);
                ex.sendResponseHeaders(200, bytes.length);
                ex.getResponseBody().write(bytes);
                ex.getResponseBody().close();
                return;
            }
            Route route = null;
            for (Map.Entry<String, Route> e : routes.entrySet()) {
                String key = e.getKey();
                if (path.endsWith("/" + key) || path.equals("/" + key)
                        || key.endsWith("/") && path.contains("/" + key)) {
                    route = e.getValue();
                }
            }
            if (route == null) {
                reply(ex, 404, "no such call: " + path);
                return;
            }
            String answer = route.answer(this, params);
            reply(ex, 200, answer == null ? "" : answer);
        } catch (Exception e) {
            reply(ex, 500, String.valueOf(e));
        }
    }

    private static void reply(HttpExchange ex, int code, String text) throws IOException {
        // An XML answer goes out in the encoding its declaration names (the update base's is GB2312).
        java.util.regex.Matcher xml = java.util.regex.Pattern.compile("^<\\?xml[^>]*encoding=\"([^\"]+)\"").matcher(text);
        String charset = xml.find() ? xml.group(1) : "UTF-8";
        byte[] out = text.getBytes(charset);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=" + charset);
        ex.sendResponseHeaders(code, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Splits a multipart/form-data body into its fields and its files. */
    private static void multipart(byte[] body, String boundary, Map<String, String> params,
            Map<String, Map.Entry<String, byte[]>> files) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (!name.find()) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (file.find()) {
                files.put(name.group(1), new java.util.AbstractMap.SimpleEntry<String, byte[]>(file.group(1), bytes));
            } else {
                params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** {"success":"true","errorString":"","returnDTO":dto} */
    public static String ok(Object dto) {
        JSONObject o = new JSONObject(true);
        o.put("success", "true");
        o.put("errorString", "");
        o.put("returnDTO", dto == null ? new JSONObject() : dto);
        return o.toJSONString();
    }

    /** {"success":"false","errorString":"code;message"} */
    public static String fail(String code, String message) {
        JSONObject o = new JSONObject(true);
        o.put("success", "false");
        o.put("errorString", code + ";" + message);
        return o.toJSONString();
    }

    /** The seed record of the user with this number, or null. */
    public JSONObject user(String number) {
        if (number == null) {
            return null;
        }
        return data.getJSONObject("users").getJSONObject(number);
    }

    /** Runs the stand-in on its own: java hpservice.HpServer [port]. */
    public static void main(String[] args) throws Exception {
        HpServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8881);
        System.out.println("HPService stand-in on " + s.root());
    }
}
