/*
 * Shows a launch screen with a progress bar while a launch service runs, then moves on to the next
 * screen. onCreate records start-up timing, hides the progress container, registers a receiver for
 * three local broadcast actions and starts the service. "start_progress" reveals the bar at 20,
 * "dump_progress" advances it by 20 while staying below 100, and "close_progress" animates it to
 * 100 and dispatches onward once. Progress updates travel through ProgressHandler as message codes
 * equal to the target percentage.
 */
package com.youdao.dict.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.youdao.common.DictTimeUtil;
import com.youdao.common.log.YLog;
import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.common.EntranceDispatch;
import com.youdao.dict.services.LaunchService;
import com.youdao.dict.widget.NumberProgressBar.NumberProgressBar;

import java.lang.ref.WeakReference;

public class LaunchActivity extends Activity {
    private ProgressHandler mHandler;
    private NumberProgressBar mProgressBar;
    private View mProgressContainer;
    private LaunchReceiver mReceiver;
    /**
     * Set on the first close_progress, so a repeated broadcast cannot start the next screen or
     * call finish a second time.
     */
    boolean hasJump = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this activity is not the root of its task it finishes at once and skips all setup
        // below, including the receiver and the service.
        if(!isTaskRoot()) {
            finish();
        } else{
            long time = DictTimeUtil.getTimeCalculate("cold_start");
            // A non-positive cold-start measurement is stored as 0.
            if(time <=0)time = 0;
            DictTimeUtil.coldStartTime = time;
            DictTimeUtil.beginTimeCalculate("hot_start");
            YLog.e("loadDex", "startLaunch");
            setContentView(R.layout.activity_launcher);
            mProgressBar = (NumberProgressBar) findViewById(R.id.launcher_bar);
            mProgressBar.setProgress(20);
            mProgressContainer = findViewById(R.id.launcher_progress_container);
            // The bar stays hidden until a start_progress broadcast calls checkContainer.
            mProgressContainer.setVisibility(View.GONE);
            mHandler = new ProgressHandler(LaunchActivity.this);
            registerBroadcastManager();
            LaunchService.startLaunchService(LaunchActivity.this);
        }
    }
    public void registerBroadcastManager() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("start_progress");
        filter.addAction("dump_progress");
        filter.addAction("close_progress");
        mReceiver = new LaunchReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }
    private void checkContainer() {
        if(mProgressContainer.getVisibility() != View.VISIBLE) {
            mProgressContainer.setVisibility(View.VISIBLE);
        }
    }
    private void stopProgress() {
        // Reposts itself every 50 ms, adding 20 each step until it reaches 100; starting from 40
        // it goes to 60, then 80, then 100 after about 150 ms.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int newPro = mProgressBar.getProgress() + 20;
                if(newPro < 100) {
                    mProgressBar.setProgress(newPro);
                    stopProgress();
                }else{
                    // Clamps to exactly 100 instead of overshooting, so 90 + 20 = 110 is set as
                    // 100.
                    mProgressBar.setProgress(100);
                }
            }
        }, 50);
    }

    private  void onInitFinish(){
            if (DictApplication.time !=-1){
                YLog.d("loadDex","showAcitivityTime:"+ (System.currentTimeMillis()-DictApplication.time));
            }
        // onInitFinish is reached only from close_progress, and it runs right after stopProgress
        // has only queued its first step.
        if (!hasJump){
            hasJump = true;
            EntranceDispatch.startActivity(this);
            finish();
        }

    }
    private class LaunchReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if("start_progress".equals(intent.getAction())) {
                checkContainer();
                // The message code itself is the progress value that ProgressHandler applies.
                mHandler.sendEmptyMessage(20);
            } else if("dump_progress".equals(intent.getAction())){
                // From 60 this sends 80; from 80 the sum 100 is not below 100, so nothing is sent
                // and the bar only reaches 100 through close_progress.
                if(mProgressBar.getProgress()+20 < 100)
                    mHandler.sendEmptyMessage(mProgressBar.getProgress()+20);
            } else if("close_progress".equals(intent.getAction())) {
                stopProgress();
                onInitFinish();
            }
        }
    }

    /**
     * Static and holding the activity only weakly, so queued messages do not keep a finished
     * activity reachable; updates are dropped once it is collected.
     */
    private static class ProgressHandler extends Handler {
        private WeakReference<LaunchActivity> mReference;

        public ProgressHandler(LaunchActivity activity) {
            mReference = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            int num = msg.what;
            LaunchActivity activity = mReference == null ? null : mReference.get();
            // Codes outside 0..100 are ignored.
            if(activity != null && num <= 100 && num >= 0)
                activity.mProgressBar.setProgress(num);
        }
    }
}
