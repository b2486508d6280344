// Stand-in for the achievement API of the SDK's server, part of StubServer.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Under /achievement/v1/, with the game's client_id as a query parameter:
 * GET achievements/languages/{lang} answers the client's catalog (data/achievement-catalog.json);
 * GET users/{user}/achievements/languages/{lang} answers the catalog entries that the user has
 * progress on, with that progress; POST users/{user}/achievements takes {"achievements":[...]}
 * and keeps each entry's progress, steps never falling and capped at the target. Known users and
 * their first progress come from data/achievement-users.json; uploads are kept while the server
 * runs. An unknown client, user or achievement is answered with {"code":..,"error":..}.
 */
class AchievementApi {
    /** Production base URLs (https://host) and bare hosts that StubServer points at itself. */
    static final String[] HOSTS = {"https://tds-tapsdk.cn.tapapis.com", "https://tds-tapsdk0.intl.tapapis.com"};

    private static final String PREFIX = "/achievement/v1/";

    static void register(HttpServer server) {
        final JSONObject catalogs = read("data/achievement-catalog.json");
        final JSONObject users = read("data/achievement-users.json");
        server.createContext(PREFIX, exchange -> {
            try {
                answer(exchange, catalogs, users);
            } catch (JSONException e) {
                StubServer.sendError(exchange, 400, 40000, "bad request: " + e.getMessage());
            }
        });
    }

    private static void answer(HttpExchange exchange, JSONObject catalogs, JSONObject users)
            throws IOException, JSONException {
        String clientId = query(exchange, "client_id");
        JSONArray catalog = clientId == null ? null : catalogs.optJSONArray(clientId);
        if (catalog == null) {
            StubServer.sendError(exchange, 404, 40401, "unknown client");
            return;
        }
        String[] parts = exchange.getRequestURI().getPath().substring(PREFIX.length()).split("/");
        boolean post = "POST".equals(exchange.getRequestMethod());
        if (parts[0].equals("achievements") && !post) {
            StubServer.send(exchange, 200, new JSONObject().put("data", catalog).toString());
            return;
        }
        if (!parts[0].equals("users") || parts.length < 3 || !parts[2].equals("achievements")) {
            StubServer.sendError(exchange, 404, 40400, "no such path");
            return;
        }
        JSONObject clientUsers = users.optJSONObject(clientId);
        JSONObject progress = clientUsers == null ? null : clientUsers.optJSONObject(parts[1]);
        if (progress == null) {
            StubServer.sendError(exchange, 404, 40402, "unknown user");
            return;
        }
        if (post) {
            JSONArray sent = new JSONObject(StubServer.readBody(exchange)).getJSONArray("achievements");
            for (int i = 0; i < sent.length(); i++) {
                JSONObject entry = sent.getJSONObject(i);
                JSONObject definition = find(catalog, entry.optString("achievement_id"));
                if (definition == null) {
                    StubServer.sendError(exchange, 400, 40403, "unknown achievement " + entry.optString("achievement_id"));
                    return;
                }
                keep(progress, definition, entry);
            }
        }
        JSONArray list = new JSONArray();
        for (int i = 0; i < catalog.length(); i++) {
            JSONObject definition = catalog.getJSONObject(i);
            JSONObject kept = progress.optJSONObject(definition.getString("achievement_id"));
            if (kept != null) {
                JSONObject entry = new JSONObject(definition.toString());
                for (String key : new String[]{"completed_step", "full_completed", "complete_time"}) {
                    entry.put(key, kept.get(key));
                }
                list.put(entry);
            }
        }
        StubServer.send(exchange, 200, new JSONObject().put("data", list).toString());
    }

    private static void keep(JSONObject progress, JSONObject definition, JSONObject entry) throws JSONException {
        String id = definition.getString("achievement_id");
        int target = definition.getInt("count_step");
        JSONObject old = progress.optJSONObject(id);
        int steps = Math.min(target, Math.max(old == null ? 0 : old.getInt("completed_step"),
                entry.optInt("completed_step")));
        boolean full = steps >= target || entry.optBoolean("full_completed")
                || (old != null && old.getBoolean("full_completed"));
        progress.put(id, new JSONObject()
                .put("completed_step", full ? target : steps)
                .put("full_completed", full)
                .put("complete_time", entry.optLong("complete_time")));
    }

    private static JSONObject find(JSONArray catalog, String id) throws JSONException {
        for (int i = 0; i < catalog.length(); i++) {
            if (catalog.getJSONObject(i).getString("achievement_id").equals(id)) {
                return catalog.getJSONObject(i);
            }
        }
        return null;
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    private static JSONObject read(String name) {
        try {
            return new JSONObject(StubServer.readData(name));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read " + name, e);
        }
    }
}
