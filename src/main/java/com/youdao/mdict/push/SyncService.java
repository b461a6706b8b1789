/*
 * IntentService that handles a wake-up request. It reads a source label from the intent extras,
 * then checks whether the active backend's push service is among the running services. If it is
 * not, it initializes PushManager and calls alarmAwake; if it is, it only records that the wake-up
 * was ignored. Statistics labelled with the source are recorded for that outcome, for any failure
 * during the check, and for the wake-up itself.
 */
package com.youdao.mdict.push;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.dict.statistics.Stats;
import com.youdao.mdict.push.msg.PushMessageFactory;
import com.youdao.mdict.push.util.PushUtil;

import java.util.List;

/**
 * 处理wakeup
 */
public class SyncService extends IntentService {

    private static final String TAG = "SyncService";

    /**
     * Created with the service on the main thread; onHandleIntent runs on a worker thread, so the
     * toast is posted through this handler.
     */
    private Handler handler = new Handler();

    public SyncService() {
        super("SyncService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Stays "unknow" when the intent, its extras or the source key is missing or empty.
        String source = "unknow";
        if(intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String temp = bundle.getString("source");
                if (!TextUtils.isEmpty(temp)) {
                    source = temp;
                }
            }
        }
        // Statistics are initialized before any statistics call below.
        Stats.init(this);

        final String finalSource = source;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (DictSetting.debugMode) {
                    Toast.makeText(SyncService.this, " 词典收到唤醒，唤醒来自：" + finalSource, Toast.LENGTH_SHORT).show();
                }
            }
        });

        try {
            // The label comes from the same device check that PushManager uses to pick its
            // backend.
            String pushFrom = PushUtil.isMIUI() ? PushMessageFactory.PushMessage.FROM_XIAOMI : PushMessageFactory.PushMessage.FROM_NETEASE;
            if (!isPushRunning()) {
                // For example, source "alarm" gives origin SyncAppService_alarm, unless the origin
                // is already "user".
                PushManager.init("SyncAppService_" + source);
                PushManager.getInstance().alarmAwake();
                Stats.doPushStatistics(this, "wakeup_by_" + source, "wake_" + source, null, pushFrom);
                Log.d(TAG, "wakeup_by_" + source);
            } else {
                Stats.doPushStatistics(this, "wakeup_ignore_" + source, "wake_" + source, null, pushFrom);
                Log.d(TAG, "wakeup_ignore_" + source);
            }
        } catch(Throwable e) {
            // Throwable is caught, so an error here is recorded and the wakeup_log statistic after
            // the try still runs.
            Stats.doOtherStatistics("wakeup_error", "wake_" + source, null , e.toString());
        }

        // 统计wakeup被启动次数
        Stats.doOtherStatistics("wakeup_log", "wake_" + source,  source, null);
    }

    /**
     * 检查推送服务是否在线
     */
    public static boolean isPushRunning() {
        // Stays false when the check throws.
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
            Log.e("YDWakeUpService", "isPushRunning", tr);
        }

        return isPushServiceRunning;
    }

    private static boolean isServiceRun(Context context, String serviceName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            // At most 100 running services are inspected. Class names are compared by prefix, so
            // any service whose class name starts with the given name counts. An exception is
            // logged and treated as not running.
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
            Log.e("YDWakeUpService", "isServiceRun", e);
        }
        return false;
    }
}
