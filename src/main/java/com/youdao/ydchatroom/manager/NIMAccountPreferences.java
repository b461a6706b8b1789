/*
 * Stores the chat service account id and login token as strings in a private SharedPreferences
 * file named "Nim", using static methods that share one Context. init must run before any save or
 * get, because getSharedPreferences dereferences that Context. saveIMToken writes both values from
 * one token object and does nothing when given null. YDChatRoomManager reads the pair back to
 * build its login credentials.
 */
package com.youdao.ydchatroom.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.youdao.ydchatroom.model.IMToken;

public class NIMAccountPreferences {
    private static final String KEY_USER_ACCOUNT = "account";
    private static final String KEY_USER_TOKEN = "token";
    private static Context mContext = null;

    public NIMAccountPreferences() {
    }

    public static void init(Context context) {
        mContext = context;
    }

    public static void saveIMToken(IMToken imToken) {
        if(imToken != null) {
            saveUserAccount(imToken.getAccid());
            saveUserToken(imToken.getToken());
        }
    }

    public static void saveUserAccount(String account) {
        saveString(KEY_USER_ACCOUNT, account);
    }

    public static String getUserAccount() {
        return getString(KEY_USER_ACCOUNT);
    }

    public static void saveUserToken(String token) {
        saveString(KEY_USER_TOKEN, token);
    }

    public static String getUserToken() {
        return getString(KEY_USER_TOKEN);
    }

    private static void saveString(String key, String value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(key, value);
        // commit writes synchronously, so a getString issued right after this call already sees
        // the new value.
        editor.commit();
    }

    private static String getString(String key) {
        // Returns null for a key that was never saved, which loginInfo treats as having no stored
        // credentials.
        return getSharedPreferences().getString(key, null);
    }

    static SharedPreferences getSharedPreferences() {
        return mContext.getSharedPreferences("Nim", Context.MODE_PRIVATE);
    }
}
