/*
 * Holds one egg campaign as read from JSON: a comma-separated list of query counts at which the
 * egg reappears, the image's original size, and a list of Ad entries, each with a display window,
 * link and image source. getReappearCounts turns the count string into integers for EggManager,
 * and each Ad builds its own impression log object.
 */
package com.youdao.mdict.egg;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 彩蛋数据结构
 */

public class EggInfo {

    /**
     * 重复出现彩蛋的查询次数，逗号分割
     */
    private String reappearCount;
    private List<Ad> ads;
    /**
     * 彩蛋图片的原始宽度
     */
    private int mimeWidth;
    /**
     * 彩蛋图片的原始高度
     */
    private int mimeHeight;

    public String getReappearCount() {
        return reappearCount;
    }

    public void setReappearCount(String reappearCount) {
        this.reappearCount = reappearCount;
    }

    public int getMimeWidth() {
        return mimeWidth;
    }

    public void setMimeWidth(int mimeWidth) {
        this.mimeWidth = mimeWidth;
    }

    public int getMimeHeight() {
        return mimeHeight;
    }

    public void setMimeHeight(int mimeHeight) {
        this.mimeHeight = mimeHeight;
    }

    public List<Ad> getAds() {
        return ads;
    }

    public void setAds(List<Ad> ads) {
        this.ads = ads;
    }

    /**
     * Splits reappearCount on commas and parses each piece, so "3,10" gives [3, 10], and null or
     * empty gives an empty list. Pieces are not trimmed, so "3, 10" or any non-numeric piece
     * throws NumberFormatException.
     */
    public List<Integer> getReappearCounts() {
        List<Integer> lists = new ArrayList<>();
        if (!TextUtils.isEmpty(reappearCount)) {
            String[] strings = reappearCount.split(",");
            for (String s : strings) {
                lists.add(Integer.valueOf(s));
            }
        }
        return lists;
    }

    @Override
    public String toString() {
        return "EggInfo{" +
                "reappearCount='" + reappearCount + '\'' +
                ", mimeWidth='" + mimeWidth + '\'' +
                ", mimeHeight='" + mimeHeight + '\'' +
                ", sds=" + ads +
                '}';
    }


    public class Ad {
        /**
         * EggManager compares startTime and endTime with System.currentTimeMillis(), and also uses
         * the pair in the preference keys that track whether this ad has been shown.
         */
        public long startTime;
        public long endTime;
        public String link;
        public String mimeSrc;
        public String entity = "";
        public String advType = "";

        /**
         * Builds {entity, advType, memberid "470", strategy "newAd", imprTime [startTime,
         * endTime]} and returns null if any put throws JSONException.
         */
        public JSONObject getJSONLog() {
            JSONObject object = null;
            try {
                JSONArray array = new JSONArray().put(0, startTime).put(1, endTime);
                object = new JSONObject().put("entity", entity)
                        .put("advType", advType)
                        .put("memberid", "470")
                        .put("strategy", "newAd")
                        .put("imprTime", array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return object;
        }
    }
}
