/*
 * Holds one points record and parses score data from server JSON. createScoreFromJson fills a
 * record and formats its createTime as yyyy/MM/dd. getScoreListFromJson builds a list from
 * "scoreList" and keeps only entries with a positive score. It also stores the reply's top-level
 * currencyName in the static CURRENCY_NAME, which is shared by every caller and replaced on each
 * list parse.
 */
package com.netease.atm.sdk.meta;

import com.netease.atm.sdk.util.SDKLogger;
import com.netease.atm.sdk.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Score {
    private String mName;
    private int mScore;
    private String mDate;
    private String mCurrencyName;
    private String mTaskId;
    /**
     * Static and shared. getScoreListFromJson overwrites it on every call, even when the list is
     * empty.
     */
    public static String CURRENCY_NAME = null;
    public static boolean HAS_CURRENCY_SYSTEM = false;

    public Score() {
        super();
    }

    public Score(String name, int score, String date, String currencyName, String taskId) {
        super();
        this.mName = name;
        this.mScore = score;
        this.mDate = date;
        this.mCurrencyName = currencyName;
        this.mTaskId = taskId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public int getScore() {
        return mScore;
    }

    public void setScore(int score) {
        this.mScore = score;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        this.mDate = date;
    }

    public String getCurrencyName() {
        return mCurrencyName;
    }

    public void setCurrencyName(String currencyName) {
        this.mCurrencyName = currencyName;
    }

    public String getTaskId() {
        return mTaskId;
    }

    public void setTaskId(String taskId) {
        this.mTaskId = taskId;
    }

    /**
     * 从json中设置相关数据
     *
     * @param jObject
     * @throws JSONException
     */
    public void createScoreFromJson(JSONObject jObject) throws JSONException {
        if (jObject != null) {
            // All five keys are required; a missing key throws JSONException before the remaining
            // fields are set.
            this.mName = jObject.getString("adTitle");
            this.mScore = jObject.getInt("score");
            this.mTaskId = jObject.getString("taskId");
            this.mCurrencyName = jObject.getString("currencyName");
            long createTime = jObject.getLong("createTime");
            // The raw createTime is not kept; only the formatted day string is stored.
            this.mDate = TimeUtil.getDateTimeString(createTime, "yyyy/MM/dd");
        }
    }

    /**
     * 从json中获取积分列表
     *
     * @param jObject
     * @return
     */
    public static List<Score> getScoreListFromJson(JSONObject jObject) {
        JSONObject item = null;
        List<Score> scoreList = new ArrayList<Score>();
        JSONArray jArray = jObject.optJSONArray("scoreList");
        // Read before the array is checked, so a reply with no scores still updates the shared
        // currency name.
        CURRENCY_NAME = jObject.optString("currencyName");
        if (jArray != null && jArray.length() > 0) {
            for (int i = 0; i < jArray.length(); i++) {
                try {
                    item = jArray.getJSONObject(i);
                    Score score = new Score();
                    score.createScoreFromJson(item);
                    // Entries with zero or negative scores are parsed but not returned. For
                    // example, scores 5, 0 and -3 yield a list of one entry.
                    if (score.getScore() > 0) {
                        scoreList.add(score);
                    }
                } catch (JSONException e) {
                    // A malformed entry is logged and skipped; the other entries are still
                    // returned.
                    SDKLogger.e(Gift.class, "getScoreList parse json error", e);
                }
            }
        }
        return scoreList;
    }
}
