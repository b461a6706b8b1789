/*
 * Callback contract for logging playback events: each method receives the video's metadata and the
 * widget showing it, and onError also receives the player and its what and extra codes. It extends
 * Serializable, so implementations can be serialized.
 */
package com.youdao.dict.ijkplayer.log;

import com.youdao.dict.ijkplayer.media.IjkVideoWidget;
import com.youdao.dict.ijkplayer.meta.VideoMetaData;

import java.io.Serializable;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public interface VideoLogger<T extends VideoMetaData> extends Serializable {
    void onMoreClick(T data, IjkVideoWidget videoWidget);
    void onFullscreenClick(T data, IjkVideoWidget videoWidget);
    void onPrepare(T data, IjkVideoWidget videoWidget);
    void onCompletion(T data, IjkVideoWidget videoWidget);
    void onError(T data, IjkVideoWidget videoWidget, IMediaPlayer mp, int what, int extra);
    void onPause(T data, IjkVideoWidget videoWidget);
    void onPitpat30(T data, IjkVideoWidget videoWidget);
    void onPreviewModeChange(T data, IjkVideoWidget videoWidget);
    void onClose(T data, IjkVideoWidget videoWidget);
}
