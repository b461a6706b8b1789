/*
 * Declares the account contract that callers use to read cookies and profile fields, check login
 * state, and start a login whose outcome returns through an activity result.
 */
package com.youdao.commoninfo.info;

import android.app.Activity;

import java.util.Map;

/**
 * 基础用户信息类
 */

public abstract class YDBaseAccountInfo {
    public abstract Map<String, String> getCookieHeader();

    public abstract String getCookieString();

    public abstract String getLoginCookie();

    public abstract String getPersistCookie();

    public abstract String getSessionCookie();

    public abstract String getUserId();

    public abstract String getNickName();

    public abstract String getUserImageUrl();

    public abstract boolean isLogin();

    public abstract void loginForResult(Activity context, int requestCode);
}
