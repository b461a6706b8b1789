/*
 * Turns Gson JSON trees or strings into infoline model objects, and objects back into JSON, all
 * through one Gson instance created on first use.
 */
package com.youdao.mdict.infoline;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.youdao.mdict.models.BannerCourseItem;
import com.youdao.mdict.models.BannerFollowItem;
import com.youdao.mdict.models.BannerNormalItem;
import com.youdao.mdict.models.InfolineElement;
import com.youdao.mdict.models.InfolineStyle;

public class InfolineDataFactory {
    private static Gson sGson;

    // convert from json string
    public static InfolineElement getInfolineElement(String jsonString) {
        return getGson().fromJson(jsonString, InfolineElement.class);
    }

    /**
     * Chooses the class from the style field. If it is missing, JSON null or an empty string, the
     * result is a BannerNormalItem; any other value gives a BannerFollowItem, which must be a
     * subclass, since it is returned here.
     */
    public static BannerNormalItem getBannerColumnItem(JsonElement jsonElement) {
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        JsonElement styleElement = jsonObject.get("style");
        if (styleElement == null || styleElement.isJsonNull() || TextUtils.isEmpty(styleElement.getAsString())) {
            return getGson().fromJson(jsonElement, BannerNormalItem.class);
        }
        return getGson().fromJson(jsonElement, BannerFollowItem.class);
    }

    public static BannerCourseItem getBannerCourseItem(JsonElement jsonElement) {
        return getGson().fromJson(jsonElement, BannerCourseItem.class);
    }

    public static InfolineStyle getInfolineStyle(JsonElement jsonElement) {
        return getGson().fromJson(jsonElement, InfolineStyle.class);
    }

    /**
     * Creates the Gson on the first call, checking sGson again inside a lock on the class, and
     * later calls reuse that object.
     */
    public static Gson getGson() {
        if(sGson == null) {
            synchronized (InfolineDataFactory .class) {
                if(sGson == null) {
                    sGson = new Gson();
                }
            }
        }
        return sGson;
    }

    public static String toJson(Object elem) {
        return getGson().toJson(elem);
    }
}
