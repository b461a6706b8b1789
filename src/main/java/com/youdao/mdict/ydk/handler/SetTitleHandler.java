/*
 * Sets the host page title from a script message's "title" field through a DictHandlerCallback.
 */
package com.youdao.mdict.ydk.handler;

import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;
import com.youdao.jssdk.model.BaseInfo;
import com.youdao.mdict.ydk.DictHandlerCallback;

import org.json.JSONObject;

/**
 * 设置标题
 */
public class SetTitleHandler extends BaseJsHandler {

    @Override
    public JSONObject handle(Message data) {
        // Requires a non-null message with object data; a missing "title" sets an empty title.
        JSONObject jsonObject = data.getJSONObjectData();
        String title = jsonObject.optString("title");

        if (mCallback instanceof DictHandlerCallback) {
            ((DictHandlerCallback) mCallback).setTitle(title);
        }
        // An empty BaseInfo result is returned whether or not the host matched.
        return new BaseInfo().toJSONObject();
    }

    @Override
    public boolean isIndeterminate() {
        return true;
    }

}
