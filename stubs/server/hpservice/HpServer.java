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

    private HpServer(int port, JSONObject data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        Routes.register(this);
    }

    /** Starts the server on the port given (0: a free one) with the seed records of seed.json. */
    public static HpServer start(int port) throws IOException {
        File seed = new File(System.getProperty("hpservice.seed", "stubs/server/seed.json"));
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
        HpServer server = new HpServer(port, data);
        server.http.start();
        return server;
    }

    public void stop() {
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
            if (body.length > 0 && (type == null || type.contains("form-urlencoded"))) {
                parse(new String(body, StandardCharsets.UTF_8), params);
            }
            if (path.startsWith("/files/")) {
                File file = new File(FILES, path.substring("/files/".length()));
                if (!file.isFile() || !file.getCanonicalPath().startsWith(FILES.getCanonicalPath())) {
                    reply(ex, 404, "no such file: " + path);
                    return;
                }
                byte[] bytes = Files.readAllBytes(file.toPath());
                ex.sendResponseHeaders(200, bytes.length);
                ex.getResponseBody().write(bytes);
                ex.getResponseBody().close();
                return;
            }
            Route route = null;
            for (Map.Entry<String, Route> e : routes.entrySet()) {
                if (path.endsWith("/" + e.getKey()) || path.equals("/" + e.getKey())) {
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
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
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
