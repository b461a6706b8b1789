/*
 * Adapts one ad entry from QueryVideoAdResult to the player's VideoMetaData, so the video widget
 * can play it and show the ad's title and link as its "more" text and URL. Identity comes from the
 * ad id: equals and hashCode compare advId strings. getId parses the same string as a long and
 * throws NumberFormatException if it is not numeric.
 */
package com.youdao.dict.ad.QueryVideoAd;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.youdao.dict.DictApplication;
import com.youdao.dict.ijkplayer.cache.CacheProxy;
import com.youdao.dict.ijkplayer.log.VideoLogger;
import com.youdao.dict.ijkplayer.meta.VideoMetaData;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频广告数据
 */

public class QueryAdVideoMetaData implements VideoMetaData {

    /**
     * A single logger instance is shared by every ad metadata object.
     */
    private static QueryVideoAdLogger sLoger = new QueryVideoAdLogger();

    /** ad 本身的数据*/
    private QueryVideoAdResult.AdsBean data;

    public QueryAdVideoMetaData(@NonNull QueryVideoAdResult.AdsBean data) {
        this.data = data;
    }

    @Override
    public void setDataSource(IMediaPlayer player) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        // Playback goes through the CacheProxy URL built from the video source, while getVideoUrl
        // returns the unproxied source.
        player.setDataSource(DictApplication.getInstance(),Uri.parse(getUrl()),null);
    }

    @Override
    public int hashCode() {
        return data.getAdvId().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj == this || (obj instanceof QueryAdVideoMetaData
                && data.getAdvId().equals(((QueryAdVideoMetaData) obj).data.getAdvId()));
    }

    @Override
    public long getId() {
        return Long.parseLong(data.getAdvId());
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public VideoLogger getLogger() {
        return sLoger;
    }

    @Override
    public String getVideoUrl() {
        return data.getVideoSrc();
    }

    private String getUrl(){
        return CacheProxy.getProxyServer().getProxyUrl(data.getVideoSrc());
    }

    @Override
    public String getImageUrl() {
        return data.getMimeSrc();
    }

    @Override
    public String getMoreText() {
        return data.getTitle();
    }

    public String getMoreUrl(){
        return data.getLink();
    }

    public QueryVideoAdResult.AdsBean getOriginData() {
        return data;
    }
}
