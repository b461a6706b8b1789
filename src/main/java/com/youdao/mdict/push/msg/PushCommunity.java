/*
 * Shows a notification for community pushes that opens TransitActivity with the pushed url. The
 * factory picks this class when UrlUtils.isCommunityUrl accepts the url and the url is not a deep
 * link.
 */
package com.youdao.mdict.push.msg;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.youdao.dict.activity.TransitActivity;

import org.json.JSONObject;

public class PushCommunity extends PushMessageFactory.PushMessage {
    public static final int TYPE_CODE = 268435478;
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
        // With an empty url no notification is shown at all.
        if (!TextUtils.isEmpty(url)) {
            String titleString = title == null ? "" : title;
            String descString = alert == null ? "" : alert;
            notifyMsg(ctx, getIntent(ctx, pushFrom), TYPE_CODE, titleString, descString, TYPE_CODE);
        }
    }

    @Override
    public Intent getIntent(Context ctx, String pushFrom) {
        Intent intent = new Intent(ctx, TransitActivity.class);
        // This where value is passed to TransitActivity. PushMessageCenter sends 4097 and
        // PushOther sends 4098 to the same activity.
        intent.putExtra("where", 4096);
        intent.putExtra("url", url);
        intent.putExtra(PUSH_FROM, pushFrom);
        return intent;
    }

}
