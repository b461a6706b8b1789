package com.youdao.dict.profile;

import com.youdao.ydvolley.Response;
import com.youdao.ydvolley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * A profile request: posts its form parameters (key, value) with the user's cookies and hands the
 * answer text to the listener.
 */
public class ProfileRequest extends StringRequest {
	private final Map<String, String> params = new HashMap<String, String>();
	private final Map<String, String> headers = new HashMap<String, String>();

	public ProfileRequest(String url, Response.Listener<String> listener, Response.ErrorListener errListener) {
		super(Method.POST, url, listener, errListener);
		setParams(params);
		setHeaders(headers);
	}

	public void setParam(String name, String value) {
		params.put(name, value);
	}

	/** Adds name=value to the Cookie header. */
	public void setCookie(String name, String value) {
		String cookie = headers.get("Cookie");
		headers.put("Cookie", (cookie == null ? "" : cookie + "; ") + name + "=" + value);
	}
}
