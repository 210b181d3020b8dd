/*
 * BackendStub: a stand-in for the app's REST back end (the main API of the *ApiService interfaces
 * and the tracking API of TrackingApiService), for the tests and the start command. It is not
 * shipped in the app. It keeps its own data, loaded fresh from seed.json on every start, computes
 * each answer from that data and the request, and the write calls change what later calls read.
 * JDK HTTP server + Gson, bound to 127.0.0.1 only.
 *
 * Start (README): mvn -q test-compile org.codehaus.mojo:exec-maven-plugin:3.5.0:java -Dexec.mainClass=stubserver.BackendStub -Dexec.classpathScope=test [-Dstub.port=8080 -Dstub.trackingPort=8081]
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendStub {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final long TOKEN_LIFETIME_MS = 24L * 60 * 60 * 1000;

    final Store store;
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer mainServer;
    private final HttpServer trackingServer;
    private final ExecutorService executor;

    private BackendStub(int mainPort, int trackingPort) throws IOException {
        store = new Store(GSON);
        executor = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        mainServer = HttpServer.create(new InetSocketAddress(loopback, mainPort), 0);
        trackingServer = HttpServer.create(new InetSocketAddress(loopback, trackingPort), 0);
        List<Route> mainRoutes = new ArrayList<>();
        new MainApi(this).register(mainRoutes);
        List<Route> trackingRoutes = new ArrayList<>();
        new TrackingApi(store).register(trackingRoutes);
        mainServer.createContext("/", ex -> serve(ex, mainRoutes));
        trackingServer.createContext("/", ex -> serve(ex, trackingRoutes));
        mainServer.setExecutor(executor);
        trackingServer.setExecutor(executor);
        mainServer.start();
        trackingServer.start();
    }

    /** Starts both servers on 127.0.0.1 (0 = a free port), each call with a fresh copy of the seed. */
    public static BackendStub start(int mainPort, int trackingPort) {
        try {
            return new BackendStub(mainPort, trackingPort);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String mainUrl() { return "http://127.0.0.1:" + mainServer.getAddress().getPort() + "/"; }

    public String trackingUrl() { return "http://127.0.0.1:" + trackingServer.getAddress().getPort() + "/"; }

    public void stop() {
        mainServer.stop(0);
        trackingServer.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        int port = Integer.parseInt(System.getProperty("stub.port", "8080"));
        int trackingPort = Integer.parseInt(System.getProperty("stub.trackingPort", "8081"));
        BackendStub stub = start(port, trackingPort);
        System.out.println("Back-end stand-in, API principal: " + stub.mainUrl());
        System.out.println("Back-end stand-in, API de tracking: " + stub.trackingUrl());
        new CountDownLatch(1).await();
    }

    // ---- sign-in tokens ----
    String issueToken() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        String token = java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(b);
        tokens.put(token, System.currentTimeMillis());
        return token;
    }

    private boolean authorized(HttpExchange ex) {
        List<String> values = ex.getRequestHeaders().get("Authorization");
        if (values == null) return false;
        for (String v : values) {
            if (v != null && v.regionMatches(true, 0, "Bearer ", 0, 7)) {
                Long issued = tokens.get(v.substring(7).trim());
                if (issued != null && System.currentTimeMillis() - issued < TOKEN_LIFETIME_MS) return true;
            }
        }
        return false;
    }

    // ---- routing and the ApiResponse envelope ----
    interface Handler { Object handle(Req r) throws Exception; }

    static final class Route {
        final String method;
        final String[] parts;
        final boolean open;
        final Handler handler;

        Route(String method, String pattern, boolean open, Handler handler) {
            this.method = method;
            this.parts = pattern.split("/");
            this.open = open;
            this.handler = handler;
        }

        List<String> match(String[] path) {
            if (path.length != parts.length) return null;
            List<String> vars = new ArrayList<>();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].equals("{}")) vars.add(path[i]);
                else if (!parts[i].equals(path[i])) return null;
            }
            return vars;
        }
    }

    /** A failed request: answered with success=false and this message (HTTP 200 unless said). */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        ApiError(String message) { this(200, message); }

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** A successful answer that carries its own message. */
    static final class Reply {
        final Object data;
        final String message;

        Reply(Object data, String message) {
            this.data = data;
            this.message = message;
        }
    }

    static final class Req {
        final List<String> vars;
        final Map<String, String> query;
        final String body;

        Req(List<String> vars, Map<String, String> query, String body) {
            this.vars = vars;
            this.query = query;
            this.body = body;
        }

        String var(int i) { return vars.get(i); }

        /** An optional query parameter, trimmed; null when absent or blank. */
        String q(String name) {
            String v = query.get(name);
            return v == null || v.isBlank() ? null : v.trim();
        }

        /** A required query parameter: absent or blank answers success=false. */
        String need(String name) {
            String v = q(name);
            if (v == null) throw new ApiError("El parámetro " + name + " es obligatorio");
            return v;
        }

        int intQ(String name, int def) {
            String v = q(name);
            if (v == null) return def;
            try {
                return Integer.parseInt(v);
            } catch (NumberFormatException e) {
                throw new ApiError("El parámetro " + name + " debe ser numérico");
            }
        }

        JsonObject json() {
            try {
                JsonElement e = JsonParser.parseString(body == null ? "" : body);
                if (e.isJsonObject()) return e.getAsJsonObject();
            } catch (RuntimeException ignored) {
                // answered below
            }
            throw new ApiError(400, "El cuerpo de la solicitud no es un JSON válido");
        }
    }

    static Map<String, Object> envelope(boolean success, String message, Object data) {
        Map<String, Object> result = Store.m("success", success, "message", message,
                "errors", success ? null : message, "data", data);
        return Store.m("result", result);
    }

    private void serve(HttpExchange ex, List<Route> routes) throws IOException {
        int status = 200;
        Object out;
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            String[] parts = path.split("/");
            Route found = null;
            List<String> vars = null;
            boolean pathKnown = false;
            for (Route rt : routes) {
                List<String> v = rt.match(parts);
                if (v == null) continue;
                pathKnown = true;
                if (rt.method.equals(ex.getRequestMethod())) {
                    found = rt;
                    vars = v;
                    break;
                }
            }
            if (found == null) {
                throw new ApiError(pathKnown ? 405 : 404,
                        pathKnown ? "Método no permitido" : "Recurso no encontrado: /" + path);
            }
            if (!found.open && !authorized(ex)) {
                throw new ApiError(401, "No autorizado: token ausente, inválido o vencido");
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Req req = new Req(vars, parseQuery(ex.getRequestURI().getRawQuery()), body);
            Object data;
            synchronized (store) {
                data = found.handler.handle(req);
            }
            out = data instanceof Reply
                    ? envelope(true, ((Reply) data).message, ((Reply) data).data)
                    : envelope(true, "Operación exitosa", data);
        } catch (ApiError e) {
            status = e.status;
            out = envelope(false, e.getMessage(), null);
        } catch (Exception e) {
            status = 500;
            out = envelope(false, "Error interno del servidor: " + e, null);
        }
        byte[] bytes = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
            q.put(k, v);
        }
        return q;
    }
}
