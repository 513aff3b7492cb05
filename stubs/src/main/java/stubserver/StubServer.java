/*
 * Stand-in server for the app's dispatch server, which can't be had here. It listens on loopback:
 * HTTP for the app's form POSTs and a TCP port for its "*...*" line channel, decodes each request
 * (plain form, AES under a key from the Diffie-Hellman exchange, or a TCP frame), hands it to the
 * handler registered for its request type and sends the reply back the way the app reads it.
 * Start: see README (main below), or StubServer.start(0, 0) in-process.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONObject;

public final class StubServer {
    public final Store store = Store.seeded();
    private final Map<String, Handler> handlers = new HashMap<>();
    private final HttpServer http;
    private final ServerSocket tcp;

    private StubServer(int httpPort, int tcpPort) throws IOException {
        for (HandlerSet set : ServiceLoader.load(HandlerSet.class, StubServer.class.getClassLoader())) {
            set.register(handlers);
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.createContext("/", this::serveHttp);
        http.createContext("/img/", this::serveImage);
        http.setExecutor(Executors.newCachedThreadPool(daemon("stubs-http")));
        tcp = new ServerSocket(tcpPort, 50, loopback);
    }

    /** Starts both listeners on loopback; a port of 0 takes a free one. */
    public static StubServer start(int httpPort, int tcpPort) throws IOException {
        StubServer server = new StubServer(httpPort, tcpPort);
        server.http.start();
        Thread accept = daemon("stubs-tcp").newThread(server::acceptTcp);
        accept.start();
        log("listening on http://" + server.host() + ":" + server.httpPort() + "/ and tcp " + server.tcpPort()
                + ", handlers for " + server.handlers.keySet());
        return server;
    }

    /** The loopback address the listeners are bound to, as the app's server setting takes it. */
    public String host() {
        return InetAddress.getLoopbackAddress().getHostAddress();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int tcpPort() {
        return tcp.getLocalPort();
    }

    public void stop() {
        http.stop(0);
        try {
            tcp.close();
        } catch (IOException ignored) {
        }
    }

    /** Usage: StubServer [httpPort [tcpPort]], 18080 and 18081 unless given. */
    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18080, args.length > 1 ? Integer.parseInt(args[1]) : 18081);
        Thread.currentThread().join();
    }

    static void log(String line) {
        System.out.println("[stubs] " + (line.length() > 400 ? line.substring(0, 400) + "..." : line));
    }

    private void serveHttp(HttpExchange exchange) throws IOException {
        String reply;
        try {
            byte[] raw = exchange.getRequestBody().readAllBytes();
            String body = new String(raw, StandardCharsets.UTF_8);
            if (body.startsWith("{")) {
                // A JSON body (the quality department's chat) goes to its handler whole, as "json".
                send(exchange, answer(Protocol.typeOf(exchange.getRequestURI().getPath(), Map.of()), Map.of("json", body)).toString());
                return;
            }
            Map<String, String> form = new LinkedHashMap<>();
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) form.putAll(Wire.parseForm(query));
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            // A multipart upload (photos) comes with its files; their bytes are the parts' values.
            form.putAll(contentType != null && contentType.startsWith("multipart/form-data")
                    ? Wire.parseMultipart(raw, contentType) : Wire.parseForm(body));
            String key = null;
            Map<String, String> params = form;
            if (form.containsKey("cr_data")) {
                key = Protocol.aesKey(store, form.get("cr_key"));
                if (key == null) {
                    send(exchange, Request.reply(-405).put("status", -405).toString());
                    return;
                }
                params = Wire.parsePlain(Wire.aesDecrypt(key, form.get("cr_data")));
                // The key's session is the driver whose requests it carries (an upload names only the key).
                store.find("aes_keys", "key_id", form.get("cr_key")).put("login", params.getOrDefault(Protocol.LOGIN_PARAM, ""));
            } else if (form.containsKey("*")) {
                params = Wire.parsePlain(Protocol.decodeText(form.get("*")));
            }
            String type = Protocol.typeOf(exchange.getRequestURI().getPath(), params);
            JSONObject answer = answer(type, params);
            if (answer.has("http_file")) {
                sendFile(exchange, answer);
                return;
            }
            reply = answer.toString();
            if (Protocol.wantsZlib(type)) reply = Wire.zlib(reply);
            if (key != null) reply = "~=" + Wire.aesEncrypt(key, reply);
        } catch (Exception | LinkageError e) {
            log("HTTP " + exchange.getRequestURI() + " failed: " + e);
            reply = Request.error("stand-in server: " + e).toString();
        }
        send(exchange, reply);
    }

    /**
     * GET /img/NAME: a picture the app sent (table "images": name, type, Base64 data) or one of the
     * server's own (resources stubserver/img/), such as the samples of the photos it asks for.
     */
    private void serveImage(HttpExchange exchange) throws IOException {
        sendFile(exchange, image(store, exchange.getRequestURI().getPath().substring("/img/".length())));
    }

    /** The picture NAME as a file reply: table "images" first, then the resources; "http_file" empty when there is none. */
    static JSONObject image(Store store, String name) throws IOException {
        JSONObject row;
        synchronized (store) {
            row = store.find("images", "name", name);
        }
        String data = row != null ? row.optString("data") : "";
        if (row == null && !name.isEmpty() && !name.contains("..")) {
            try (java.io.InputStream in = StubServer.class.getResourceAsStream("/stubserver/img/" + name)) {
                if (in != null) data = java.util.Base64.getEncoder().encodeToString(in.readAllBytes());
            }
        }
        return new JSONObject().put("http_file", data)
                .put("http_file_type", row != null ? row.optString("type") : name.endsWith(".png") ? "image/png" : "image/jpeg");
    }

    /** A reply that is a file (a handler's "http_file": Base64 bytes, "http_file_type"); an empty one is 404. */
    private static void sendFile(HttpExchange exchange, JSONObject reply) throws IOException {
        byte[] bytes = java.util.Base64.getDecoder().decode(reply.optString("http_file"));
        if (bytes.length == 0) {
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_NOT_FOUND, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", reply.optString("http_file_type"));
        // The app's picture client keeps idle connections longer than this server does and tries once: it opens a new one each time.
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void send(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The reply of the handler registered for the type, run under the store's lock. */
    JSONObject answer(String type, Map<String, String> params) throws Exception {
        Handler handler = type == null ? null : handlers.get(type);
        if (handler == null) {
            log("no handler for " + type + " " + params);
            return Request.reply(0).put("status", 0).put("custom_msg", "stand-in server: no handler for " + type);
        }
        JSONObject reply;
        synchronized (store) {
            reply = handler.handle(new Request(type, params, store, "http://" + host() + ":" + httpPort()));
        }
        if (type.equals("GENERATE_AES_KEY")) {
            // The key exchange hands out the routes of the operations (CryptoManager -> ApiConfig.setRoutes).
            JSONArray routes = new JSONArray();
            for (String served : handlers.keySet()) {
                routes.put(new JSONObject().put("p", Protocol.route(served)).put("v", new JSONArray().put(served)));
            }
            reply.put("array", routes);
        }
        log(type + " " + params + " -> " + reply);
        return reply;
    }

    private void acceptTcp() {
        while (!tcp.isClosed()) {
            try {
                Socket socket = tcp.accept();
                daemon("stubs-tcp-line").newThread(() -> serveTcp(socket)).start();
            } catch (IOException e) {
                if (!tcp.isClosed()) log("TCP accept failed: " + e);
            }
        }
    }

    /**
     * One "*...*" line in, one "*=...*" line with the reply (carrying "trans") out. The short
     * coordinates frame names no driver: it is the one of the connection's last full frame.
     */
    private void serveTcp(Socket socket) {
        Map<String, String> identity = new HashMap<>();
        try (socket;
             BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
             PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8)) {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.length() < 2 || !line.startsWith("*") || !line.endsWith("*")) continue;
                String frame = line.substring(1, line.length() - 1);
                Map<String, String> params;
                if (frame.startsWith("cr_data=")) {
                    Map<String, String> outer = Wire.parsePlain(frame);
                    String key = Protocol.aesKey(store, outer.get("cr_key"));
                    if (key == null) {
                        out.println("*=" + Protocol.encodeTcp(Request.reply(-405).toString()) + "*");
                        continue;
                    }
                    params = Wire.parsePlain(Wire.aesDecrypt(key, outer.get("cr_data")));
                } else {
                    params = Protocol.tcpParams(frame);
                }
                if (!Protocol.tcpAuthorized(params)) {
                    log("TCP refused, connection closed: " + frame);
                    return;
                }
                if (params.containsKey("nameTCP")) {
                    identity.put(Protocol.LOGIN_PARAM, params.getOrDefault(Protocol.LOGIN_PARAM, ""));
                    identity.put(Protocol.DEVICE_PARAM, params.getOrDefault(Protocol.DEVICE_PARAM, ""));
                } else {
                    params = new HashMap<>(params);
                    params.putAll(identity);
                }
                String type = Protocol.typeOf("", params);
                JSONObject reply = answer(type, params).put("trans", Protocol.transId(type));
                out.println("*=" + Protocol.encodeTcp(reply.toString()) + "*");
            }
        } catch (Exception e) {
            log("TCP connection ended: " + e);
        }
    }

    private static java.util.concurrent.ThreadFactory daemon(String name) {
        return runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        };
    }
}
