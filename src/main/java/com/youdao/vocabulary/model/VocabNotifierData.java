/*
 * Carries the recommendation-notice state for one dictionary: its name, the user's last browse
 * time, and how many words are recommended. It is Serializable so it can be passed whole. toJson
 * gives JSON text with the three keys, and toString gives a readable form.
 */
package com.youdao.vocabulary.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class VocabNotifierData implements Serializable {
    private String dictName;// 哪个词典集合,String
    private long browseTime;// 用户最后浏览时间,long
    private int count;// 推荐多少个单词,int


    public VocabNotifierData(String dictName, long browseTime, int count) {
        this.dictName = dictName;
        this.browseTime = browseTime;
        this.count = count;
    }

    public String getDictName() {
        return dictName;
    }

    public void setDictName(String dictName) {
        this.dictName = dictName;
    }

    public long getBrowseTime() {
        return browseTime;
    }

    public void setBrowseTime(long browseTime) {
        this.browseTime = browseTime;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }


    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            // The puts are chained. If one throws, the keys added before it remain and the partial
            // object is still turned into text, so the result is never null.
            json.put("dictName", dictName).put("browseTime", browseTime).put("count", count);
        } catch (JSONException e) {
            // ignore, return what has been put so far
        }
        return json.toString();
    }

    @Override
    public String toString() {
        // Here count is printed inside quotes, while browseTime is printed bare.
        return "VocabNotifierData{" +
                "dictName='" + dictName + '\'' +
                ", count='" + count + '\'' +
                ", browseTime=" + browseTime +
                '}';
    }
}
