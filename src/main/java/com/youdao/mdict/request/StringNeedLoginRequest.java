/*
 * Sends the logged-in user's session and login values as cookies on each request, set when the
 * request is constructed.
 */
package com.youdao.mdict.request;

import com.android.volley.Response;
import com.youdao.dict.common.User;

public class StringNeedLoginRequest extends ExtStringRequest {

	public StringNeedLoginRequest(int method, String url,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
		setLoginCookie();
	}

	private void setLoginCookie() {
		// set header
		if (User.getInstance().isLogin()) {
			// Both values share one Cookie header, separated by ';'; when no user is logged in,
			// this adds no header.
			setHeader("Cookie", "DICT_SESS=" + User.getInstance().getSessionCookie() + ";DICT_LOGIN=" + User.getInstance().getLoginCookie());
		}
	}

}
