/*
 * Measures how many milliseconds a video item spends playing and buffering, using timestamps set
 * by player callbacks, and reports the totals to Stats. Unreported instances can be stashed in a
 * static synchronized list, saved as JSON in preferences under "video_play_time_temp". The first
 * access to that list reads any saved JSON, reports those entries with action "other" on a
 * background thread, and clears the preference. setData restores totals from a stashed entry with
 * the same video URL. doDurationStats reports the totals, zeroes them and removes this exact
 * instance from the stash.
 */
package com.youdao.mdict.tools;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.common.utils.SingleExecutor;
import com.youdao.dict.statistics.Stats;
import com.youdao.mdict.models.InfolineElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计视频播放时间
 */
public class VideoPlayTimeUtil implements Serializable {

    /**
     * Stashing, reporting and equals all depend on this being non-null. equals compares its
     * videourl.
     */
    private InfolineElement mData;
    private String mVideoType;
    private long mPlayDuration;
    private long mBufferingDuration;

    /**
     * A start time of 0 means no play span is being timed. The same holds for buffering.
     */
    private long mStartPlayTime;
    private long mStartBufferingTime;

    private boolean mStashed;

    private static final SingleExecutor executor = new SingleExecutor("video time saving task");
    private static Gson sGson = new Gson();

    /**
     * Totals are zeroed before the stash lookup, so a stashed entry with the same video URL
     * replaces them rather than adding to them.
     */
    public void setData(InfolineElement data, String video_type) {
        mData = data;
        mVideoType = video_type;
        clean();
        stashPop();
    }

    private void stashPop() {
        // The URL lookup goes through equals, so any stashed instance for the same videourl
        // matches, not only this object.
        VideoPlayTimeUtil util = stashPop(this, true);
        if (util != null) {
            mPlayDuration = util.mPlayDuration;
            mBufferingDuration = util.mBufferingDuration;
        }
    }

    /**
     * Volatile so the double-checked lazy creation in getStashList publishes the list safely
     * across threads.
     */
    private static volatile List<VideoPlayTimeUtil> sStashList;

