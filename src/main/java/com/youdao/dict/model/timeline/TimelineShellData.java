/*
 * Gson-bound envelope of a timeline response, with code, success and msg at the top and a data
 * object holding a user id and a list of items. Each item's content is kept as a raw JsonObject so
 * it can be converted into a concrete entity afterwards.
 */
package com.youdao.dict.model.timeline;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Timeline Shell Data
 *
 */
public class TimelineShellData {

    /**
     * Declared as Object so any JSON value type in "msg" is accepted.
     */
    @SerializedName("msg")
    public Object msg;

    @SerializedName("code")
    public int code;

    @SerializedName("success")
    public boolean success;

    @SerializedName("data")
    public DataEntity data;

    public static class DataEntity {

        @SerializedName("data")
        public List<ContentDataEntity> data;

        @SerializedName("userId")
        public String userId;

        public static class ContentDataEntity {

            @SerializedName("content")
            public JsonObject content;

            @SerializedName("id")
            public String id;

            @SerializedName("time")
            public long time;

            @SerializedName("type")
            public String type;

            @SerializedName("url")
            public String url;
        }
    }
}
