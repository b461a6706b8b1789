/*
 * Hands the "url" field of a script message to a BaikeHandlerCallback host to open in a browser.
 */
package com.youdao.mdict.ydk.handler;

import com.youdao.baike.activity.BaikeActivity.BaikeHandlerCallback;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;

import org.json.JSONObject;

public class OpenWikiUrlInBrowserHandler extends BaseJsHandler {

    @Override
    public JSONObject handle(Message data) {
        // Only the callback type is checked here, so the message and its data must be non-null; a
        // missing "url" becomes an empty string.
        if (mCallback instanceof BaikeHandlerCallback) {
            JSONObject jsonObject = data.getJSONObjectData();
            String url = jsonObject.optString("url", "");
            ((BaikeHandlerCallback) mCallback).openWikiUrlInBrowser(url);
        }
        // No result object is returned.
        return null;
    }

}
