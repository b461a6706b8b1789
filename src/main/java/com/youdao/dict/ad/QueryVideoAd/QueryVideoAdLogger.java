/*
 * Handles player callbacks for keyword video ads; only the "more" click and close act, and the
 * other callbacks do nothing. Both report to Stats with the ad id, under the same event names the
 * image ad layout uses, so video and image ads share the same counts.
 */
package com.youdao.dict.ad.QueryVideoAd;

import android.view.View;

import com.youdao.dict.ijkplayer.log.VideoLogger;
import com.youdao.dict.ijkplayer.media.IjkVideoWidget;
import com.youdao.dict.statistics.Stats;
import com.youdao.mdict.tools.UrlUtils;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频广告logger
 */

public class QueryVideoAdLogger implements VideoLogger<QueryAdVideoMetaData> {
    @Override
    public void onPrepare(QueryAdVideoMetaData metaData, IjkVideoWidget player) {

    }

    @Override
    public void onCompletion(QueryAdVideoMetaData metaData, IjkVideoWidget player) {

    }

    @Override
    public void onError(QueryAdVideoMetaData metaData, IjkVideoWidget player, IMediaPlayer mp, int what, int extra) {
    }

    @Override
    public void onPause(QueryAdVideoMetaData metaData, IjkVideoWidget player) {

    }

    @Override
    public void onPreviewModeChange(QueryAdVideoMetaData metaData, IjkVideoWidget player) {

    }

    @Override
    public void onMoreClick(QueryAdVideoMetaData metaData, IjkVideoWidget player) {
        // The original ad bean, not the metadata wrapper, supplies both the link to open and the
        // id to record.
        QueryVideoAdResult.AdsBean ad = metaData.getOriginData();
        UrlUtils.openUrl(player.getContext(), ad.getLink());
        Stats.doAdActionStatistics("keyword_ad_click", ad.getAdvId());
    }

    @Override
    public void onPitpat30(QueryAdVideoMetaData metaData, IjkVideoWidget player) {

    }

    @Override
    public void onFullscreenClick(QueryAdVideoMetaData metaData, IjkVideoWidget player) {

    }

    @Override
    public void onClose(QueryAdVideoMetaData metaData, IjkVideoWidget player) {
        // Closing only hides the widget view before the close event is recorded.
        player.setVisibility(View.GONE);
        Stats.doAdActionStatistics("keyword_ad_close", metaData.getOriginData().getAdvId());
    }
}
