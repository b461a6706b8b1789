/*
 * Measures how long an activity or fragment stays in the foreground and hands the duration to
 * Stats. Each onResume stores the current time in one static map keyed by the object's identity
 * hash code. The matching onPause removes that entry, computes the elapsed milliseconds and, if
 * the visit lasted at least LESS_TIME_LIMIT, picks an event name and fields from the object's type
 * and the optional JSON. Calls must pair per object: an onPause with no earlier onResume, or a
 * second onPause, finds no entry and records nothing.
 */
package com.youdao.dict.statistics;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.youdao.common.log.YLog;
import com.youdao.dict.activity.DailyImageInfoActivity;
import com.youdao.dict.column.ColumnFragment;
import com.youdao.dict.fragment.DailySentFragment;
import com.youdao.dict.fragment.DailyWebFragment;
import com.youdao.dict.fragment.FlowHomeFragment;
import com.youdao.dict.fragment.FlowSubDailyFragment;
import com.youdao.dict.fragment.PageFragment;
import com.youdao.dict.fragment.VideoRecommendFragment;
import com.youdao.mdict.infoline.activity.FunnyPictureActivity;
import com.youdao.mdict.infoline.activity.FunnyPictureCommentActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DictAnalytics {
	
	/**
	 * Start times in epoch milliseconds, shared by activities and fragments; an entry lives from
	 * onResume to the next onPause of the same object, and a second onResume before that
	 * overwrites it.
	 */
	private static Map<Integer, Long> sFragmentResumeTimes = new HashMap<Integer, Long>();
	
	private static final String TAG = "DictAnalytics";
	/**
	 * Shortest duration in milliseconds that is reported: a 999 ms visit is dropped, a 1000 ms one
	 * goes on.
	 */
	private static final long LESS_TIME_LIMIT = 1000;


	public static void onResume(Activity activity) {
		sFragmentResumeTimes.put(getKey(activity), System.currentTimeMillis());
	}

	public static void onPause(Activity activity, JSONObject jsonObject) {
		long endTime = System.currentTimeMillis();
		int key = getKey(activity);
		// Removing rather than reading clears the entry even when nothing is reported, so a short
		// or unreported visit never carries into a later pause.
		Long startTime = sFragmentResumeTimes.remove(key);
		if (startTime != null) {
			long time = endTime - startTime;
			if (time >= LESS_TIME_LIMIT) {
				String query = null;
				String style = null;
				String des = null;
				String infoId = null;
				String version = null;
				if (jsonObject != null) {
					query = jsonObject.optString("query");
					style = jsonObject.optString("style");
					des = jsonObject.optString("des");
					infoId = jsonObject.optString("infoId");
					version = jsonObject.optString("version");
				}

				// Only these three activity types, and only with a JSON payload, produce an event;
				// every other activity has its time measured and dropped.
				if (jsonObject != null && (activity instanceof DailyImageInfoActivity || activity instanceof FunnyPictureActivity ||
						activity instanceof FunnyPictureCommentActivity)) {
					String keywords = jsonObject.optString("keywords");
					String media = jsonObject.optString("media");
					long channel = jsonObject.optLong("channel");

					Stats.doTimingStatistics("sw_article_duration", time, query, style, des, infoId, version, media, keywords, channel);
				}
			}
		}
	}
    

    /**
     * Identity hash code ignores any overridden hashCode on the object; the fragment overloads
     * compute the same key inline.
     */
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
	 * The JSON is not used at resume; only the start time is stored.
	 */
	public static void onResume(Fragment fragment, JSONObject jsonObject) {
		int key = System.identityHashCode(fragment);
		sFragmentResumeTimes.put(key, System.currentTimeMillis());
	}

	public static void onPause(Fragment fragment, JSONObject jsonObject) {
		long endTime = System.currentTimeMillis();
		int key = System.identityHashCode(fragment);
		// The value is read, then removed, so each resume is reported at most once.
		if (sFragmentResumeTimes.get(key) != null) {
			long startTime = sFragmentResumeTimes.get(key);
			sFragmentResumeTimes.remove(key);
			long time = endTime - startTime;
			if(time >= LESS_TIME_LIMIT) {

				// Without a payload, the home flow fragment reports under a fixed event name and
				// any other fragment under its simple class name.
				if (jsonObject == null) {
					// 首页
					if(fragment instanceof FlowHomeFragment) {
						Stats.doTimingStatistics("index_duration", time);
						// Whole seconds by integer division, so 2500 ms logs as 2.
						YLog.d(TAG, "residence " + time / 1000 + "'s for index");
					} else {
						Stats.doTimingStatistics(fragment.getClass().getSimpleName(), time);
					}

				} else {
					String query = jsonObject.optString("query");
					String style = jsonObject.optString("style");
					String des = jsonObject.optString("des");
					String infoId = jsonObject.optString("infoId");
					String version = jsonObject.optString("version");

					YLog.d(TAG, "residence " + time / 1000 + "'s for title = " + jsonObject.optString("title"));

					// Checks run in this order, so a fragment matching several types takes the
					// first branch; each branch chooses the event name and which JSON fields go
					// along.
					if (fragment instanceof FlowSubDailyFragment) {
						long id = jsonObject.optInt("id");
						String rk = jsonObject.optString("rk");
						Stats.doRkTimingStatistics("sw_rk_duration", time, query, style, des,
								infoId, version, rk, id);
					} else if (fragment instanceof FlowHomeFragment) {
						Stats.doTimingStatistics("index_duration", time, query, style, des,
								infoId, version);
					} else if (fragment instanceof PageFragment || fragment instanceof DailyWebFragment ||
							fragment instanceof DailySentFragment || fragment instanceof VideoRecommendFragment) {
						String keywords = jsonObject.optString("keywords");
						String media = jsonObject.optString("media");
						long channel = jsonObject.optLong("channel");

						Stats.doTimingStatistics("sw_article_duration", time, query, style, des, infoId, version, media, keywords, channel);
					} else if (fragment instanceof ColumnFragment) {
						String subscribe = null;
						// subscribe is sent as the text "true" or "false" only when the key
						// exists; a missing key gives null, keeping "not set" apart from false.
						if (jsonObject.has("subscribe")) {
							subscribe = "" + jsonObject.optBoolean("subscribe");
						}
						Stats.doColumnTimingStatistics("sw_rk_duration", time, style, des, jsonObject.optString("userId"),
								jsonObject.optString("author"), subscribe);

					} else {
						Stats.doTimingStatistics(fragment.getClass().getSimpleName(), time, query, style, des, infoId, version);
					}
				}
			}
		}
	}
}
