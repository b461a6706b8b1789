package com.youdao.dict.activity;

import android.app.Activity;

import com.youdao.common.log.YLog;
import com.youdao.dict.statistics.Stats;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's open activities in the order they came to the front. The last one is the
 * current activity; the callers use it to show dialogs and to start screens for a result.
 */
public class DictActivityManager {
    public static final String TAG = "DictActivityManager";

    private static DictActivityManager sInstance;

    private final List<Activity> mActivities = new ArrayList<Activity>();

    public static synchronized DictActivityManager getInstance() {
        if (sInstance == null) {
            sInstance = new DictActivityManager();
        }
        return sInstance;
    }

    public synchronized void pushActivity(Activity activity) {
        mActivities.remove(activity);
        mActivities.add(activity);
    }

    public synchronized void popActivity(Activity activity) {
        mActivities.remove(activity);
    }

    public void onCreate(Activity activity) {
        pushActivity(activity);
    }

    public void onResume(Activity activity) {
        pushActivity(activity);
    }

    public void onDestroy(Activity activity) {
        popActivity(activity);
    }

    public synchronized Activity getCurrentActivity() {
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            Activity activity = mActivities.get(i);
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    /** Finishes every open activity; on exit the list is emptied as well. */
    public synchronized void finishAllAvaliableActivity(boolean exit) {
        for (Activity activity : new ArrayList<Activity>(mActivities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        if (exit) {
            mActivities.clear();
        }
    }

    /** The application reports each stop of one of its activities here. */
    public void onStopCalledFromApp(Activity activity) {
        YLog.d(TAG, "stopped: " + activity.getClass().getSimpleName());
    }

    /** The quick lookup detail page ends with its stop when it is the last activity of the app. */
    public synchronized void onStopWithAppExitCheckForQuickDict(Activity activity) {
        if (mActivities.size() == 1 && mActivities.get(0) == activity) {
            activity.finish();
        }
    }

    public void LogAppExit() {
        Stats.doEventStatistics("launch", "exit_app", null);
    }
}
