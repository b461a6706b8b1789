/*
 * Collects parameters into a HashMap through chained put calls, dropping null values and empty
 * strings, and hands the map out with build.
 */
package com.youdao.qanda.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * utility to generate map with check
 */
public class MapBuilder {
    private Map<String, Object> params = new HashMap<>();

    public MapBuilder() {
        params = new HashMap<String, Object>();
    }

    /**
     * A skipped value leaves the key absent rather than mapped to an empty value; a repeated key
     * overwrites the earlier value.
     */
    private MapBuilder putAndCheck(String key, Object value) {
        if (value instanceof String) {
            if (!TextUtils.isEmpty((String) value)) {
                params.put(key, value);
            }
        } else if (value != null) {
            params.put(key, value);
        }
        return this;
    }

    public MapBuilder put(String key, String value) {
        return putAndCheck(key, value);
    }

    public MapBuilder put(String key, Integer value) {
        return putAndCheck(key, value);
    }

    public MapBuilder put(String key, Long value) {
        return putAndCheck(key, value);
    }

    public MapBuilder put(String key, Double value) {
        return putAndCheck(key, value);
    }

    public MapBuilder put(String key, Float value) {
        return putAndCheck(key, value);
    }

    /**
     * Returns the builder's own map, not a copy, so later puts on this builder also change it.
     */
    public Map<String, Object> build() {
        return params;
    }
}
