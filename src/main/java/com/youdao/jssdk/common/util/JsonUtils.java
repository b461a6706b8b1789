package com.youdao.jssdk.common.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.youdao.jssdk.model.BaseInfo;

/**
 * Answers of the JS bridge and reads of gson objects that give a default instead of throwing.
 */
public class JsonUtils {

    public static JsonObject makeOkJsonObject() {
        return makeJsonObject(BaseInfo.CODE_OK, "ok");
    }

    public static JsonObject makeErrorJsonObject() {
        return makeJsonObject(BaseInfo.CODE_ERROR, "error");
    }

    private static JsonObject makeJsonObject(int code, String errMsg) {
        JsonObject obj = new JsonObject();
        obj.addProperty("code", code);
        obj.addProperty("errMsg", errMsg);
        return obj;
    }

    public static String optString(JsonObject obj, String key, String defaultValue) {
        JsonElement e = obj == null ? null : obj.get(key);
        if (e == null || !e.isJsonPrimitive()) {
            return defaultValue;
        }
        return e.getAsString();
    }

    public static int optInt(JsonObject obj, String key, int defaultValue) {
        JsonElement e = obj == null ? null : obj.get(key);
        if (e == null || !e.isJsonPrimitive()) {
            return defaultValue;
        }
        try {
            return e.getAsInt();
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }
}