    private static VideoPlayTimeUtil stashPop(VideoPlayTimeUtil self, boolean isByUrl) {
        List<VideoPlayTimeUtil> list = getStashList();
        if (list.size() > 0) {
            try {
                int index = -1;
                // Scans from the end so the most recently stashed match is removed.
                for (int i = list.size() - 1; i >= 0; i--) {
                    VideoPlayTimeUtil util = list.get(i);
                    if (isByUrl) {
                        if (self.equals(util)) {
                            index = i;
                            break;
                        }
                    } else {
                        if (self == util) {
                            index = i;
                            break;
                        }
                    }
                }
                if (index != -1) {
                    return list.remove(index);
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 清空上次统计的时间，方便重用
     */
    public void clean() {
        mPlayDuration = 0;
        mBufferingDuration = 0;
    }

    private void cleanAll() {
        clean();
        mData = null;
        mStartPlayTime = 0;
        mStartBufferingTime = 0;
    }

    public void stash(String action) {
        stash(this, action);
    }


    /**
     * call this after video start playing.
     */
    public void onPrepared() {
        // sumPlayTime closes any open span, and its returned time becomes the new start. For
        // example, a start of 1000 and a call at 4000 adds 3000 and restarts at 4000.
        mStartPlayTime = sumPlayTime();
    }

    /**
     * Adds elapsed time only when a span is open and the clock has advanced. If now equals the
     * start, the start is kept for a later call.
     */
    private long sumPlayTime() {
        long now = System.currentTimeMillis();
        if (mStartPlayTime > 0) {
            if (now - mStartPlayTime > 0) {
                mPlayDuration += now - mStartPlayTime;
                mStartPlayTime = 0;
            }
        }
        return now;
    }

    /**
     * call this after video buffering start.
     */
    public void onBufferingStart() {
        mStartBufferingTime = System.currentTimeMillis();
    }

    /**
     * call this after video buffering finish.
     */
    public void onBufferingEnd() {
        long now = System.currentTimeMillis();
        // Same rule as play time: an unopened span or zero elapsed time adds nothing.
        if (mStartBufferingTime > 0) {
            if (now - mStartBufferingTime > 0) {
                // Each buffering span is added to the running total.
                mBufferingDuration += now - mStartBufferingTime;
                mStartBufferingTime = 0;
            }
        }
    }

    /**
     * call this after video pause
     */
    public void onPause() {
        // Closes the play span and zeroes the start, so a second pause adds nothing.
        sumPlayTime();
    }

    public long getPlayDuration() {
        return mPlayDuration;
    }

    public long getBufferingDuration() {
        return mBufferingDuration;
    }

    private static List<VideoPlayTimeUtil> getStashList() {
        if (sStashList == null) {
            synchronized (VideoPlayTimeUtil.class) {
                if (sStashList == null) {
                    sStashList = Collections.synchronizedList(new ArrayList<VideoPlayTimeUtil>());
                    final String lastStashedStr  = PreferenceUtil.getString("video_play_time_temp", null);
                    if (!TextUtils.isEmpty(lastStashedStr)) {
                        // Parsing and reporting run on a new thread. The preference is cleared
                        // right away on the calling thread, so saved entries are read at most once
                        // even if parsing fails.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    List<VideoPlayTimeUtil> lastStashedUtils = sGson.fromJson(lastStashedStr, new TypeToken<List<VideoPlayTimeUtil>>() {
                                    }.getType());
                                    if (lastStashedUtils != null) {
                                        for (VideoPlayTimeUtil item : lastStashedUtils) {
                                            //log last stashed
                                            item.doDurationStats("other");
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                        PreferenceUtil.putString("video_play_time_temp", null);
                    }
                }
            }
        }
        return sStashList;
    }

    private static void save() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Serializes a copy, so Gson does not iterate the shared list while other threads
                // change it.
                List<VideoPlayTimeUtil> list = new ArrayList<VideoPlayTimeUtil>(getStashList());
                PreferenceUtil.putString("video_play_time_temp", sGson.toJson(list));
            }
        });
    }

    public static void stash(VideoPlayTimeUtil self, String action) {
        // Only instances with data and some recorded time are stashed. The same instance can be
        // added more than once.
        if (self.mData != null  && (self.getPlayDuration() > 0 || self.getBufferingDuration() > 0)) {
            List<VideoPlayTimeUtil> list = getStashList();
            list.add(self);
            save();
            self.mStashed = true;
        }
    }

    public void doDurationStats(String action) {
        doDurationStats(this, action, mVideoType);
    }

    @Override
    public String toString() {
        // Without mData the result is an empty JSON object.
        JSONObject json = new JSONObject();
        try {
            if (mData != null) {
                json.put("play_duration", mPlayDuration);
                json.put("buffering_duration", mBufferingDuration);
                json.put("data", mData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public boolean isStashed() {
        return mStashed;
    }

    /**
     * 统计视频播放时间
     *
     * @param self
     */
    public static void doDurationStats(VideoPlayTimeUtil self, String action, String video_type) {
        // Totals are cleared even when both are zero. The finally block removes this instance from
        // the stash by identity, even if Stats throws.
        if (self.mData != null) {
            try {
                if (self.getPlayDuration() > 0 || self.getBufferingDuration() > 0) {
                    Stats.doVideoOtherStatistics("sw_video_duration", action,
                            String.valueOf(self.mData.id), self.mData.style,
                            self.mData.videourl, self.mData.url, self.getPlayDuration(), self.getBufferingDuration(), video_type);
                }
                self.clean();
            } finally {
                stashPop(self, false);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof VideoPlayTimeUtil) {
            // Two instances are equal when both have data with the same videourl. Instances
            // without data equal only themselves.
            return ((VideoPlayTimeUtil) o).mData != null && mData != null &&
                    TextUtils.equals(((VideoPlayTimeUtil) o).mData.videourl, mData.videourl);
        }
        return false;
    }


}
