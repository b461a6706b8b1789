/*
 * No-op WebRequestCallback that keeps a Context weakly, letting subclasses override only the
 * outcome they handle.
 */
package com.youdao.bisheng.web.callback;

import android.content.Context;

import com.youdao.bisheng.web.WebRequest;
import com.youdao.bisheng.web.WebRequestResult;

import java.lang.ref.WeakReference;

public class WebRequestEmptyCallback implements WebRequestCallback {

    /**
     * Weak, so holding this callback does not keep the Context alive; contextRef.get() may return
     * null.
     */
    protected WeakReference<Context> contextRef;

    public WebRequestEmptyCallback(Context context) {
        contextRef = new WeakReference<Context>(context);
    }

    @Override
    public void onSuccess(WebRequest request, WebRequestResult result) {

    }

    @Override
    public void onFail(WebRequest request, WebRequestResult result) {

    }

}
