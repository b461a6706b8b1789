/*
 * Polls DictLoadDexManager.isLaunchStared() from a LoadDexTask while a progress bar is shown, then
 * ends the process. If the flag turns true within MAX_TIME, the activity just finishes and exits.
 * If it does not, the activity first launches DictSplashActivity and then exits the same way, so
 * onCreate starting the task is the entry and finishLoadDex is the exit on both paths.
 */
package com.youdao.dict.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.youdao.common.log.YLog;
import com.youdao.dict.DictLoadDexManager;
import com.youdao.dict.R;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.widget.NumberProgressBar.NumberProgressBar;

public class LoadDexActivity extends Activity {

    /**
     * Poll deadline in milliseconds; with a 100 ms sleep between checks, the loop tests the flag
     * about 45 times before giving up.
     */
    private static final long MAX_TIME = 4500; // 4.5s

    private NumberProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        YLog.e("loadDex", "oncreate");

        setContentView(R.layout.activity_launcher);

        mProgressBar = (NumberProgressBar)findViewById(R.id.launcher_bar);
        findViewById(R.id.launcher_progress_container).setVisibility(View.VISIBLE);
        // Starts the bar at 10 so the screen shows some progress while waiting; nothing in this
        // class moves it further.
        mProgressBar.setProgress(10);

        new LoadDexTask().execute();
    }

    public void finishLoadDex(){
        YLog.e("loadDex", "finishDex");
        finish();
        overridePendingTransition(-1,-1);
        // Ends the whole process right after finishing, not only this activity.
        System.exit(0);
    }

    public class LoadDexTask extends UserTask<Void, Void, Boolean>{
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        public Boolean doInBackground(Void... params) {
            YLog.e("loadDex", "loading dex task:" + DictLoadDexManager.isLaunchStared());
            long time = System.currentTimeMillis();
            while(!DictLoadDexManager.isLaunchStared()){
                if (System.currentTimeMillis() - time > MAX_TIME)
                    return false;
                // An interrupted sleep is only logged, and the loop goes on checking both the flag
                // and the deadline.
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return true;
        }
        @Override
        public void onPostExecute(Boolean done) {
            super.onPostExecute(done);
            if (done)
                finishLoadDex();
            else {
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.addCategory("android.intent.category.LAUNCHER");
                ComponentName cn = new ComponentName("com.youdao.dict", DictSplashActivity.class.getName());
                intent.setComponent(cn);
                startActivity(intent);
                finishLoadDex();
            }
        }
    }
}
