/*
 * Hooks run around a web request, with invokeBefore ahead of it and invokeAfter when it ends;
 * implementations call isValid to decide whether either hook acts.
 */
package com.youdao.bisheng.web.intercepter;

import android.content.Context;

import com.youdao.bisheng.web.WebRequest;

/**
 * @Function:	请求拦截器接口
 */
public interface WebRequestIntercepter {
	public void invokeBefore(Context context, WebRequest interalRequest);
	public void invokeAfter(Context context, WebRequest interalRequest);
	public boolean isValid(Context context, WebRequest interalRequest);
}
