/*
 * Passes a reply count from the raw message data to a DictHandlerCallback host's showUC and
 * returns an empty BaseInfo result.
 */
package com.youdao.mdict.ydk.handler;

import com.google.gson.JsonElement;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;
import com.youdao.jssdk.model.BaseInfo;
import com.youdao.mdict.ydk.DictHandlerCallback;

import org.json.JSONObject;

public class ShowUCHandler extends BaseJsHandler {

    @Override
    public JSONObject handle(Message data) {
        if (mCallback instanceof DictHandlerCallback) {
            final JSONObject json = data.getJSONObjectData();

            int replyCount = 0;
            // The count is read from the message's Gson tree, not from its org.json view.
            JsonElement jsonElement = data.data.get("replyCount");
            if (jsonElement != null) {
                // getAsInt throws for a value that is not a number, such as an object or "abc".
                // The count then stays 0. A string primitive "7" is parsed to 7.
                try {
                    replyCount = jsonElement.getAsInt();
                } catch (Exception ignore) {
                }
            }

            ((DictHandlerCallback) mCallback).showUC(
                    replyCount
            );
        }
        // The result is the same whether or not the callback matched.
        return new BaseInfo().toJSONObject();
    }
}
