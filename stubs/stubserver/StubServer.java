// Stand-in for the servers the SDK parts talk to (connect config, achievement and moment notice APIs): a JDK HTTP server on 127.0.0.1.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tds.common.net.util.HostReplaceUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Starts on an ephemeral port and points the production hosts of every API (their HOSTS) at itself
 * through HostReplaceUtil, so no request leaves this machine.
 */
public class StubServer {
    private final HttpServer server;

    private StubServer(HttpServer server) {
        this.server = server;
    }

    public static StubServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        NoticeApi.register(server);
        ConnectApi.register(server);
        AchievementApi.register(server);
        StubServer stub = new StubServer(server);
        String base = stub.baseUrl();
        for (String[] hosts : new String[][]{NoticeApi.HOSTS, ConnectApi.HOSTS, AchievementApi.HOSTS}) {
            for (String host : hosts) {
                // whole base URLs map to the base URL, bare hosts to host:port
                HostReplaceUtil.getInstance().addReplacedHostPair(host,
                        host.contains("://") ? base : base.substring("http://".length()));
            }
        }
        server.start();
        return stub;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    static String readBody(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** A data file beside this class (data/...), or null when there is none. */
    static String readData(String name) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream(name)) {
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The error body that every API answers with: {"code":..,"error":..}. */
    static void sendError(HttpExchange exchange, int status, int code, String error) throws IOException {
        send(exchange, status, "{\"code\":" + code + ",\"error\":" + org.json.JSONObject.quote(error) + "}");
    }
}
