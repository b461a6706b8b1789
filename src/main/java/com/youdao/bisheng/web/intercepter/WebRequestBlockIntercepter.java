/*
 * Drives a blocking load dialog on the requesting activity around one web request: invokeBefore
 * opens it, and invokeAfter ends it as a success or a failure according to isSuccessful. Both
 * hooks act only when isValid holds.
 */
package com.youdao.bisheng.web.intercepter;

import android.app.Activity;
import android.content.Context;

import com.youdao.bisheng.activity.base.BlockableActivity;
import com.youdao.bisheng.web.WebRequest;

/**
 * @Function:	阻塞对话框拦截器
 */
public class WebRequestBlockIntercepter implements WebRequestIntercepter {
	@Override
	public void invokeBefore(Context context, WebRequest interalRequest) {
		if (isValid(context, interalRequest)) {
			((BlockableActivity) context).onLoadWithDialog();
		}
	}

	@Override
	public void invokeAfter(Context context, WebRequest interalRequest) {
		if (isValid(context, interalRequest)) {
			if (interalRequest.isSuccessful()) {
				((BlockableActivity) context).onLoadWithDialogSucessful();
			} else {
				((BlockableActivity) context).onLoadWithDialogFailed();
			}
		}
	}

	@Override
	public boolean isValid(Context context, WebRequest interalRequest) {
		// The request must carry the block option, and the context must be a BlockableActivity
		// that is not finishing, so no dialog is opened on an activity that is closing.
		return interalRequest.getOnRequestExecuteOption().isBlockOption()
				&& context != null && context instanceof BlockableActivity
				&& !((Activity) context).isFinishing();
	}
}
