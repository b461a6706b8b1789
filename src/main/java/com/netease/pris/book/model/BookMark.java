/*
 * A bookmark record whose toString produces JSON keyed by the field names. buildFromJson and
 * buildFromJsonStr read that same JSON back, so the two form a round trip.
 */
package com.netease.pris.book.model;

import org.json.JSONException;
import org.json.JSONObject;

public class BookMark {
    /**
     * key, book id.
     */
    public String mBookId;

    /**
     * key, chapter id (per book)
     */
    public String mChapterId;

    /**
     * key, chapter index (start from 1)
     */
    public int mChapterIndex;

    /**
     * key, paragraph index (start from 1)
     */
    public int mParagraph;

    /**
     * key, word index (start from 1)
     */
    public int mWord;

    /**
     * auto-increment, lexigraphical order
     */
    public int mID;

    /**
     * database field
     */
    public String mMarkText;

    public long mCreateTime;

    public long mModificationTime;
    
    public float mPercentage;

    @Override
    public String toString() {
        // Returns null if a put throws. For example, a NaN mPercentage is rejected by JSONObject.
        JSONObject item = new JSONObject();
        try {
            item.put("mID", mID);
            item.put("mBookId", mBookId);
            item.put("mMarkText", mMarkText);
            item.put("mChapterId", mChapterId);
            item.put("mChapterIndex", mChapterIndex);
            item.put("mParagraph", mParagraph);
            item.put("mWord", mWord);
            item.put("mCreateTime", mCreateTime);
            item.put("mModificationTime", mModificationTime);
            item.put("mPercentage", mPercentage);
            return item.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Null input or malformed JSON yields null, and so does anything buildFromJson rejects.
     */
    public static BookMark buildFromJsonStr(String jsonStr) {
        BookMark item = null;
        if (jsonStr != null) {
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                item = BookMark.buildFromJson(jsonObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return item;
    }

    public static BookMark buildFromJson(JSONObject jsonObj) {
        BookMark item = null;
        if (jsonObj != null) {
            item = new BookMark();
            try {
                // Number fields are read with getInt, getLong and getDouble, so a missing or
                // non-numeric key fails the whole bookmark. String fields use optString, so their
                // absence does not fail.
                item.mID = jsonObj.getInt("mID");
                item.mBookId = jsonObj.optString("mBookId");
                item.mMarkText = jsonObj.optString("mMarkText");
                item.mChapterId = jsonObj.optString("mChapterId");
                item.mChapterIndex = jsonObj.getInt("mChapterIndex");
                item.mParagraph = jsonObj.getInt("mParagraph");
                item.mWord = jsonObj.getInt("mWord");
                item.mCreateTime = jsonObj.getLong("mCreateTime");
                item.mModificationTime = jsonObj.getLong("mModificationTime");
                // The stored double is narrowed back to float.
                item.mPercentage = (float) jsonObj.getDouble("mPercentage");
                return item;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Reached for null input or a JSONException; the partly filled item is discarded.
        return null;
    }
}
