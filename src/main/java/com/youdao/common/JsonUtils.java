package com.youdao.common;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Reads a value of a Gson object, or the default where the object is null, has no such member
 * or holds something else there.
 */
public class JsonUtils {

    private static JsonElement get(JsonObject object, String key) {
        if (object == null) {
            return null;
        }
        JsonElement element = object.get(key);
        return element == null || !element.isJsonPrimitive() ? null : element;
    }

    public static int optInt(JsonObject object, String key, int defaultValue) {
        JsonElement element = get(object, key);
        try {
            return element == null ? defaultValue : element.getAsInt();
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public static String optString(JsonObject object, String key, String defaultValue) {
        JsonElement element = get(object, key);
        return element == null ? defaultValue : element.getAsString();
    }
}
