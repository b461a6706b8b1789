/*
 * Fallback handler for any non-empty push type the factory does not recognise. Its notification
 * opens TransitActivity with where 4098 and the pushed url.
 */
package com.youdao.mdict.push.msg;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.youdao.dict.R;
import com.youdao.dict.activity.TransitActivity;

import org.json.JSONObject;

public class PushOther extends PushMessageFactory.PushMessage {
    public static final int TYPE_CODE = 268435459;
    private String alert;
    private String title;
    private String url;

    @Override
    public void setData(JSONObject msgContent) {
        super.setData(msgContent);
        title = msgContent.optString("title");
        alert = msgContent.optString("alert");
        url = msgContent.optString("url");
    }

    @Override
    public void doPush(Context ctx, String pushFrom) {
        // An empty title falls back to R.string.youdao_dict.
        String titleString = TextUtils.isEmpty(title) ? ctx.getString(R.string.youdao_dict) : title;
        notifyMsg(ctx, getIntent(ctx, pushFrom), TYPE_CODE, titleString, alert, TYPE_CODE);
    }

    @Override
    public Intent getIntent(Context ctx, String pushFrom) {
        Intent intent = new Intent(ctx, TransitActivity.class);
        intent.putExtra("where", 4098);
        // url may be the empty string when the key is absent. It is passed on unchanged, whereas
        // PushCommunity skips the notification in that case.
        intent.putExtra("url", url);
        intent.putExtra(PUSH_FROM, pushFrom);
        return intent;
    }
}
