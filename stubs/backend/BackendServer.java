// Stand-in for the app's backend server: an HTTP server on 127.0.0.1 computing its answers from a JSON file.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Answers every path on the loopback address from a JSON file read once at start: /topics filters
 * a bundle's topics by optional category and title substring, and other paths find a user by
 * bearer key and count unread notifications, which /notifications marks read in memory.
 */
public class BackendServer {

    public static HttpServer start(int port, String dataFile) throws Exception {
        JSONObject data = new JSONObject(Files.readString(Paths.get(dataFile)));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                JSONObject answer = answer(data, exchange);
                byte[] body = answer.toString().getBytes("UTF-8");
                exchange.sendResponseHeaders(answer.getInt("code"), body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        server.start();
        return server;
    }

    private static JSONObject answer(JSONObject data, HttpExchange exchange) throws Exception {
        JSONObject query = new JSONObject();
        for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
            query.put(pair.split("=")[0], URLDecoder.decode(pair.replaceFirst("^[^=]*=?", ""), "UTF-8"));
        }
        JSONObject answer = new JSONObject().put("code", 200);
        if (exchange.getRequestURI().getPath().equals("/topics")) {
            JSONObject bundle = data.getJSONObject("bundles").optJSONObject(query.getString("bundle"));
            JSONArray topics = new JSONArray();
            for (int i = 0; bundle != null && i < bundle.getJSONArray("topics").length(); i++) {
                JSONObject topic = bundle.getJSONArray("topics").getJSONObject(i);
                if (topic.getString("category").equals(query.optString("category", topic.getString("category")))
                        && topic.getString("title").toLowerCase().contains(query.optString("search").toLowerCase())) topics.put(topic);
            }
            if (topics.length() > 0) return new JSONObject(bundle.toString()).put("topics", topics).put("code", 200);
            return answer.put("code", 404).put("error", "No topics found");
        }
        String key = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        JSONObject user = data.getJSONObject("users").optJSONObject(key.replace("Bearer ", ""));
        if (user == null) return answer.put("code", 401).put("error", "Not logged in");
        JSONArray notifications = user.getJSONArray("notifications");
        int unread = 0;
        for (int i = 0; i < notifications.length(); i++) {
            if (!notifications.getJSONObject(i).getBoolean("read")) unread++;
            if (exchange.getRequestURI().getPath().equals("/notifications")) notifications.getJSONObject(i).put("read", true);
        }
        return answer.put("points", user.getInt("points")).put("unread", unread).put("notifications", notifications);
    }
}
