/*
 * Drives the refresh indicator of the requesting activity around one web request: invokeBefore
 * starts it, and invokeAfter ends it as a success or a failure according to isSuccessful. Both
 * hooks act only when isValid holds.
 */
package com.youdao.bisheng.web.intercepter;

import android.app.Activity;
import android.content.Context;

import com.youdao.bisheng.activity.base.RefreshableActivity;
import com.youdao.bisheng.web.WebRequest;

/**
 * @Function:	刷新拦截器
 */
public class WebRequestRefreshIntercepter implements WebRequestIntercepter {
	@Override
	public void invokeBefore(Context context, WebRequest interalRequest) {
		if (isValid(context, interalRequest)) {
			((RefreshableActivity) context).loadWithRefreshStart();
		}
	}

	@Override
	public void invokeAfter(Context context, WebRequest interalRequest) {
		if (isValid(context, interalRequest)) {
			if (interalRequest.isSuccessful()) {
				((RefreshableActivity) context).loadWithRefreshSuccessful();
			} else {
				((RefreshableActivity) context).loadWithRefreshFailed();
			}
		}
	}

	@Override
	public boolean isValid(Context context, WebRequest interalRequest) {
		// The request must carry the refresh option, and the context must be a RefreshableActivity
		// that is not finishing, so a closing screen gets no refresh calls.
		return interalRequest.getOnRequestExecuteOption().isRefreshOption()
				&& context != null && context instanceof RefreshableActivity
				&& !((Activity) context).isFinishing();
	}
}
