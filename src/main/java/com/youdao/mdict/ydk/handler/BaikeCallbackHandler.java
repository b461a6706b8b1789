/*
 * Tells a BaikeHandlerCallback host that script rendering has finished; the message content is
 * never read.
 */
package com.youdao.mdict.ydk.handler;

import com.youdao.baike.activity.BaikeActivity.BaikeHandlerCallback;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;

import org.json.JSONObject;

public class BaikeCallbackHandler extends BaseJsHandler {

    @Override
    public JSONObject handle(Message data) {
        if (mCallback instanceof BaikeHandlerCallback) {
            ((BaikeHandlerCallback) mCallback).jsRenderingOk();
        }
        // Returns null in every case, so the script gets no result object.
        return null;
    }

}
