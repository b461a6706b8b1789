/*
 * Turns an article push into a status-bar notification that opens InfoDetailActivity on the pushed
 * url. setData must run before doPush, because doPush and getIntent read the alert, title and url
 * that it fills.
 */
package com.youdao.mdict.push.msg;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.youdao.dict.R;
import com.youdao.mdict.activities.InfoDetailActivity;

import org.json.JSONObject;

public class PushArticle extends PushMessageFactory.PushMessage {
    /**
     * Used both as the PendingIntent request code and as the notification id. PushNews has the
     * same value, so a notification of one type replaces one of the other.
     */
    public static final int TYPE_CODE = 268435457;
    private String alert;
    private String title;
    private String url;

    @Override
    public void setData(JSONObject msgContent) {
        super.setData(msgContent);
        alert = msgContent.optString("alert");
        title = msgContent.optString("title");
        url = msgContent.optString("url");
    }

    @Override
    public void doPush(Context ctx, String pushFrom) {
        String titleString = TextUtils.isEmpty(title) ? ctx.getString(R.string.index_article) : title;
        notifyMsg(ctx, getIntent(ctx, pushFrom), TYPE_CODE, titleString, alert, TYPE_CODE);
    }

    @Override
    public Intent getIntent(Context ctx, String pushFrom) {
        Intent intent = new Intent(ctx, InfoDetailActivity.class);
        intent.putExtra("is_from_push", true);
        intent.putExtra("url", url);
        intent.putExtra(PUSH_FROM, pushFrom);
        return intent;
    }
}
