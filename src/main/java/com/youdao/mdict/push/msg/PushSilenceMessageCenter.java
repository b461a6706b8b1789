/*
 * Handles like-type message-center pushes without a notification. doPush only posts a
 * PushMessageCenterEvent on the default EventBus, and getIntent returns null because notifyMsg is
 * never called.
 */
package com.youdao.mdict.push.msg;

import android.content.Context;
import android.content.Intent;

import com.youdao.common.log.YLog;
import com.youdao.mdict.push.events.PushMessageCenterEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class PushSilenceMessageCenter extends PushMessageFactory.PushMessage {

    @Override
    public void setData(JSONObject msgContent) {
        // Only logs the payload; no fields beyond the base id are kept.
        super.setData(msgContent);
        if (msgContent != null) {
            YLog.d(this, msgContent.toString());
        }

    }


    @Override
    public void doPush(Context ctx, String pushType) {
        EventBus.getDefault().post(new PushMessageCenterEvent());
    }

    @Override
    public Intent getIntent(Context ctx, String pushType) {
        return null;
    }
}
