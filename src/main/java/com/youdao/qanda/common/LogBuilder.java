/*
 * Gathers log parameters into a HashMap through chained typed put calls that all go through
 * putAndCheck. build returns the live map itself, which DictAnalytics passes on to Qanda's
 * sendLog.
 */
package com.youdao.qanda.common;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * log 统计参数
 */
public class LogBuilder {
    private Map<String, Object> params;

    public LogBuilder() {
        params = new HashMap<>();
    }

    /**
     * Null values and empty strings are dropped, so put("k", "") leaves the map unchanged and any
     * earlier value under k stays. A repeated key with a real value replaces the old one.
     */
    private LogBuilder putAndCheck(String key, Object o) {
        if (o instanceof String) {
            if (!TextUtils.isEmpty((String) o)) {
                params.put(key, o);
            }
        } else if (o != null) {
            params.put(key, o);
        }
        return this;
    }

    public LogBuilder put(String key, String value) {
        return putAndCheck(key, value);
    }

    public LogBuilder put(String key, Integer value) {
        return putAndCheck(key, value);
    }

    public LogBuilder put(String key, Long value) {
        return putAndCheck(key, value);
    }

    public LogBuilder put(String key, Double value) {
        return putAndCheck(key, value);
    }

    public LogBuilder put(String key, Float value) {
        return putAndCheck(key, value);
    }

    public Map<String, Object> build() {
        return params;
    }
}
