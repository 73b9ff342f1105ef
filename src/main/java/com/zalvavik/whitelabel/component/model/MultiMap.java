package com.zalvavik.whitelabel.component.model;

import java.util.HashMap;

public class MultiMap extends HashMap<String, Object> {

    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    public int getInt(String key) {
        Object value = get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public void putString(String key, String value) {
        put(key, value);
    }
}
