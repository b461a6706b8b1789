package com.youdao.dict.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.youdao.mdict.tools.UrlUtils;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * User profile with gender, identity and a focus map. It can be turned into JSON through Gson,
 * built back from JSON, and written as a URL query string in which the focus values become an
 * encoded JSON array.
 */
public class GuideProfile {
    public String gender;
    public String identity;
    public HashMap<String, String> focus = new HashMap<String, String>();

    public String toString() {
        return toParam();
    }

    public String toJsonString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public static GuideProfile toProfileObject(String jsonString) {
        Gson gson = new Gson();
        Type type = new TypeToken<GuideProfile>() {
        }.getType();
        GuideProfile profile = gson.fromJson(jsonString, type);
        return profile;
    }

    public String toParam() {
        // Each part is added only when set, and "&" only when text comes before it; for example
        // gender "m", an empty identity and focus {a:"x"} give gender=m&focus= followed by the
        // encoded ["x"].
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(gender)) {
            sb.append("gender=").append(UrlUtils.encode(gender));
        }
        if (!TextUtils.isEmpty(identity)) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append("identity=").append(UrlUtils.encode(identity));
        }
        if (focus.size() > 0) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append("focus=").append(UrlUtils.encode(getFocusArrayString()));
        }
        return sb.toString();
    }

    /**
     * Only the values go into the array; keys are dropped, and the order follows HashMap
     * iteration.
     */
    public String getFocusArrayString() {
        JsonArray ja;
        if (focus.size() > 0) {
            Gson gson = new Gson();
            ja = gson.toJsonTree(focus.values()).getAsJsonArray();
        } else {
            ja = new JsonArray();
        }
        return ja.toString();
    }

}
