/*
 * Joins the interceptor chain without doing anything: both hooks are empty, and isValid only
 * checks that the context and the request are non-null.
 */
package com.youdao.bisheng.web.intercepter;

import android.content.Context;

import com.youdao.bisheng.web.WebRequest;

public class WebRequestCrashReportIntercepter implements WebRequestIntercepter {

	@Override
	public void invokeBefore(Context context, WebRequest interalRequest) {
	}

	@Override
	public void invokeAfter(Context context, WebRequest interalRequest) {
	}

	@Override
	public boolean isValid(Context context, WebRequest interalRequest) {
		return context != null && interalRequest != null;
	}
}
