/*
 * Passes the "word" field of a script message to a BaikeHandlerCallback host to run a wiki search.
 */
package com.youdao.mdict.ydk.handler;

import com.youdao.baike.activity.BaikeActivity.BaikeHandlerCallback;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;

import org.json.JSONObject;

public class SearchWikiHandler extends BaseJsHandler {

    @Override
    public JSONObject handle(Message data) {
        // The message is not null-checked, but null object data is: with no data, no search is
        // started. A missing "word" searches for an empty string.
        if (mCallback instanceof BaikeHandlerCallback) {
            JSONObject jsonObject = data.getJSONObjectData();
            if (jsonObject != null) {
                String word = jsonObject.optString("word", "");
                ((BaikeHandlerCallback) mCallback).searchWiki(word);
            }
        }
        return null;
    }

}
