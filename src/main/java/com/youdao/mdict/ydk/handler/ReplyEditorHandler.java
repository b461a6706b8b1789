/*
 * Opens a reply editor through a DictHandlerCallback host. It passes the whole script message and
 * its "url", "postId" and "replyTo" fields.
 */
package com.youdao.mdict.ydk.handler;

import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;
import com.youdao.mdict.ydk.DictHandlerCallback;

import org.json.JSONObject;

/**
 * 回复
 */
public class ReplyEditorHandler extends BaseJsHandler {

    @Override
    public JSONObject handle(Message data) {
        // Requires a non-null message with object data; absent fields reach the host as empty
        // strings, not null.
        JSONObject jsonObject = data.getJSONObjectData();
        final String url = jsonObject.optString("url");
        final String postId = jsonObject.optString("postId");
        final String replyTo = jsonObject.optString("replyTo");
        if (mCallback instanceof DictHandlerCallback) {
            ((DictHandlerCallback) mCallback).replyEditor(data, url, postId, replyTo);
        }
        // Null is returned whether or not the host was called.
        return null;
    }

    @Override
    public boolean isIndeterminate() {
        return false;
    }

}
