/*
 * Wraps one JSONObject behind chained typed put calls, each of which funnels into putAndCheck and
 * returns the same builder. build returns that same object rather than a copy, so puts made after
 * build still show in it.
 */
package com.youdao.qanda.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JsonObject builds
 */

public class JsonObjBuilder {
    private JSONObject jsonObject;

    public JsonObjBuilder() {
        jsonObject = new JSONObject();
    }

    /**
     * JSONObject.put throws for a null key or a NaN or infinite Double/Float; the stack trace is
     * printed, the pair is skipped, and chaining continues.
     */
    private JsonObjBuilder putAndCheck(String key, Object o) {
        try {
            jsonObject.put(key, o);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public JsonObjBuilder put(String key,String value) {
        return putAndCheck(key, value);
    }

    public JsonObjBuilder put(String key,Integer value) {
        return putAndCheck(key, value);
    }

    public JsonObjBuilder put(String key, Long value) {
        return putAndCheck(key, value);
    }

    public JsonObjBuilder put(String key,Double value) {
        return putAndCheck(key, value);
    }

    public JsonObjBuilder put(String key,Float value) {
        return putAndCheck(key, value);
    }

    public JSONObject build() {

        return jsonObject;
    }

}
