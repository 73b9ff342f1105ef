/*
 * Sends GET requests to the base URL in the api_url string resource. Each request runs on its own
 * thread named "API" and reports back to a caller-supplied Handler as a Message. That Message's
 * data Bundle holds either "result" or "error". The public methods only build a relative path for
 * get. get reads the URL and the current session key on the calling thread before it starts the
 * worker. The response body is parsed as a JSON object, and toJava turns it into nested MultiMap
 * and ArrayList values.
 */
package com.zalvavik.whitelabel.api;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.session.AppSession;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

public class API {

    /**
     * Receives every reply, and its Looper decides which thread runs the callback.
     */
    private final Handler handler;

    public API(Handler handler, String[] projection) {
        this.handler = handler;
    }

    public void getUserNotificationsCount() {
        get("notifications/count");
    }

    public void getUserNotifications() {
        get("notifications");
    }

    public void getUser() {
        get("user");
    }

    public void getTopics(int bundleId, Map<String, String> filters) {
        // bundleId goes into the query as is, and each filter entry is appended URL-encoded, so
        // bundle 5 with category=101 becomes topics?bundle=5&category=101.
        Uri.Builder path = Uri.parse("topics?bundle=" + bundleId).buildUpon();
        if (filters != null) filters.forEach(path::appendQueryParameter);
        get(path.toString());
    }

    private void get(String path) {
        String url = App.getContext().getString(R.string.api_url) + path;
        // Read before the thread starts, so a logout after this call still sends the earlier key.
        String key = AppSession.curSessionKey();
        new Thread(() -> {
            Bundle data = new Bundle();
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                if (key != null) connection.setRequestProperty("Authorization", "Bearer " + key);
                // Codes of 400 and above read the error stream, so a JSON error body still reaches
                // the handler as a result, not as an exception.
                InputStream body = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
                // The \A delimiter makes Scanner return the whole stream as one token. An empty
                // body or one that isn't a JSON object throws and goes to the error branch.
                data.putSerializable("result", (MultiMap) toJava(new JSONObject(new Scanner(body, "UTF-8").useDelimiter("\\A").next())));
            } catch (Exception e) {
                // Any failure, such as a refused connection, is sent here instead of a result, so
                // exactly one of the two keys is set.
                data.putSerializable("error", e);
            }
            // obtain(handler) sets the target, so sendToTarget posts from this worker onto the
            // handler's Looper.
            Message message = Message.obtain(handler);
            message.setData(data);
            message.sendToTarget();
        }, "API").start();
    }

    /**
     * Works recursively: arrays become ArrayList, objects become MultiMap, and strings, numbers,
     * booleans and JSONObject.NULL are returned unchanged.
     */
    private static Object toJava(Object json) throws Exception {
        if (json instanceof JSONArray) {
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) list.add(toJava(((JSONArray) json).get(i)));
            return list;
        }
        if (!(json instanceof JSONObject)) return json;
        MultiMap map = new MultiMap();
        for (Iterator<String> names = ((JSONObject) json).keys(); names.hasNext(); ) {
            String name = names.next();
            map.put(name, toJava(((JSONObject) json).get(name)));
        }
        return map;
    }
}
