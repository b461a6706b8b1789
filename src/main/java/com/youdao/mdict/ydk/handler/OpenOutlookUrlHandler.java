/*
 * Forwards the "url" field of a script message to a BaikeHandlerCallback host's openOutlookUrl.
 */
package com.youdao.mdict.ydk.handler;

import com.youdao.baike.activity.BaikeActivity.BaikeHandlerCallback;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;

import org.json.JSONObject;

public class OpenOutlookUrlHandler extends BaseJsHandler {

    @Override
    public JSONObject handle(Message data) {
        // Skipped for a null message or any other callback type; a missing "url" is passed as an
        // empty string, and null is returned either way.
        if (data != null && mCallback instanceof BaikeHandlerCallback) {
            JSONObject jsonObject = data.getJSONObjectData();
            String url = jsonObject.optString("url", "");
            ((BaikeHandlerCallback) mCallback).openOutlookUrl(url);
        }
        return null;
    }

}
