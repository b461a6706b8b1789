/*
 * Keeps the latest discovery message (a count, a text, their message ids and a url) read from
 * JSON, and brings it up to date from newer JSON. update(String) parses the string into a second
 * instance and compares it with this one. Only the text id and count id take part in that
 * comparison. When they differ, the new data is saved to preferences first and then copied into
 * this object's fields.
 */
package com.youdao.community.context;

import android.text.TextUtils;

import com.youdao.dict.common.utils.PreferenceUtil;

import org.json.JSONObject;

public class DiscoveryData {

    private int count;
    private String countId;
    private String text;
    private String textId;
    private String url;

    /**
     * A null json leaves every field at its default: count 0 and all four strings null. An absent
     * key instead gives 0 or an empty string.
     */
    public DiscoveryData(JSONObject json) {
        if (json != null) {
            count = json.optInt("count", 0);
            countId = json.optString("last_count_msgId", "");
            text = json.optString("text", "");
            textId = json.optString("text_msgId", "");
            url = json.optString("url", "");
        }
    }

    /**
     * Returns true only when the parsed data differs in text id or count id. A new text that
     * arrives with the same two ids is therefore ignored. Returns false for null input, for
     * unparsable JSON or for equal ids, and any exception on the way is swallowed.
     */
    public boolean update(String jsonString) {
        if (jsonString != null) {
            try {
                JSONObject json = new JSONObject(jsonString);
                DiscoveryData data = new DiscoveryData(json);
                if (!equals(data)) {
                    data.save();
                    update(data);
                    return true;
                }
            } catch (Exception e) {
            }
        }

        return false;
    }

    private void update(DiscoveryData data) {
        count = data.getCount();
        countId = data.getCountId();
        text = data.getText();
        textId = data.getTextId();
        url = data.getUrl();
    }

    /**
     * Uses the same keys the constructor reads, so the stored string can be turned back into an
     * equal instance. putOpt skips null values, so a null field is left out and reads back as an
     * empty string.
     */
    private void save() {
        try {
            JSONObject json = new JSONObject();
            json.put("count", count);
            json.putOpt("last_count_msgId", countId);
            json.putOpt("text", text);
            json.putOpt("text_msgId", textId);
            json.putOpt("url", url);

            PreferenceUtil.putString("community_message", json.toString());
        } catch (Exception e) {
        }
    }

    /**
     * Compares textId and countId with TextUtils.equals, which counts two nulls as equal; count,
     * text and url are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null) {
            if (this == o) {
                return true;
            }

            if (o instanceof DiscoveryData) {
                return TextUtils.equals(getTextId(), ((DiscoveryData) o).getTextId())
                        && TextUtils.equals(getCountId(), ((DiscoveryData) o).getCountId());
            }
        }

        return false;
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
}
