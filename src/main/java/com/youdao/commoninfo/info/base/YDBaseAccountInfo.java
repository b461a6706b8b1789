/*
 * Abstract contract that an account implementation fills in: user id, nickname, login state, the
 * cookie values as strings or as a header map, a user image URL, and a login call that takes an
 * Activity and a request code.
 */
package com.youdao.commoninfo.info.base;

import android.app.Activity;

import java.util.Map;

public abstract class YDBaseAccountInfo {
	
	public abstract String getUserId();

	public abstract String getNickName();
	
	public abstract boolean isLogin();
	
	public abstract String getLoginCookie();
	
	public abstract String getPersistCookie();
	
	public abstract String getSessionCookie();
	
	public abstract String getCookieString();
	
	public abstract Map<String, String> getCookieHeader ();

	public abstract void loginForResult(Activity activity, int requestCode);

	public abstract String getUserImageUrl();
}
