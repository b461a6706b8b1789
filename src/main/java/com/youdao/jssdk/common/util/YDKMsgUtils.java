package com.youdao.jssdk.common.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.youdao.jssdk.jsbridge.entity.Message;

/**
 * Reads the arguments of a bridge message, with a default where one is missing or of another kind.
 */
public class YDKMsgUtils {

    private static JsonElement get(Message msg, String key) {
        if (msg == null || msg.data == null) {
            return null;
        }
        return msg.data.get(key);
    }

    public static String optString(Message msg, String key, String defaultValue) {
        return com.youdao.common.JsonUtils.optString(msg == null ? null : msg.data, key, defaultValue);
    }

    public static int optInt(Message msg, String key, int defaultValue) {
        return com.youdao.common.JsonUtils.optInt(msg == null ? null : msg.data, key, defaultValue);
    }

    public static double optDouble(Message msg, String key, double defaultValue) {
        JsonElement e = get(msg, key);
        try {
            return e == null || !e.isJsonPrimitive() ? defaultValue : e.getAsDouble();
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    public static boolean optBoolean(Message msg, String key, boolean defaultValue) {
        JsonElement e = get(msg, key);
        return e == null || !e.isJsonPrimitive() ? defaultValue : e.getAsBoolean();
    }

    public static JsonObject optJsonObject(Message msg, String key, JsonObject defaultValue) {
        JsonElement e = get(msg, key);
        return e == null || !e.isJsonObject() ? defaultValue : e.getAsJsonObject();
    }
}
