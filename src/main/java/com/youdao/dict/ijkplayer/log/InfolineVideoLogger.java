/*
 * Turns video widget callbacks for an InfolineMeta into Stats.doVideoStatistics events. Each event
 * carries the same InfolineElement fields together with an event name and a label such as finish,
 * fail, pause or close. onMoreClick also leaves playback: it logs, may save a snapshot, then calls
 * doEnterMore to open the element and stop the widget. onCompletion removes cached progress for
 * the video, and onClose passes the element id to VideoUtils.setAutoPlayBlackList.
 */
package com.youdao.dict.ijkplayer.log;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;

import com.youdao.common.VideoUtils;
import com.youdao.dict.ijkplayer.manager.InfolineVideoPlayerManager;
import com.youdao.dict.ijkplayer.media.IjkVideoWidget;
import com.youdao.dict.ijkplayer.meta.InfolineMeta;
import com.youdao.dict.statistics.Stats;
import com.youdao.mdict.infoline.InfolineUtil;
import com.youdao.mdict.models.InfolineElement;
import com.youdao.mdict.opener.InfolineOpener;
import com.youdao.mdict.tools.UrlUtils;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class InfolineVideoLogger implements VideoLogger<InfolineMeta> {

    @Override
    public void onMoreClick(InfolineMeta data, final IjkVideoWidget videoWidget) {
        // Only onPrepare and onPitpat30 check the element for null. This handler and the others
        // dereference it directly, so data must carry an element.
        final InfolineElement item = data.getInfolineElement();
        String keywords = item.getKeywordsStatsString();
        String videoType = videoWidget.getVideoType();

        // Leaving for the landing page ends the current play, so end_play with landingpage is
        // logged before the showmore_click event.
        Stats.doVideoStatistics("end_play",
                null,
                "landingpage",
                String.valueOf(item.id),
                item.style,
                item.videourl,
                item.url,
                videoType,
                item.media,
                keywords,
                item.channelId,
                "",
                InfolineUtil.getPaidStatsString(item));

        // The showmore_click label is rotation in the full-screen style and homepage in every
        // other style.
        if (videoWidget.getVideoStyle() == IjkVideoWidget.VideoStyle.FULL_SCREEN) {
            Stats.doVideoStatistics("showmore_click",
                    null,
                    "rotation",
                    String.valueOf(item.id),
                    item.style,
                    item.videourl,
                    item.url,
                    videoType,
                    item.media,
                    keywords,
                    item.channelId,
                    "",
                    InfolineUtil.getPaidStatsString(item));
        } else {
            Stats.doVideoStatistics("showmore_click",
                    null,
                    "homepage",
                    String.valueOf(item.id),
                    item.style,
                    item.videourl,
                    item.url,
                    videoType,
                    item.media,
                    keywords,
                    item.channelId,
                    "",
                    InfolineUtil.getPaidStatsString(item));
        }

        // Draggable non-ad videos save a snapshot first and detach the player before navigating.
        // All other videos navigate immediately.
        if (UrlUtils.isDraggableVideo(item) && !item.isAd()) {
            videoWidget.saveVideoSnapshot(new IjkVideoWidget.OnVideoSnapshotSavedListener() {
                @Override
                public void onFinished(@Nullable Bitmap bitmap) {
                    videoWidget.detachPlayer();
                    doEnterMore(item, videoWidget);
                }

                @Override
                public void onCanceled(Reason reason) {
                    // A cancel for any reason other than ALREADY_RUN still detaches the player and
                    // opens the element, so a failed snapshot does not block navigation.
                    // ALREADY_RUN does neither here.
                    if (reason != Reason.ALREADY_RUN) {
                        videoWidget.detachPlayer();
                        doEnterMore(item, videoWidget);
                    }
                }
            });
        } else {
            doEnterMore(item, videoWidget);
        }
    }

    @Override
    public void onFullscreenClick(InfolineMeta data, IjkVideoWidget videoWidget) {
        InfolineElement item = data.getInfolineElement();
        String keywords = item.getKeywordsStatsString();
        String videoType = videoWidget.getVideoType();
        // With orientation enabled, full_screen_click with index is logged only when
        // isFullscreen() is already true at callback time. Otherwise nothing is logged.
        if (videoWidget.isEnableOrientation()) {
            if (videoWidget.isFullscreen()) {
                Stats.doVideoStatistics("full_screen_click",
                        null,
                        "index",
                        String.valueOf(item.id),
                        item.style,
                        item.videourl,
                        item.url,
                        videoType,
                        item.media,
                        keywords,
                        item.channelId,
                        "",
                        InfolineUtil.getPaidStatsString(item));
            }
        } else {
            // With orientation disabled, the NORMAL style logs a full_screen_click. Any other
            // style treats the click as leaving full screen and logs end_play with other.
            if (videoWidget.getVideoStyle() == IjkVideoWidget.VideoStyle.NORMAL) {
                Stats.doVideoStatistics("full_screen_click",
                        null,
                        "index",
                        String.valueOf(item.id),
                        item.style,
                        item.videourl,
                        item.url,
                        videoType,
                        item.media,
                        keywords,
                        item.channelId,
                        "",
                        InfolineUtil.getPaidStatsString(item));
            } else {
                Stats.doVideoStatistics("end_play",
                        null,
                        "other",
                        String.valueOf(item.id),
                        item.style,
                        item.videourl,
                        item.url,
                        videoType,
                        item.media,
                        keywords,
                        item.channelId,
                        "",
                        InfolineUtil.getPaidStatsString(item));
            }
        }
    }

    @Override
    public void onPrepare(InfolineMeta data, IjkVideoWidget videoWidget) {
        InfolineElement item = data.getInfolineElement();
        if (item != null) {
            // A play start is logged only outside full screen and only for a user-started play.
            // Clearing mStartByUser means a later prepare of the same widget logs nothing until
            // the flag is set again.
            if (videoWidget.getVideoStyle() != IjkVideoWidget.VideoStyle.FULL_SCREEN) {
                if (videoWidget.mStartByUser) {
                    videoWidget.mStartByUser = false;

                    Stats.doVideoStatistics("sw_video_play_start",
                            null,
                            null,
                            String.valueOf(item.id),
                            item.style,
                            item.videourl,
                            item.url,
                            videoWidget.getVideoType(),
                            item.media,
                            item.getKeywordsStatsString(),
                            item.channelId,
                            "", InfolineUtil.getPaidStatsString(item));
                }
            }
        }
    }

    @Override
    public void onCompletion(InfolineMeta data, IjkVideoWidget videoWidget) {
        InfolineElement item = data.getInfolineElement();
        // Cached progress is removed by data.getId() before the finish event is logged.
        InfolineVideoPlayerManager.getInstance().removeCacheVideoProgress(data.getId());

        Stats.doVideoStatistics("end_play",
                null,
                "finish",
                String.valueOf(item.id),
                item.style,
                item.videourl,
                item.url,
                videoWidget.getVideoType(),
                item.media,
                item.getKeywordsStatsString(),
                item.channelId,
                "",
                InfolineUtil.getPaidStatsString(item));
    }

    @Override
    public void onError(InfolineMeta data, IjkVideoWidget videoWidget, IMediaPlayer mp, int what, int extra) {
        InfolineElement item = data.getInfolineElement();
        Stats.doVideoStatistics("end_play",
                null,
                "fail",
                String.valueOf(item.id),
                item.style,
                item.videourl,
                item.url,
                videoWidget.getVideoType(),
                item.media,
                item.getKeywordsStatsString(),
                item.channelId,
                "",
                InfolineUtil.getPaidStatsString(item));
    }

    @Override
    public void onPause(InfolineMeta data, IjkVideoWidget videoWidget) {
        InfolineElement item = data.getInfolineElement();
        Stats.doVideoStatistics("end_play",
                null,
                "pause",
                String.valueOf(item.id),
                item.style,
                item.videourl,
                item.url,
                videoWidget.getVideoType(),
                item.media,
                item.getKeywordsStatsString(),
                item.channelId,
                "",
                InfolineUtil.getPaidStatsString(item));
    }

    @Override
    public void onPitpat30(InfolineMeta data, IjkVideoWidget videoWidget) {
        InfolineElement item = data.getInfolineElement();
        // A missing element logs nothing here, unlike the end_play handlers.
        if (item != null) {
            Stats.doVideoStatistics("sw_video_pitpat_30",
                    null,
                    null,
                    String.valueOf(item.id),
                    item.style,
                    item.videourl,
                    item.url,
                    videoWidget.getVideoType(),
                    item.media,
                    item.getKeywordsStatsString(),
                    item.channelId,
                    "",
                    InfolineUtil.getPaidStatsString(item));
        }
    }

    @Override
    public void onPreviewModeChange(InfolineMeta data, IjkVideoWidget videoWidget) {
        // A preview mode change counts as a new play start only while the widget is playing. A
        // paused widget logs nothing.
        if (videoWidget.isPlaying()) {
            InfolineElement item = data.getInfolineElement();
            Stats.doVideoStatistics("sw_video_play_start",
                    null,
                    null,
                    String.valueOf(item.id),
                    item.style,
                    item.videourl,
                    item.url,
                    videoWidget.getVideoType(),
                    item.media,
                    item.getKeywordsStatsString(),
                    item.channelId,
                    "",
                    InfolineUtil.getPaidStatsString(item));
        }
    }

    @Override
    public void onClose(InfolineMeta data, IjkVideoWidget videoWidget) {
        InfolineElement item = data.getInfolineElement();
        Stats.doVideoStatistics("end_play",
                null,
                "close",
                String.valueOf(item.id),
                item.style,
                item.videourl,
                item.url,
                videoWidget.getVideoType(),
                item.media,
                item.getKeywordsStatsString(),
                item.channelId,
                "",
                InfolineUtil.getPaidStatsString(item));
        // After logging the close, the element id is passed to VideoUtils.setAutoPlayBlackList.
        VideoUtils.setAutoPlayBlackList(item.id);
    }

    private void doEnterMore(InfolineElement item, IjkVideoWidget videoWidget) {
        // Prefers the widget's activity as the context for opening and falls back to the widget's
        // own context when getActivity returns null.
        Context context = videoWidget.getActivity();
        if (context == null) {
            context = videoWidget.getContext();
        }
        // The element is opened before playback stops.
        InfolineOpener.open(context, item);
        // notifyOnEndPlay is sent only from full screen. stopPlayWithoutChangeUi(true) then runs
        // in every style.
        if (videoWidget.getVideoStyle() == IjkVideoWidget.VideoStyle.FULL_SCREEN) {
            videoWidget.notifyOnEndPlay();
        }
        videoWidget.stopPlayWithoutChangeUi(true);
    }

}
