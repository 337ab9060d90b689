// Stand-in for the trade supplier's shop server (the JSON web server behind the app's DatabaseHelper),
// which can't be had. A small working server on the JDK's com.sun.net.httpserver with org.json.
//
// Start it in a test (same JVM):   ShopServer server = ShopServer.start(18080); ... server.stop();
// Start it by hand:                java -cp <classes>:<stubs/server/resources>:<json.jar> shopserver.ShopServer [port]
//                                  (port defaults to 18080, the app's server_url http://127.0.0.1:18080/)
// Try it:                          curl -d 'username=&password=' http://127.0.0.1:18080/logUserIn
//
// Each call is POST /<methodName> with an application/x-www-form-urlencoded body: the call's
// parameters by name plus the session's sessionid and key. The reply is JSON text, HTTP 200, UTF-8.
// An unknown method gets 404 {"message":"Unknown call <name>"}. Every start loads fresh data from
// the seed files /shopserver/*.json on the class path (see Data). The images that the data names
// (images/<name>.png) are sent as absolute URLs on this server, which answers each with
// /shopserver/placeholder.png.
//
// Adding calls: write an area class with a static register(ShopServer) that calls
// server.register("methodName", SomeCalls::methodName) for each call, and add one line for it in
// registerAreas below. See Call, Request, Session and Data.
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ShopServer {

    public static final int DEFAULT_PORT = 18080;

    private final Data data;
    private final Map<String, Call> calls = new LinkedHashMap<>();
    private final List<String> receivedMethods = new ArrayList<>();
    private final List<JSONObject> receivedParams = new ArrayList<>();
    private HttpServer httpServer;
    private Set<String> images;
    private byte[] placeholder;
    private boolean verbose;

    private ShopServer(Data data) {
        this.data = data;
    }

    /**
     * The areas whose calls this server answers; each area registers its own calls.
     */
    private static void registerAreas(ShopServer server) {
        AccountCalls.register(server);
        CatalogueCalls.register(server);
        CartCalls.register(server);
        OrderCalls.register(server);
        QuoterCalls.register(server);
        MoreCalls.register(server);
    }

    /**
     * Starts a server with fresh data on 127.0.0.1:port (0 picks a free port, see port()).
     */
    public static ShopServer start(int port) {
        ShopServer server = new ShopServer(Data.load());
        registerAreas(server);
        // Without this the JDK's server leaves Nagle's algorithm on: a reply's body waits for the ack of its headers and can stall a keep-alive connection.
        System.setProperty("sun.net.httpserver.nodelay", "true");
        try {
            HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            httpServer.createContext("/", server::handle);
            // No executor: every exchange runs on the one dispatcher thread, one call at a time.
            httpServer.setExecutor(null);
            server.httpServer = httpServer;
            server.images = server.data.rootImages(server.url());
            server.placeholder = readAll(ShopServer.class.getResourceAsStream("/shopserver/placeholder.png"));
            httpServer.start();
        } catch (IOException e) {
            throw new UncheckedIOException("Shop server stand-in could not listen on 127.0.0.1:" + port + ": " + e.getMessage(), e);
        }
        return server;
    }

    public void stop() {
        if (httpServer != null) {
            httpServer.stop(0);
            httpServer = null;
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : DEFAULT_PORT;
        final ShopServer server = start(port);
        server.verbose = true;
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Shop server stand-in listening on " + server.url());
        // The HTTP server's dispatcher thread keeps the JVM running.
    }

    /*
    Registry
     */

    /**
     * Adds a call; a name can be registered once only (two areas claiming a name is a mistake).
     */
    public void register(String methodName, Call call) {
        synchronized (data) {
            if (calls.containsKey(methodName)) {
                throw new IllegalStateException("Call " + methodName + " is registered twice");
            }
            calls.put(methodName, call);
        }
    }

    public Data data() {
        return data;
    }

    public int port() {
        return httpServer == null ? -1 : httpServer.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /*
    Log of received calls
     */

    /**
     * The parameters (a copy, including sessionid and key) of each received call of this name, oldest first.
     */
    public List<JSONObject> received(String methodName) {
        List<JSONObject> result = new ArrayList<>();
        synchronized (data) {
            for (int i = 0; i < receivedMethods.size(); i++) {
                if (receivedMethods.get(i).equals(methodName)) {
                    try {
                        result.add(Json.copy(receivedParams.get(i)));
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return result;
    }

    /*
    HTTP
     */

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            String path = exchange.getRequestURI().getPath();
            if (images.contains(path)) {
                // Every image that the data names is the one plain placeholder PNG, read at start.
                send(exchange, 200, "image/png", placeholder);
                return;
            }
            String methodName = path.replaceAll("^/+", "").replaceAll("/+$", "");
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);

            synchronized (data) {
                JSONObject logged = new JSONObject();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    logged.put(entry.getKey(), entry.getValue());
                }
                receivedMethods.add(methodName);
                receivedParams.add(logged);

                Call call = calls.get(methodName);
                if (call == null) {
                    status = 404;
                    body = Json.message("Unknown call " + methodName).toString();
                } else {
                    Session session = data.findSession(params.get("sessionid"), params.get("key"));
                    body = answer(call, new Request(this, methodName, params, session));
                }
            }
            if (verbose) {
                System.out.println(status + " " + methodName);
            }
        } catch (Exception e) {
            e.printStackTrace();
            body = "{\"message\":\"Server error\"}";
        }

        String trimmed = body.trim();
        boolean json = trimmed.startsWith("{") || trimmed.startsWith("[");
        send(exchange, status, json ? "application/json; charset=UTF-8" : "text/plain; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    /**
     * Runs a call: a JSONObject or JSONArray becomes its JSON text, a String is sent as it is, null
     * becomes {}; an exception becomes {"message": its message}.
     */
    private static String answer(Call call, Request request) {
        try {
            Object result = call.answer(request);
            if (result == null) {
                return "{}";
            }
            if (result instanceof JSONObject || result instanceof JSONArray || result instanceof String) {
                return result.toString();
            }
            throw new IllegalStateException("Call " + request.method() + " answered a " + result.getClass().getName());
        } catch (Exception e) {
            if (e instanceof RuntimeException && !(e instanceof IllegalArgumentException)
                    && !(e instanceof IllegalStateException)) {
                // Likely a slip in a call, not a refusal: keep the trace visible.
                e.printStackTrace();
            }
            String message = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
            try {
                return Json.message(message).toString();
            } catch (Exception jsonFailure) {
                return "{\"message\":\"Server error\"}";
            }
        }
    }

    private static void parseForm(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int read;
            while ((read = input.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
            return buffer.toByteArray();
        }
    }
}
