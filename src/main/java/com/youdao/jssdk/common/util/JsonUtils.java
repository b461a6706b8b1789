package com.youdao.jssdk.common.util;

import com.google.gson.JsonObject;
import com.youdao.jssdk.model.BaseInfo;

/**
 * Answers of the JS bridge.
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
}
