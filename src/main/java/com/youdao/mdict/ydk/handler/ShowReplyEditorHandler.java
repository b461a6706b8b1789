/*
 * Shows a reply editor through a DictHandlerCallback host. It passes the message, a flag and the
 * "postId" and "replyTo" fields.
 */
package com.youdao.mdict.ydk.handler;

import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;
import com.youdao.mdict.ydk.DictHandlerCallback;

import org.json.JSONObject;

public class ShowReplyEditorHandler extends BaseJsHandler {

    @Override
    public JSONObject handle(Message data) {
        final JSONObject json = data.getJSONObjectData();
        final String postId = json.optString("postId");
        final String replyTo = json.optString("replyTo");
        // The flag comes from the "silence" field, defaults to false, and goes to the host as its
        // second argument.
        boolean isShow = json.optBoolean("silence", false);

        if (mCallback instanceof DictHandlerCallback) {
            ((DictHandlerCallback) mCallback).showReplyEditor(data, isShow, postId, replyTo);
        }
        // Returns null; the host receives the message itself.
        return null;
    }

    @Override
    public boolean isIndeterminate() {
        return false;
    }

}
