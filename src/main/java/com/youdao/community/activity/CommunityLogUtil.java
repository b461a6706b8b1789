/*
 * Static helpers for community statistics: they map page URLs to log names, classify a post by its
 * parts, and trim a URL to its last segment. Usage time is tracked through shared static
 * timestamps. startUse records the start, endUse adds the elapsed milliseconds to the
 * "community_interval" preference, and upUseCommunityTime reports that total as a timing statistic
 * and resets it to zero.
 */
package com.youdao.community.activity;

import android.text.TextUtils;

import com.youdao.community.tools.Stats;
import com.youdao.dict.common.utils.PreferenceUtil;

import java.io.File;
import java.util.HashMap;

public class CommunityLogUtil {
    /**
     * Each key is a page file name matched as a substring of a URL, and its value is the name used
     * in the logs.
     */
    static HashMap<String, String> sRuleLogMap = new HashMap<>();
    static long startTime = 0;
    static long endTime = 0;

    static {
        sRuleLogMap.put("activities.html", "activities");
        sRuleLogMap.put("channel_detail.html", "channel_detail");
        sRuleLogMap.put("post_detail.html", "post_detail");
        sRuleLogMap.put("msg_center.html", "msg_center");
        sRuleLogMap.put("my_posts.html", "my_posts");
        sRuleLogMap.put("my_replies.html", "my_replies");
        sRuleLogMap.put("ta_uc.html", "ta_uc");
    }

    public static String getLogStringByUrl(String url) {
        String result = null;
        if (!TextUtils.isEmpty(url)) {
            for (String key : sRuleLogMap.keySet()) {
                if (url.contains(key)) {
                    result = sRuleLogMap.get(key);
                    break;
                }
            }
        }
        return result;
    }

    public static String getPostStyle(File img, File voice, String text) {
        String result = null;
        // bit flags: 1 = image, 2 = audio, 4 = text
        int temp = (img == null ? 0 : 1) | (voice == null ? 0 : 2) | (TextUtils.isEmpty(text) ? 0 : 4);
        switch (temp) {
            case 0:
                result = "nothing_content";
                break;
            case 1:
                result = "only_image";
                break;
            case 2:
                result = "only_audio";
                break;
            case 3:
                result = "image_and_audio";
                break;
            case 4:
                result = "only_text";
                break;
            case 5:
                result = "image_and_text";
                break;
            case 6:
                result = "audio_and_text";
                break;
            case 7:
                result = "audio_and_image_and_text";
                break;
            default:
        }
        return result;
    }

    public static void upUseCommunityTime() {
        long time = PreferenceUtil.getLong("community_interval", 0);
        // Only a non-zero total is reported, and it is reset right after so the same time is not
        // reported twice.
        if (0 != time) {
            Stats.doTimingStatistics("community_interval", time);
            PreferenceUtil.putLong("community_interval", 0);
        }
    }

    public static void startUse() {
        startTime = System.currentTimeMillis();
    }

    /**
     * Relies on startUse having set startTime. For example, starting at 1000 and ending at 6000
     * adds 5000 ms to the stored total, which builds up across sessions until upUseCommunityTime
     * reports it.
     */
    public static void endUse() {
        endTime = System.currentTimeMillis();
        long time = endTime - startTime;
        long count = PreferenceUtil.getLong("community_interval", 0);
        count += time;
        PreferenceUtil.putLong("community_interval", count);
    }

    public static String getContentUrl(String last) {
        // Keeps everything from the last '/' on, slash included: "a/b/c.mp3" gives "/c.mp3".
        // Without a slash, lastIndexOf returns -1, Math.max lifts it to 0 and the whole string
        // comes back. Null gives "".
        return last == null ? "" : last.substring(Math.max(0, last.lastIndexOf("/")));
    }
}
