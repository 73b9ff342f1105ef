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
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

public class API {

    private final Handler handler;
    private final String[] projection;

    public API(Handler handler, String[] projection) {
        this.handler = handler;
        this.projection = projection;
    }

    public void getUserNotificationsCount() {
        get("notifications/count", new HashMap<String, String>());
    }

    public void getUserNotifications() {
        get("notifications", new HashMap<String, String>());
    }

    public void getUser() {
        get("user", new HashMap<String, String>());
    }

    public void getTopics(int bundleId, Map<String, String> filters) {
        Map<String, String> query = new HashMap<>();
        if (filters != null) query.putAll(filters);
        query.put("bundle", String.valueOf(bundleId));
        get("topics", query);
    }

    private void get(final String path, final Map<String, String> query) {
        final Uri.Builder uri = Uri.parse(App.getContext().getString(R.string.api_url) + path).buildUpon();
        for (Map.Entry<String, String> entry : query.entrySet()) {
            uri.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        if (projection != null) uri.appendQueryParameter("fields", String.join(",", projection));
        final String key = AppSession.curSessionKey();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bundle data = new Bundle();
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                    if (key != null) connection.setRequestProperty("Authorization", "Bearer " + key);
                    InputStream body = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
                    data.putSerializable("result", (MultiMap) toJava(new JSONObject(new Scanner(body, "UTF-8").useDelimiter("\\A").next())));
                } catch (Exception e) {
                    data.putSerializable("error", e);
                }
                Message message = handler.obtainMessage();
                message.setData(data);
                handler.sendMessage(message);
            }
        }, "API").start();
    }

    private static Object toJava(Object json) throws Exception {
        if (json instanceof JSONObject) {
            MultiMap map = new MultiMap();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String name = keys.next();
                map.put(name, toJava(((JSONObject) json).get(name)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) list.add(toJava(((JSONArray) json).get(i)));
            return list;
        }
        return json;
    }
}
