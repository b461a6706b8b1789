package com.youdao.jssdk.model;

import com.google.gson.JsonObject;

/**
 * A request the page asks native code to make: type is GET, POST or POST_WITH_IMG.
 */
public class AjaxInfo extends BaseInfo {
    private String url;
    private String type;
    private JsonObject data;
    private boolean async = true;

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public JsonObject getData() {
        return data;
    }

    public boolean isAsync() {
        return async;
    }
}
