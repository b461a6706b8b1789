/*
 * Callbacks for a player's preparation, surface updates, video size changes, info and error
 * events, and completion. onInfo and onError return a boolean.
 */
package com.youdao.dict.ijkplayer.manager;

import com.youdao.dict.ijkplayer.media.IRenderView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public interface VideoPlayerListener
{
    void onPrepared(IMediaPlayer mp);

    void onSurfaceUpdate(IRenderView.ISurfaceHolder holder);
    
    void onVideoSizeChanged(IMediaPlayer mp, int width, int height,
                int sar_num, int sar_den);

    boolean onInfo(IMediaPlayer mp, int what, int extra);

    void onCompletion(IMediaPlayer mp);

    boolean onError(IMediaPlayer mp, int what, int extra);
}
