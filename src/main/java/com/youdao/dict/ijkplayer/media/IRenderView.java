package com.youdao.dict.ijkplayer.media;

import android.view.View;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * A view that a video is drawn on. Its surface comes and goes with the view; callbacks tell when,
 * and the ISurfaceHolder they hand over binds the surface to a player.
 */
public interface IRenderView {

    View getView();

    /** The size of the video's frames, so that the view keeps their aspect. */
    void setVideoSize(int videoWidth, int videoHeight);

    /** The callback hears onSurfaceCreated at once when the surface exists already. */
    void addRenderCallback(IRenderCallback callback);

    void removeRenderCallback(IRenderCallback callback);

    interface ISurfaceHolder {
        void bindToMediaPlayer(IMediaPlayer mediaPlayer);

        IRenderView getRenderView();
    }

    interface IRenderCallback {
        void onSurfaceCreated(ISurfaceHolder holder, int width, int height);

        void onSurfaceChanged(ISurfaceHolder holder, int width, int height);

        void onSurfaceDestroyed(ISurfaceHolder holder);
    }
}
