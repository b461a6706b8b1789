/*
 * React Native module, exposed as "YDUserStatus", that answers JavaScript queries about the
 * logged-in user and the client environment through callbacks. Each @ReactMethod here invokes its
 * callback exactly once. It reads from NaiveRegister's account info or Env.agent(), and when that
 * source is null it falls back to false for isLogin and to an empty string for the others, so
 * JavaScript always gets an answer.
 */
package com.youdao.coursenaive.modules;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableNativeMap;
import com.youdao.commoninfo.Env;
import com.youdao.coursenaive.manager.NaiveRegister;

public class YDUserStatus extends ReactContextBaseJavaModule {

    public YDUserStatus(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "YDUserStatus";
    }

    @ReactMethod
    public void isLogin (Callback successCallback) {
        if (NaiveRegister.getAccountInfo() != null) {
            successCallback.invoke(NaiveRegister.getAccountInfo().isLogin());
        } else {
            successCallback.invoke(false);
        }
    }

    @ReactMethod
    public void getUserImageUrl(Callback successCallback) {
        if (NaiveRegister.getAccountInfo() != null) {
            successCallback.invoke(NaiveRegister.getAccountInfo().getUserImageUrl());
        } else {
            successCallback.invoke("");
        }
    }

    @ReactMethod
    public void getUserID(Callback successCallback) {
        if (NaiveRegister.getAccountInfo() != null) {
            successCallback.invoke(NaiveRegister.getAccountInfo().getUserId());
        } else {
            successCallback.invoke("");
        }
    }

    @ReactMethod
    public void getNickName(Callback successCallback) {
        if (NaiveRegister.getAccountInfo() != null) {
            successCallback.invoke(NaiveRegister.getAccountInfo().getNickName());
        } else {
            successCallback.invoke("");
        }
    }

    @ReactMethod
    public void getLoginCookie(Callback successCallback) {
        if (NaiveRegister.getAccountInfo() != null) {
            successCallback.invoke(NaiveRegister.getAccountInfo().getLoginCookie());
        } else {
            successCallback.invoke("");
        }
    }

    @ReactMethod
    public void getSessionCookie(Callback successCallback) {
        if (NaiveRegister.getAccountInfo() != null) {
            successCallback.invoke(NaiveRegister.getAccountInfo().getSessionCookie());
        } else {
            successCallback.invoke("");
        }
    }

    @ReactMethod
    public void getPersistCookie(Callback successCallback) {
        if (NaiveRegister.getAccountInfo() != null) {
            successCallback.invoke(NaiveRegister.getAccountInfo().getPersistCookie());
        } else {
            successCallback.invoke("");
        }
    }

    public void getCookieHeader(Callback successCallback) {
        // No implement
    }

    @ReactMethod
    public void getCookieString(Callback successCallback) {
        if (NaiveRegister.getAccountInfo() != null) {
            successCallback.invoke(NaiveRegister.getAccountInfo().getCookieString());
        } else {
            successCallback.invoke("");
        }

    }

    @ReactMethod
    public void getCommonInfo(Callback successCallback) {
        // Uses the environment agent instead of the account info, so this still works before
        // NaiveRegister.init runs.
        if (Env.agent() != null) {
            successCallback.invoke(Env.agent().getCommonInfo());
        } else {
            successCallback.invoke("");
        }
    }

    /**
     * Gathers the account and environment fields into one map so JavaScript can fetch them in a
     * single call.
     */
    @ReactMethod
    public void getClientInfo(Callback successCallback) {
        WritableNativeMap userInfo = new WritableNativeMap();
        // Without account info, the isLogin and cookieString keys are left out of the map instead
        // of being set to defaults.
        if (NaiveRegister.getAccountInfo() != null) {
            userInfo.putBoolean("isLogin", NaiveRegister.getAccountInfo().isLogin());
            userInfo.putString("cookieString", NaiveRegister.getAccountInfo().getCookieString());
        }

        // Without an agent, all six device and build keys are left out of the map.
        if (Env.agent() != null) {
            userInfo.putString("imei", Env.agent().imei());
            userInfo.putString("commonInfo", Env.agent().getCommonInfo());
            userInfo.putString("version", Env.agent().version());
            userInfo.putString("vendor", Env.agent().vendor());
            userInfo.putString("keyfrom", Env.agent().keyFrom());
            userInfo.putString("abtest", Env.agent().abtest());
        }
        // productName is always written, and holds whatever init or setmProductName last stored.
        userInfo.putString("productName", NaiveRegister.getmProductName());
        successCallback.invoke(userInfo);
    }
}
