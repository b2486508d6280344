// Stand-in for the notice API of the SDK's server, part of StubServer.
package stubserver;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

class NoticeApi {
    /** Production base URLs (https://host) and bare hosts that StubServer points at itself. */
    static final String[] HOSTS = {"https://tds-tapsdk.cn.tapapis.com", "https://tds-tapsdk0.intl.tapapis.com"};

    /** GET /moment/v1/notice with "Authorization: Bearer <kid>": the notices that data/moment-notices.json holds for that token. */
    static void register(HttpServer server) {
        server.createContext("/moment/v1/notice", exchange -> {
            try {
                JSONObject notices = new JSONObject(StubServer.readData("data/moment-notices.json"));
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                String kid = auth != null && auth.startsWith("Bearer ") ? auth.substring("Bearer ".length()) : "";
                JSONObject data = notices.optJSONObject(kid);
                if (data == null) {
                    StubServer.sendError(exchange, 401, 401, "invalid token");
                } else {
                    StubServer.send(exchange, 200, data.toString());
                }
            } catch (Exception e) {
                StubServer.sendError(exchange, 500, 500, String.valueOf(e));
            }
        });
    }
}
