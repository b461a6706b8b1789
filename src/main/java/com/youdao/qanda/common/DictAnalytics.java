/*
 * Times how long an Activity or Fragment stays resumed and logs stays of at least one second.
 * onResume stores the current time in a static map keyed by the object's identity hash. The
 * matching onPause removes that entry and sends the elapsed time through sendLog to Qanda's shared
 * instance. A pause with no recorded resume logs nothing.
 */
package com.youdao.qanda.common;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.youdao.qanda.Qanda;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这里记录各个页面的计算数据，统一做log
 */
public class DictAnalytics {
    private static final String TAG = "DictAnalytics";

    private static Map<Integer, Long> sFragmentResumeTimes = new HashMap<>();
    //对于某些交互时间特别短的话题ID，我们不应该统计
    private static final long LESS_TIME_LIMIT = 1000L;

    public static void onResume(Activity activity) {
        sFragmentResumeTimes.put(getKey(activity), System.currentTimeMillis());
    }

    public static void onPause(Activity activity, JSONObject jsonObject) {
        long pauseTime = System.currentTimeMillis();
        int key = getKey(activity);
        // Removing the entry means a second pause without a new resume finds null and logs
        // nothing.
        Long resumeTime = sFragmentResumeTimes.remove(key);
        if (resumeTime != null) {
            long useTime = pauseTime - resumeTime;

            if (useTime >= LESS_TIME_LIMIT) {
                sendLog(jsonObject, useTime);
            }
        }
    }

    private static int getKey(Object object) {
        return System.identityHashCode(object);
    }

    public static void onResume(Fragment fragment) {
        onResume(fragment, null);
    }

    public static void onPause(Fragment fragment) {
        onPause(fragment, null);
    }

    /**
     * The JSON argument is ignored here; extra fields only come from the one passed to onPause.
     */
    public static void onResume(Fragment fragment, JSONObject jsonObject) {
        int key = System.identityHashCode(fragment);
        sFragmentResumeTimes.put(key, System.currentTimeMillis());
    }

    public static void onPause(Fragment fragment, JSONObject jsonObject) {
        long pauseTime = System.currentTimeMillis();
        int key = System.identityHashCode(fragment);

        if (sFragmentResumeTimes.get(key) != null) {
            long resumeTime = sFragmentResumeTimes.get(key);
            sFragmentResumeTimes.remove(key);
            long useTime = pauseTime - resumeTime;

            if (useTime >= LESS_TIME_LIMIT) {
                sendLog(jsonObject, useTime);
            }
        }
    }

    /**
     * Extras are read with getString, so each one is logged as a string. A key whose read throws
     * is skipped. A non-empty extra named other or duration replaces the fixed value put first.
     */
    private static void sendLog(JSONObject jsonObject, long useTime) {
        LogBuilder builder = new LogBuilder();
        builder.put("other", "wenda").put("duration", useTime);
        if (jsonObject != null) {
            Iterator<String> keys = jsonObject.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                String value = null;

                try {
                    value = jsonObject.getString(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (value != null) {
                    builder.put(key, value);
                }
            }
        }
        Qanda.getInstance().sendLog(builder.build());
    }
}
