/*
 * Keeps one dictionary's folded flag and persists it as JSON of the form {"status":true} in a
 * private SharedPreferences file, keyed by dict id. The dictId-only constructor reads that entry
 * and defaults to FOLDED when it is absent or empty. internalSetStatus writes back only when the
 * value actually changes.
 */
package com.youdao.dict.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.youdao.common.log.YLog;
import com.youdao.dict.env.Env;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 词典是否折叠信息
 *
 * 由 {@link com.youdao.dict.model.DictResult} 使用
 * 利用 SharedPreferences 存储信息到本地
 * 
 */
public class FoldStatus implements JsonElement {
    public static final String TAG = "FoldStatus";

    public static final boolean FOLDED = true;
    public static final boolean UNFOLDED = false;

    private static final String Pref_Name_FoldStatus = "dict_fold_status";

    /**
     * A JSONException is swallowed, and the method then returns the JSON text of the empty object.
     */
    public static String toJSONString(boolean isFold) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("status", isFold);
        } catch (JSONException e) {
        }
        return obj.toString();
    }

    public FoldStatus(String dictId) {
        mDictId = dictId;
        SharedPreferences appPref = Env.context().getSharedPreferences(Pref_Name_FoldStatus,
                Context.MODE_PRIVATE);
        String foldJson = appPref.getString(mDictId, "");
        // A missing key yields the empty default, which means FOLDED.
        if(TextUtils.isEmpty(foldJson))
            mStatus = FOLDED;
        else
            setDataFromJSON(foldJson);
    }

    /**
     * Reads nothing from preferences.
     */
    public FoldStatus(boolean status, String dictId) {
        mStatus = status;
        mDictId = dictId;
    }

    /**
     * Unparseable input leaves mStatus at the field default false, which is UNFOLDED; the parse
     * does not use mDictId, so it may be set afterwards.
     */
    public FoldStatus(String jsonString, String dictId) {
        setDataFromJSON(jsonString);
        mDictId = dictId;
    }

    private boolean mStatus;
    private String mDictId;

    public boolean isFolded() {
        return mStatus;
    }

    public void setStatus(boolean foldStatus) {
        internalSetStatus(foldStatus);
    }

    public void changeFoldStatus() {
        internalSetStatus(!mStatus);
    }

    public void internalSetStatus(boolean foldStatus)
    {
        // Writes nothing when the value is unchanged, so setting a fresh FoldStatus(true, id) to
        // true creates no preference entry.
        if (mStatus != foldStatus) {
            mStatus = foldStatus;

            SharedPreferences appPref = Env.context().getSharedPreferences(Pref_Name_FoldStatus,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = appPref.edit();
            edit.putString(mDictId, toJSONString());
            // apply commits asynchronously, so the write may land after this method returns.
            edit.apply();

            YLog.d(TAG, "put in sp :  " + toJSONString());
        }
    }

    @Override
    public String toJSONString() {
        return toJSONString(mStatus);
    }

    @Override
    public void setDataFromJSON(String jsonString) {
        try {
            JSONObject obj = new JSONObject(jsonString);
            // optBoolean yields false when "status" is missing.
            mStatus = obj.optBoolean("status");
        } catch (JSONException e) {
        }
    }

    @Override
    public void setDataFromJSON(JSONObject json_obj) {
    }

}
