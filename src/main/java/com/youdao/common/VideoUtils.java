/*
 * Keeps process-wide video playback state in static fields and forwards video view statistics.
 * Callers record URLs allowed to play, item ids barred from autoplay, the current full-screen
 * status and one pending timestamp per URL, then query them later through the matching is, get and
 * pop methods. logVideoPV sends three statistics events built from one InfolineElement.
 */
package com.youdao.common;

import com.youdao.dict.statistics.Stats;
import com.youdao.mdict.infoline.InfolineUtil;
import com.youdao.mdict.models.InfolineElement;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class VideoUtils {

    /**
     * 视频播放未播放
     */
    public final static int STATUS_PAUSE = 0;
    /**
     * 视频播放已完成
     */
    public final static int STATUS_COMPLETE = 1;
    /**
     * 视频正在播放
     */
    public final static int STATUS_PLAYING = 2;


    /**
     * Starts at 0, which equals STATUS_PAUSE, until setFullScreenStatus is called.
     */
    private static int fullScreenStatus;
    /**
     * 运营坑位列表白名单
     */
    private static List<Integer> whiteListUrl = new LinkedList<>();
    /**
     * Both lists grow without limit and may hold repeats; lookups are linear contains scans.
     */
    private static List<Long> autoPlayBlackList = new LinkedList<>();

    private static Map<String, Long> pitpatTemp = new HashMap<>();

    public static void setAllowPlay(String videoUrl) {
        // Stores only the URL hash code, so any URL with an equal hashCode also passes
        // isAllowPlay; entries are never removed.
        whiteListUrl.add(videoUrl.hashCode());
    }

    public static boolean isAllowPlay(String videoUrl) {
        return whiteListUrl.contains(videoUrl.hashCode());
    }


    public static void setAutoPlayBlackList(long infoid) {
        autoPlayBlackList.add(infoid);
    }

    public static boolean isAllowAutoPlay(long infoid) {
        return !autoPlayBlackList.contains(infoid);
    }


    public static void setFullScreenStatus(int status) {
        fullScreenStatus = status;
    }

    public static int getFullScreenStatus() {
        return fullScreenStatus;
    }

    public static void logVideoPV(String pos, InfolineElement mVideoInfo, String video_type, String type, String from) {
        if (mVideoInfo != null) {
            // The keyword string is computed once and shared by all three events; a null element
            // sends nothing.
            String keywords = mVideoInfo.getKeywordsStatsString();
            Stats.doVideoStatistics("index_detail", pos,
                    type, String.valueOf(mVideoInfo.id), mVideoInfo.style, mVideoInfo.videourl,
                    mVideoInfo.url, video_type,
                    mVideoInfo.media, keywords, mVideoInfo.channelId, from,
                    InfolineUtil.getPaidStatsString(mVideoInfo));
            Stats.doVideoOnlineStatistics("online_index_detail", pos, String.valueOf(mVideoInfo.id),
                    mVideoInfo.style, mVideoInfo.videourl, mVideoInfo.url, video_type, type,
                    mVideoInfo.media, keywords, mVideoInfo.channelId,
                    from, InfolineUtil.getPaidStatsString(mVideoInfo));
            Stats.doSwPageViewStatistics(mVideoInfo.url, mVideoInfo.style,
                    String.valueOf(mVideoInfo.id), mVideoInfo.media, keywords, mVideoInfo.channelId);
        }
    }


    public interface VideoStaticType {
        String VIDEO_INDEX = "video_index";
        String VIDEO_NEXT = "video_next";
        String VIDEO_LIST = "video_list";
        String VIDEO_AUTO_NEXT = "video_auto_next";
        String VIDEO_RECOMMEND = "video_recommend";

    }

    public static void stashPitpatTemp(String url, long pitpatTime) {
        // Clearing first keeps at most one pending entry, so stashing a new URL discards any
        // earlier one.
        pitpatTemp.clear();
        pitpatTemp.put(url, pitpatTime);
    }

    /**
     * Returns the stored time once and removes it; an unknown URL, or a second pop, returns 0 and
     * leaves any other stashed entry in place.
     */
    public static long popPitpatTemp(String url) {
        Long time = pitpatTemp.get(url);
        if (time != null) {
            pitpatTemp.remove(url);
            return time;
        } else {
            return 0;
        }
    }
}
