/*
 * Handles message-center pushes. Every doPush posts a PushMessageCenterEvent on the default
 * EventBus, and only a push with a non-empty url also gets a notification. That notification opens
 * TransitActivity with the url extended by a from=push marker, the message id and, when msgtype
 * contains an @, its parts before and after the @.
 */
package com.youdao.mdict.push.msg;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.youdao.common.log.YLog;
import com.youdao.dict.activity.TransitActivity;
import com.youdao.mdict.push.events.PushMessageCenterEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 消息中心消息
 */

public class PushMessageCenter extends PushMessageFactory.PushMessage {
    public static final String TAG = "PushMessageCenter";
    public static final int TYPE_CODE = 268435462;
    private String alert;
    private String title;
    private String url;
    private String msgId;
    private String msgtype;

    @Override
    public void setData(JSONObject msgContent) {
        super.setData(msgContent);
        if (msgContent != null) {
            YLog.d(this, msgContent.toString());
        }
        alert = msgContent.optString("alert");
        title = msgContent.optString("title");
        url = msgContent.optString("url");
        msgId = msgContent.optString("msgId");
        msgId = (msgId == null ? "" : msgId);
        msgtype = msgContent.optString("msgtype");

    }

    @Override
    public void doPush(Context ctx, String pushType) {
        // Posted before the url check, so subscribers hear about the message even when no
        // notification follows.
        EventBus.getDefault().post(new PushMessageCenterEvent());
        if(!TextUtils.isEmpty(url)){
            // The fallback here is a fixed literal, not a string resource as in the other types.
            String titleString = TextUtils.isEmpty(title) ? "有道词典" : title;
            String descString = alert == null ? "" : alert;
            notifyMsg(ctx, getIntent(ctx, pushType), TYPE_CODE, titleString, descString, TYPE_CODE);
        }
    }

    @Override
    public Intent getIntent(Context ctx, String pushType) {
        Intent intent = new Intent(ctx, TransitActivity.class);
        intent.putExtra("where", 4097);
        // Only reached from doPush after url is known to be non-empty. Example: url "page?b=1",
        // msgId "42" and msgtype "reply@forum" give
        // "page?b=1&from=push&msgid=42&app=forum&type=reply", while url "page" gets "?from=push"
        // instead.
        StringBuilder sb = new StringBuilder(url);
        if(sb.toString().contains("?")){
            sb.append("&from=push");
        } else {
            sb.append("?from=push");
        }
        sb.append("&msgid=").append(msgId);
        if(msgtype != null && msgtype.contains("@")){
            String[] s = msgtype.split("@");
            sb.append("&app=").append(s[1]);
            sb.append("&type=").append(s[0]);
        }
        YLog.d(TAG, "push url = " + sb.toString());
        intent.putExtra("url", sb.toString());
        intent.putExtra(PUSH_FROM, pushType);
        return intent;
    }
}
