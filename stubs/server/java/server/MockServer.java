// Stand-in for the app's backend server (not the real one): a small in-memory replacement that
// answers the endpoints of the app's retrofit.ApiService on this machine's loopback.
// Run: java -cp <classes>:<fastjson jar> server.MockServer [port]   (default 8090)
// The app's base URL is then baseUrl(), e.g. http://127.0.0.1:8090/
package server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MockServer implements HttpHandler {

    /** System property that points at another data file. */
    public static final String DATA_PROPERTY = "mockserver.data";
    static final String COOKIE = "MOCKSESSID";

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Api api;

    private MockServer(int port) throws IOException {
        store = new Store(Paths.get(System.getProperty(DATA_PROPERTY, "stubs/server/data.json")));
        api = new Api(store);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newFixedThreadPool(4);
        http.setExecutor(pool);
        http.createContext("/", this);
        http.start();
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static MockServer start(int port) {
        try {
            return new MockServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("mock server could not start", e);
        }
    }

    /** The app's Retrofit base URL: the relative paths of ApiService ("api/...") resolve against it. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        MockServer server = start(port);
        System.out.println("MockServer running at " + server.baseUrl());
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            while (path.startsWith("/")) path = path.substring(1);
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("uploads/")) {
                serveFile(ex, path);
                return;
            }
            Api.Req r = new Api.Req();
            r.path = path;
            r.p = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), r.p);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type, r);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), r.p);
            }
            r.uid = session(ex.getRequestHeaders().get("Cookie"));
            JSONObject answer = api.handle(r);
            int code = 200;
            if (answer == null) {
                answer = Api.fail(0, "接口不存在");
                code = 404;
            }
            if (r.newSession != null) ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + r.newSession + "; Path=/; HttpOnly");
            System.out.println("[MockServer] " + ex.getRequestMethod() + " /" + path + " " + r.p.keySet() + " -> " + answer.getIntValue("status"));
            send(ex, code, "application/json; charset=utf-8",
                    answer.toJSONString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8",
                    Api.fail(0, "服务器错误").toJSONString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private Integer session(List<String> cookies) {
        if (cookies == null) return null;
        for (String header : cookies) {
            for (String c : header.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(COOKIE)) {
                    synchronized (api) {
                        Integer uid = store.sessions.get(kv[1]);
                        if (uid != null) return uid;
                    }
                }
            }
        }
        return null;
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        Path file = store.uploadPath(path);
        if (!file.startsWith(store.uploadRoot) || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String type = Files.probeContentType(file);
        send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }

    /** Splits a multipart/form-data body: parts with a file name become files, the others form fields. */
    private static void parseMultipart(byte[] body, String contentType, Api.Req r) {
        String boundary = null;
        for (String part : contentType.split(";")) {
            part = part.trim();
            if (part.startsWith("boundary=")) boundary = part.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the boundary
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headerEnd < 0 || next < 0) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName != null) {
                r.files.add(new Object[]{fileName, content});
            } else if (name != null) {
                r.p.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attribute(String headers, String key) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition")) continue;
            for (String a : line.split(";")) {
                a = a.trim();
                if (a.startsWith(key + "=")) return a.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
