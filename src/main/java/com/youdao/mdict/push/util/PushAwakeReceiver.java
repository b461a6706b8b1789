/*
 * On each broadcast, asks PushTime whether now is a valid push time. If it is, it logs, re-arms
 * the repeating push service check through PushAlarm, initializes PushManager with this receiver's
 * name and calls alarmAwake. Otherwise it only logs and nothing is scheduled.
 */
package com.youdao.mdict.push.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.youdao.common.log.YLog;
import com.youdao.mdict.push.PushManager;
import com.youdao.mdict.push.PushService;

public class PushAwakeReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PushService.PushTime pushTime = PushService.PushTime.getInstance(context);
        if (pushTime.isValidPushTime()) {
            YLog.d("PushService", "it's awaking push service now...");
            PushAlarm.repeatPushServiceCheck(context);
            PushManager.init("PushAwakeReceiver");
            PushManager.getInstance().alarmAwake();
        } else {
            YLog.d("PushService", "it's invalid push time, not to awake.");
        }
    }
}
