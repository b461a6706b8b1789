/*
 * Collects the "activity", "action", "style", "id" and "sound_length" fields of a script message.
 * It forwards them to a DictHandlerCallback host for behaviour statistics, together with the
 * community source read from the callback's YDK manager.
 */
package com.youdao.mdict.ydk.handler;

import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;
import com.youdao.jssdk.model.BaseInfo;
import com.youdao.mdict.ydk.DictHandlerCallback;

import org.json.JSONObject;

/**
 * 行为统计
 */
public class DoCommunityStatistics extends BaseJsHandler {

    @Override
    public JSONObject handle(Message data) {
        // Expects a non-null message with object data; missing fields become empty strings through
        // optString.
        JSONObject dataObj = data.getJSONObjectData();
        String activity = dataObj.optString("activity");
        String action = dataObj.optString("action");
        String style = dataObj.optString("style");
        String id = dataObj.optString("id");
        String sound_length = dataObj.optString("sound_length");

        if (mCallback instanceof DictHandlerCallback) {
            ((DictHandlerCallback) mCallback).doCommunityStatistics(activity, action, style, id, sound_length, mCallback.getDictYDKManager().getCommunitySource());
        }
        // An empty BaseInfo result is returned even when the callback type does not match.
        return new BaseInfo().toJSONObject();
    }

    @Override
    public boolean isIndeterminate() {
        return true;
    }

}
