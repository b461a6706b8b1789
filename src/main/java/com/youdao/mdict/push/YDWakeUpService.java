/*
 * WakeUpService subclass that reacts to an external wake-up. onWakedUp calls PushManager.init with
 * the tag YDWakeUpService, records a statistic labelled with the sending package that says whether
 * the push service was already running, and then calls alarmAwake. Unlike SyncService, init runs
 * on every wake-up and before the running check.
 */
package com.youdao.mdict.push;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.netease.wakeup.WakeUpService;
import com.youdao.dict.DictApplication;
import com.youdao.dict.statistics.Stats;
import com.youdao.mdict.push.msg.PushMessageFactory;
import com.youdao.mdict.push.util.PushUtil;

import java.util.List;

/**
 * 1. init push
 * 2. wake up push
 * 3. send wake up statistics
 */
public class YDWakeUpService extends WakeUpService {

    private static final String TAG = "YDWakeUpService";

    public YDWakeUpService() {
        super(TAG);
    }

    @Override
    protected void onWakedUp(Intent intent) {
        System.out.println("dict_wakeup");
        // After the first call, init only updates the origin and reruns PushUtil.init in the
        // background; backend selection happens once. init is asynchronous, so the steps below can
        // run before any backend is chosen.
        PushManager.init(TAG);

        Stats.init(this);

        String pushFrom = PushUtil.isMIUI() ? PushMessageFactory.PushMessage.FROM_XIAOMI : PushMessageFactory.PushMessage.FROM_NETEASE;
        String fromPackage = null;
        if(intent != null) {
            // fromPackage stays null when the intent is null or has no such extra, and it is
            // passed to the statistic as is.
            fromPackage = intent.getStringExtra("fromPackage");
        }
        if (!isPushRunning()) {
            Stats.doPushStatistics(this, "wakeup_by_netease", fromPackage, null, pushFrom);
            Log.d(TAG, "wakeup_by_netease");
        } else {
            Stats.doPushStatistics(this, "netease_wakeup_ignore", fromPackage, null, pushFrom);
            Log.d(TAG, "netease_wakeup_ignore");
        }

        // alarmAwake acts only when the backend is NeteasePushManager. If the background init has
        // not finished, sManagerImp is still null and this call does nothing.
        PushManager.getInstance().alarmAwake();
    }

    /**
     * 检查推送服务是否在线
     */
    public static boolean isPushRunning() {
        boolean isPushServiceRunning = false;
        try {
            if (PushUtil.isMIUI()) {
                isPushServiceRunning = isServiceRun(DictApplication.getInstance(),
                        "com.xiaomi.push.service.XMPushService");
            } else {
                isPushServiceRunning = isServiceRun(DictApplication.getInstance(),
                        "com.netease.pushservice.core.NetEasePushMessageService_V1");
            }
        } catch (Throwable tr) {
        		Log.e(TAG, "isPushRunning", tr);
        }

        return isPushServiceRunning;
    }

    private static boolean isServiceRun(Context context, String serviceName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            // Only the first 100 running services are checked, with a prefix match on the class
            // name. Any exception is logged and the method returns false.
            List<ActivityManager.RunningServiceInfo> runningServiceInfos = am.getRunningServices(100);
            if (runningServiceInfos == null || runningServiceInfos.isEmpty()) {
                return false;
            }

		    int size = runningServiceInfos.size();
            for (int i = 0; i < size; i++) {
                if (runningServiceInfos.get(i).service.getClassName().startsWith(serviceName)) {
                    return true;
                }
            }

            return false;
        } catch (Exception e) {
        		Log.e(TAG, "isServiceRun", e);
        }
        return false;
    }
}
