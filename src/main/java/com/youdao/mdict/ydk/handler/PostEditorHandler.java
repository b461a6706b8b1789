/*
 * Opens a post editor through a DictHandlerCallback host. It passes the whole script message along
 * with its "url" and "channel" fields.
 */
package com.youdao.mdict.ydk.handler;

import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;
import com.youdao.mdict.ydk.DictHandlerCallback;

import org.json.JSONObject;

/**
 * 投稿
 */
public class PostEditorHandler extends BaseJsHandler {

    @Override
    public JSONObject handle(Message data) {
        // Requires a non-null message with object data; missing fields become empty strings.
        JSONObject jsonObject = data.getJSONObjectData();
        final String url = jsonObject.optString("url");
        final String channel = jsonObject.optString("channel");

        if (mCallback instanceof DictHandlerCallback) {
            ((DictHandlerCallback) mCallback).postEditor(data, url, channel);
        }
        // Returns null; the message itself goes to the host along with the fields.
        return null;
    }

    @Override
    public boolean isIndeterminate() {
        return false;
    }

}
