/*
 * Uses each sync request as a wake-up signal rather than moving account data. It logs the current
 * process name and thread, clears a start-time measurement, records an "account_wakeup" statistic,
 * then initialises push and triggers its alarm wake-up. Last, it starts or stops the clipboard
 * watcher to match a stored preference. None of the callback's arguments are read, and nothing is
 * written to the SyncResult.
 */
package com.youdao.accounts;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.youdao.common.DictTimeUtil;
import com.youdao.common.log.YLog;
import com.youdao.dict.backend.ClipboardWatcher;
import com.youdao.dict.common.utils.PackageUtil;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.statistics.Stats;
import com.youdao.mdict.push.PushManager;

class SyncAdapter extends AbstractThreadedSyncAdapter {
    public static final String TAG = "SyncAdapter";


    public SyncAdapter(final Context context, final boolean autoInitialize) {
        super(context, autoInitialize);
    }

    public SyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
    }

    @Override
    public void onPerformSync(final Account account,
                              final Bundle extras,
                              final String authority,
                              final ContentProviderClient provider,
                              final SyncResult syncResult) {
        YLog.i(TAG, "Beginning network synchronization");
        // The process name is looked up from the current PID only so it can be logged with the
        // thread name.
        String processName = PackageUtil.getProcessNameByPID(getContext(), android.os.Process.myPid());
        YLog.i(TAG, "processName = " + processName + ",   thread = " + Thread.currentThread().getName());
        DictTimeUtil.clearStartTimeCalculate();
        Stats.doOtherStatistics("account_wakeup", null);
        wakeupNetEasePushService();
        wakeClipService();
    }

    /**
     * Stats gets the application context rather than the adapter's context, then push is
     * initialised with the "SyncAdapterService" label before its instance is asked for the alarm
     * wake-up; this runs again on every sync.
     */
    private void wakeupNetEasePushService(){
        Stats.init(getContext().getApplicationContext());
        PushManager.init("SyncAdapterService");
        PushManager.getInstance().alarmAwake();
    }

    private void wakeClipService() {
        // The preference defaults to true, so the watcher is started whenever "clipboard_watcher"
        // has never been written, and stopped only after it is set to false.
        Boolean newValue = PreferenceUtil.getBoolean("clipboard_watcher", true);
        if (newValue) {
            ClipboardWatcher.startWatch(getContext());
        } else {
            ClipboardWatcher.stopWatch(getContext());
        }
    }
}
