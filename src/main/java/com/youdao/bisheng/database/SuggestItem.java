/*
 * Suggestion record that round-trips through JSON. buildFromJson parses a string or an object into
 * an item, and toJson and toString write the same five keys back. Parse failures are printed and
 * returned as null instead of being thrown.
 */
package com.youdao.bisheng.database;

import org.json.JSONException;
import org.json.JSONObject;

public class SuggestItem {
    public String id;
    public String title;
    public int type;
    public String appInfo;
    public int freq = 0;

    public SuggestItem() {
    }

    public SuggestItem(String id, String title, int type, String appInfo) {
        this.id = id;
        this.title = title;
        this.type = type;
        this.appInfo = appInfo;
    }

    /**
     * Malformed text makes the JSONObject constructor throw, and the result is then null.
     */
    public static SuggestItem buildFromJson(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            if (json != null) {
                return buildFromJson(json);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static SuggestItem buildFromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            SuggestItem item = new SuggestItem();
            item.id = json.optString("id", "");
            // title and appInfo are required: getString throws when either is absent and the whole
            // item becomes null. A missing id becomes "", and a missing type or freq becomes 0.
            item.title = json.getString("title");
            item.type = json.optInt("type");
            item.appInfo = json.getString("appInfo");
            item.freq = json.optInt("freq");
            return item;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String toString() {
        final JSONObject json = toJson();
        return json != null ? json.toString() : null;
    }

    /**
     * Returns null if any put throws, and toString then passes that null on.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("title", title);
            json.put("type", type);
            json.put("appInfo", appInfo);
            json.put("freq", freq);
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }
}
