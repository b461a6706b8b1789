/*
 * Holds the push signature response, either a nonce, signature and expiry or an error code and
 * message, as a lazily created singleton backed by a string preference. The first getInstance
 * parses the saved JSON. resetData replaces the data only when the new text parses, and clean
 * overwrites it with an empty object and reloads.
 */
package com.youdao.mdict.push;

import android.content.Context;
import android.text.TextUtils;

import com.youdao.dict.common.utils.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送签名数据，由签名 json 解析而来
 */
public class PushSignature {
    // parsed from the signature json
    private String signature = null;
    private String nonce = null;
    private boolean success = false;
    private long expire_time = 0;
    private int errorCode = 0;
    private String msg = null;

    /**
     * volatile, with the object assigned only after readData, so other threads never see a
     * half-loaded instance.
     */
    static private volatile PushSignature instance;

    private PushSignature() {

    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * 随机字符串
     */
    public String getNonce() {
        return nonce;
    }

    /**
     * 签名
     */
    public String getSignature() {
        return signature;
    }

    /**
     * 过期时间
     */
    public String getExpireTime() {
        return String.valueOf(expire_time);
    }
    
    public boolean isExpired() {
        // expire_time is compared with epoch milliseconds. A failed or never-loaded signature
        // (success false, expire_time 0) counts as expired.
        return !success || (expire_time < System.currentTimeMillis());
    }

    /**
     * For error
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * For error
     */
    public String getMsg() {
        return msg;
    }

    static public PushSignature getInstance(Context context) {
        if (instance == null) {
            synchronized (PushSignature.class) {
                if (instance == null) {
                    PushSignature loaded = new PushSignature();
                    loaded.readData();
                    instance = loaded;
                }
            }
        }
        return instance;
    }

    /**
     * Reset data from string and save it when it could be parsed.
     */
    public boolean resetData(String json) {
        boolean isSuccess = false;
        // True here means the text was non-empty, valid JSON, not that the signature succeeded, so
        // an error response is still saved.
        if (init(json)) {
            saveData(json);
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * Only the fields of the matching branch are set, and the others keep their earlier values.
     * Through the opt getters, missing keys read as false, 0 or an empty string.
     */
    private boolean init(String json) {
        boolean isSuccess = !TextUtils.isEmpty(json);
        try {
            if (isSuccess) {
                JSONObject data = new JSONObject(json);
                success = data.optBoolean("success");
                if (success) {
                    nonce = data.optString("nonce");
                    expire_time = data.optLong("expire_time");
                    signature = data.optString("signature");
                } else {
                    errorCode = data.optInt("errorCode");
                    msg = data.optString("msg");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            isSuccess = false;
        }

        return isSuccess;
    }

    private void readData() {
        // With no saved value nothing is parsed or saved and the defaults remain, so isSuccess()
        // is false.
        String json = PreferenceUtil.getString("push_signature", null);
        resetData(json);
    }

    private void saveData(String json) {
        PreferenceUtil.putString("push_signature", json);
    }
    
    /**
     * delete signature data
     */
    public void clean(){
        // "{}" parses with success false, so after the reload isExpired() is true and the error
        // branch sets errorCode to 0 and msg to an empty string.
        saveData("{}");
        readData();
    }
    
}
