/*
 * Discovery entry built from JSON or raw values. It decides whether its text is unread by
 * comparing textId with the last id saved in preferences under a per-name key. hideText saves the
 * current id, so entries later built with the same id and name start hidden.
 */
package com.youdao.mdict.models;

import android.text.TextUtils;

import com.youdao.dict.common.utils.PreferenceUtil;

import org.json.JSONObject;

public class DiscoveryData {
    private String name;
    private int count;
    private String countId;
    private String text;
    private String textId;
    private boolean showText;
    private String url;

    public DiscoveryData(String name, JSONObject json) {
        this.name = name;
        // The opt calls give defaults for missing fields: count 0 and empty strings for the
        // others.
        this.count = json.optInt("count", 0);
        this.countId = json.optString("last_count_msgId", "");
        this.text = json.optString("text", "");
        this.textId = json.optString("text_msgId", "");
        this.url = json.optString("url", "");

        // This local textId is the stored id; it shadows the field, which holds the incoming one.
        String textId = PreferenceUtil.getString(String.format("discovery_textid_%s", name), "");
        // For example, incoming "a1" with stored "a1" gives false, and incoming "a1" with nothing
        // stored gives true. An empty incoming id always gives false.
        this.showText = !TextUtils.isEmpty(this.textId) && !this.textId.equals(textId);
    }

    public DiscoveryData(String name, int count, String countId,
                         String text, String textId, String url) {
        this.name = name;
        this.count = count;
        this.countId = countId;

        this.text = text;
        this.textId = textId;
        this.url = url;

        String textId2 = PreferenceUtil.getString(String.format("discovery_textid_%s", name), "");
        // Here textId is the parameter. A null value short-circuits at isEmpty, so equals is never
        // called on it.
        this.showText = !TextUtils.isEmpty(textId) && !textId.equals(textId2);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCountId() {
        return countId;
    }

    public void setCountId(String countId) {
        this.countId = countId;
    }

    public String getTextId() {
        return textId;
    }

    public void setTextId(String textId) {
        this.textId = textId;
    }

    public boolean isShowText() {
        return showText;
    }

    public void hideText() {
        showText = false;

        // The key must match the one the constructors read, or the hidden state will not persist.
        PreferenceUtil.putString(String.format("discovery_textid_%s", name), textId);
    }
}
