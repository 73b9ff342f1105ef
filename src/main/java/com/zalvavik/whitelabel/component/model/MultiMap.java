/*
 * String-keyed HashMap of JSON-derived values with getters that cast. A missing key makes getInt
 * throw NullPointerException on unboxing.
 */
package com.zalvavik.whitelabel.component.model;

import java.util.HashMap;

public class MultiMap extends HashMap<String, Object> {

    public String getString(String key) {
        return (String) get(key);
    }

    public int getInt(String key) {
        return (Integer) get(key);
    }

    public void putString(String key, String value) {
        put(key, value);
    }
}
