// Stand-in for the app's backend server, which can't be had: a small HTTP server on 127.0.0.1 that computes
// every answer from a JSON data file (bundles with project, categories and topics; users by session key).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class BackendServer implements HttpHandler {

    private final JSONObject data;

    private BackendServer(JSONObject data) {
        this.data = data;
    }

    public static HttpServer start(int port, String dataFile) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new BackendServer(new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8))));
        server.start();
        return server;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(nameValue[0], URLDecoder.decode(nameValue[1], "UTF-8"));
        }
        String key = exchange.getRequestHeaders().getFirst("Authorization");
        try {
            JSONObject user = key == null ? null : data.getJSONObject("users").optJSONObject(key.replace("Bearer ", ""));
            JSONObject answer = answer(exchange.getRequestURI().getPath(), query, user);
            byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(answer.getInt("code"), body.length);
            exchange.getResponseBody().write(body);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.close();
    }

    private JSONObject answer(String path, Map<String, String> query, JSONObject user) throws JSONException {
        if (path.equals("/topics")) {
            JSONObject bundle = data.getJSONObject("bundles").optJSONObject(String.valueOf(query.get("bundle")));
            if (bundle == null) return error(404, "Unknown bundle");
            JSONObject answer = new JSONObject(bundle.toString());
            JSONArray topics = new JSONArray();
            String search = query.containsKey("search") ? query.get("search").toLowerCase() : "";
            for (int i = 0; i < bundle.getJSONArray("topics").length(); i++) {
                JSONObject topic = bundle.getJSONArray("topics").getJSONObject(i);
                if ((!query.containsKey("category") || query.get("category").equals(topic.getString("category")))
                        && topic.getString("title").toLowerCase().contains(search)) topics.put(topic);
            }
            if (topics.length() == 0) return error(404, "No topics found");
            return answer.put("topics", topics).put("code", 200);
        }
        if (user == null) return error(401, "Not logged in");
        JSONArray notifications = user.getJSONArray("notifications");
        switch (path) {
            case "/user":
                return new JSONObject().put("points", user.getInt("points")).put("code", 200);
            case "/notifications/count":
                int unread = 0;
                for (int i = 0; i < notifications.length(); i++) {
                    if (!notifications.getJSONObject(i).getBoolean("read")) unread++;
                }
                return new JSONObject().put("unread", unread).put("code", 200);
            case "/notifications":
                JSONObject answer = new JSONObject().put("notifications", new JSONArray(notifications.toString())).put("code", 200);
                for (int i = 0; i < notifications.length(); i++) notifications.getJSONObject(i).put("read", true);
                return answer;
        }
        return error(404, "Not found");
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("error", message);
    }
}
