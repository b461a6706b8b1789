/*
 * Records one user's mark on a word in a named dictionary, together with the mark time and the
 * mark state. Equality and the hash code depend only on the word. So records for the same word
 * from different dictionaries or users count as equal in sets, maps and list lookups. toJsonObject
 * exports the word, the time and the flag, but not dictname or userId.
 */
package com.youdao.vocabulary.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标记单词实体类
 */
public class VocabFlagData {

    private String word;// 单词

    private String dictname;

    private long flagtime;

    /**
     * Stays -1 when the no-argument constructor is used. ViewWords acts only on the value 1.
     */
    private int flag = -1;// 当前标记状态，1 表示已标记

    private String userId;


    public VocabFlagData() {
    }

    public VocabFlagData(String dictname, String word, long flagtime, int flag, String userId) {
        this.dictname = dictname;
        this.word = word;
        this.flagtime = flagtime;
        this.flag = flag;
        this.userId = userId;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public long getFlagtime() {
        return flagtime;
    }

    public void setFlagtime(long flagtime) {
        this.flagtime = flagtime;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("word", word);
            jsonObject.put("flagtime", flagtime);
            jsonObject.put("flag", flag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof VocabFlagData) {
            return TextUtils.equals(this.word, ((VocabFlagData) o).word);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Agrees with equals: a null word hashes to 0, and equal words give equal hashes.
        int result = word == null ? 0 : word.hashCode();
        return result;
    }

    public String getDictname() {
        return dictname;
    }

    public void setDictname(String dictname) {
        this.dictname = dictname;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
