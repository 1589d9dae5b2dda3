// Replacement for the vendor cloud HTTP server: the server, its routing and the JVM proxy setting.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Replacement for the vendor cloud HTTP server (spec: shared/analysis/http-api.md). One server for all
 * hosts: the app reaches it as a JVM HTTP proxy, so requests come in absolute form
 * ("POST http://user.vendor.example/user/login.html") and are routed on the path only.
 * Endpoint groups install themselves with route(path, handler): Accounts (§3), Devices (§4, §6),
 * Shares (§5), Pages (static pages).
 *
 * Start: StubServer.start(0) in a test, or
 * java -cp target/classes:target/test-classes stubs.server.StubServer [port] (default 8099).
 * -Dstubserver.store=FILE keeps accounts and tokens in FILE, devices in FILE.devices, shares in FILE.shares,
 * across restarts.
 */
public class StubServer {

    /** One endpoint. Returns the reply to send. */
    public interface Route {
        Reply handle(Req req) throws Exception;
    }

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    public final Accounts accounts;
    public final Devices devices;
    public final Shares shares;
    public final Mall mall;
    public final Storage storage;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::dispatch);
        http.setExecutor(pool);
        String store = System.getProperty("stubserver.store");
        accounts = new Accounts(store == null || store.isEmpty() ? null : new File(store));
        accounts.install(this);
        devices = new Devices(accounts, store == null || store.isEmpty() ? null : new File(store + ".devices"));
        devices.install(this);
        accounts.devices = devices;
        shares = new Shares(accounts, devices, store == null || store.isEmpty() ? null : new File(store + ".shares"));
        shares.install(this);
        Pages.install(this);
        mall = new Mall(accounts, devices);
        mall.install(this);
        storage = new Storage(accounts, devices);
        storage.install(this);
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port). */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        s.http.start();
        log("listening on 127.0.0.1:" + s.port());
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        log("stopped");
    }

    /** Adds or replaces the handler of one path (e.g. "/user/login.html"). */
    public void route(String path, Route r) {
        routes.put(path, r);
    }

    /** Points this JVM's plain-HTTP traffic at a stub server on 127.0.0.1:port. */
    public static void setJvmProxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.clearProperty("http.nonProxyHosts");
    }

    private TlsProxy tlsProxy;

    /** Same as setJvmProxy(port()); the https hosts come here through the TLS proxy. */
    public StubServer useAsJvmProxy() {
        setJvmProxy(port());
        try {
            if (tlsProxy == null) {
                tlsProxy = TlsProxy.start(port());
            }
            tlsProxy.useAsJvmProxy();
        } catch (Exception e) {
            throw new IllegalStateException("https proxy: " + e, e);
        }
        return this;
    }

    /** The code last sent for an account (as given to getvfcode, or without its dial-code prefix), or null. */
    public static String lastCode(String account) {
        return Accounts.lastCode(account);
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println(s.port());
        System.out.flush();
    }

    static void log(String line) {
        System.out.println("[stub-server] " + line);
    }

    private void dispatch(HttpExchange ex) throws IOException {
        Reply reply;
        String path = ex.getRequestURI().getPath();
        try {
            Req req = new Req(ex);
            Route r = routes.get(path == null ? "" : path);
            String host = req.header("Host");
            reply = Storage.serves(host) ? storage.handle(req, host) : r == null ? Reply.notFound(path) : r.handle(req);
            log(ex.getRequestMethod() + " " + ex.getRequestURI().getHost() + path + " -> " + reply.summary());
        } catch (Exception e) {
            log(ex.getRequestMethod() + " " + path + " failed: " + e);
            e.printStackTrace();
            reply = Reply.result("-1", "server error: " + e, null);
        }
        byte[] body = reply.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            ex.getResponseHeaders().add(h.getKey(), h.getValue());
        }
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(reply.code, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    /** One request: query-string and body parameters (form, or a flat JSON object), headers, cookies. */
    public static class Req {
        public final String method;
        public final String path;
        public final String ip;
        public final Map<String, String> params = new LinkedHashMap<>();
        /** The request body as sent. */
        public final String body;
        private final HttpExchange ex;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            ip = ex.getRemoteAddress().getAddress().getHostAddress();
            parseForm(ex.getRequestURI().getRawQuery());
            body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (body.trim().startsWith("{")) {
                for (Map.Entry<String, Object> e : Json.parseObject(body.trim()).entrySet()) {
                    Object v = e.getValue();
                    put(e.getKey(), v == null ? "" : v instanceof String ? (String) v : Json.write(v));
                }
            } else {
                parseForm(body.trim());
            }
        }

        private void parseForm(String s) {
            if (s == null || s.isEmpty()) {
                return;
            }
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }

        // the app sends some keys with stray spaces ("countryCode "): keep the raw key, answer to the trimmed one too
        private void put(String k, String v) {
            params.put(k, v);
            if (!k.trim().equals(k)) {
                params.putIfAbsent(k.trim(), v);
            }
        }

        /** Parameter value, trimmed; "" when absent. */
        public String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        /** The query string as sent, "" when none. */
        public String rawQuery() {
            String q = ex.getRequestURI().getRawQuery();
            return q == null ? "" : q;
        }

        public String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        public String cookie(String name) {
            List<String> all = ex.getRequestHeaders().get("Cookie");
            if (all != null) {
                for (String line : all) {
                    for (String c : line.split(";")) {
                        int eq = c.indexOf('=');
                        if (eq > 0 && c.substring(0, eq).trim().equals(name)) {
                            return c.substring(eq + 1).trim();
                        }
                    }
                }
            }
            return null;
        }

        /** Session id: cookie JSESSIONID, else header "sid", else parameter "sid"; "" when none. */
        public String sid() {
            String s = cookie("JSESSIONID");
            if (s == null || s.isEmpty()) {
                s = header("sid");
            }
            if (s == null || s.isEmpty()) {
                s = p("sid");
            }
            return s == null ? "" : s.trim();
        }
    }

    /** One reply: HTTP code, content type, body, extra headers. */
    public static class Reply {
        public final int code;
        public final String contentType;
        public final String body;
        public final Map<String, String> headers = new LinkedHashMap<>();
        private final String summary;

        public Reply(int code, String contentType, String body, String summary) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
            this.summary = summary;
        }

        /** The usual envelope {"status":"<code>","error":"...","data":...}; status is a JSON string. */
        public static Reply result(String status, String error, Object data) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("status", status);
            m.put("error", error);
            m.put("data", data);
            return json(m);
        }

        public static Reply ok(Object data) {
            return result("0", "success", data);
        }

        /** Any other JSON shape (e.g. {"status":"0","mid":"5"} or {"code":0,"state":"0",...}). */
        public static Reply json(Map<String, ?> m) {
            Object st = m.containsKey("status") ? m.get("status") : m.get("code");
            return new Reply(200, "application/json;charset=UTF-8", Json.write(m), "status " + st + " " + m.get("error"));
        }

        public static Reply html(String html) {
            return new Reply(200, "text/html;charset=UTF-8", html, "html " + html.length() + " chars");
        }

        static Reply notFound(String path) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("status", "-1");
            m.put("error", "no such endpoint: " + path);
            return new Reply(404, "application/json;charset=UTF-8", Json.write(m), "404");
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }

        String summary() {
            return summary;
        }
    }
}
