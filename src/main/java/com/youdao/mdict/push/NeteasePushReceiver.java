package com.youdao.mdict.push;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Takes the messages of the Netease push service (ACTION_PUSH_MESSAGE, the text in "message") and
 * hands them to PushService under a wake lock, which PushService releases with completeWakefulIntent.
 */
public class NeteasePushReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (NeteasePushManager.isPushAction(intent.getAction())) {
            Intent service = new Intent(context, PushService.class);
            service.setAction(intent.getAction());
            service.putExtra("message", intent.getStringExtra("message"));
            startWakefulService(context, service);
        }
    }
}
