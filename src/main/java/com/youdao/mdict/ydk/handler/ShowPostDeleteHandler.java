/*
 * Asks a DictHandlerCallback host to show deletion for the post named by a script message's
 * "postId".
 */
package com.youdao.mdict.ydk.handler;

import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;
import com.youdao.jssdk.model.BaseInfo;
import com.youdao.mdict.ydk.DictHandlerCallback;

import org.json.JSONObject;

public class ShowPostDeleteHandler extends BaseJsHandler {

    @Override
    public JSONObject handle(Message data) {
        // The message and its data must be non-null; a missing "postId" is passed as an empty
        // string.
        final String postId = data.getJSONObjectData().optString("postId");
        if (mCallback instanceof DictHandlerCallback) {
            ((DictHandlerCallback) mCallback).showPostDelete(
                    postId
            );
        }
        // An empty BaseInfo result is returned in every case.
        return new BaseInfo().toJSONObject();
    }
}
