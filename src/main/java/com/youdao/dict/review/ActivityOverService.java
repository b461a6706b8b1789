/*
 * Collapses the status bar as soon as it is created, then on each start opens
 * DictPreferenceActivity in a new task with source "quick" and stops itself at once, so nothing
 * stays running.
 */
package com.youdao.dict.review;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.youdao.dict.activity.DictPreferenceActivity;
import com.youdao.dict.common.utils.Util;

public class ActivityOverService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        Util.collapseStatusBar(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent i = new Intent(this, DictPreferenceActivity.class);
        // A Service context has no activity task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("source", "quick");
        startActivity(i);
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
