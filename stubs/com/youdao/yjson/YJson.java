// Stand-in for the maker's JSON library (com.youdao.yjson), which no registry serves.
// Replaces com.youdao.yjson.YJson: JSON text or org.json objects to model objects and back, handed on to Gson.
package com.youdao.yjson;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class YJson {

    private static final Gson GSON = new Gson();

    public static <T> T getObj(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static <T> T getObj(JSONObject json, Class<T> clazz) {
        return json == null ? null : GSON.fromJson(json.toString(), clazz);
    }

    public static <T> T getObj(String json, TypeToken<T> typeToken) {
        return GSON.fromJson(json, typeToken.getType());
    }

    public static <T> List<T> getList(String json, Class<T[]> clazz) {
        T[] array = GSON.fromJson(json, clazz);
        return array == null ? new ArrayList<T>() : new ArrayList<T>(Arrays.asList(array));
    }

    public static String getString(Object obj, Class<?> clazz) {
        return GSON.toJson(obj, clazz);
    }
}
