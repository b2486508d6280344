// Stand-in for the connect API of the SDK's server, part of StubServer.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * GET /connect/v1/clients/{clientId}/config answers {"success":true,"data":...} with the client's
 * data file data/connect-{clientId}.json; an unknown client gets 404 with code and error.
 */
class ConnectApi {
    /** Production base URLs (https://host) and bare hosts that StubServer points at itself. */
    static final String[] HOSTS = {"https://tds-tapsdk.cn.tapapis.com", "https://tds-tapsdk0.intl.tapapis.com",
            "openlog.tapapis.cn", "openlog.tapapis.com"};

    private static final Pattern CONFIG = Pattern.compile("/connect/v1/clients/([A-Za-z0-9_-]+)/config");

    static void register(HttpServer server) {
        server.createContext("/connect/v1/clients/", ConnectApi::config);
    }

    private static void config(HttpExchange exchange) throws IOException {
        Matcher m = CONFIG.matcher(exchange.getRequestURI().getPath());
        if (!"GET".equals(exchange.getRequestMethod()) || !m.matches()) {
            StubServer.sendError(exchange, 404, 404, "not found");
            return;
        }
        String data = StubServer.readData("data/connect-" + m.group(1) + ".json");
        if (data == null) {
            StubServer.sendError(exchange, 404, 400404, "client not found: " + m.group(1));
            return;
        }
        StubServer.send(exchange, 200, "{\"success\":true,\"data\":" + data + "}");
    }
}
