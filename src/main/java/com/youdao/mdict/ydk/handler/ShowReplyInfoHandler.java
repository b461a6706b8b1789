/*
 * Passes a reply count from a script message to a DictHandlerCallback host for display.
 */
package com.youdao.mdict.ydk.handler;

import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;
import com.youdao.jssdk.model.BaseInfo;
import com.youdao.mdict.ydk.DictHandlerCallback;

import org.json.JSONObject;

public class ShowReplyInfoHandler extends BaseJsHandler {

    @Override
    public JSONObject handle(Message data) {
        final JSONObject json = data.getJSONObjectData();
        // optInt gives 0 when "replyCount" is missing or not numeric; a numeric string such as
        // "12" is converted to 12.
        final int replyCount = json.optInt("replyCount");
        if (mCallback instanceof DictHandlerCallback) {
            ((DictHandlerCallback) mCallback).showReplyInfo(
                    replyCount
            );
        }
        // An empty BaseInfo result is returned in every case.
        return new BaseInfo().toJSONObject();
    }
}
