// Stand-in for the maker's SDK (com.youdao.ysdk), which no registry serves.
// Replaces com.youdao.ysdk.media.AACPlayer: plays the configured audio on android.media.MediaPlayer and reports
// start, stop (perf 100: decoding kept up) and errors to the callback.
package com.youdao.ysdk.media;

import android.media.MediaPlayer;

import java.io.IOException;

public class AACPlayer {

    private final AACPlayerConfig mConfig;
    private MediaPlayer mPlayer;

    public AACPlayer(AACPlayerConfig config) {
        mConfig = config;
    }

    public synchronized void start() {
        release();
        final MediaPlayer player = new MediaPlayer();
        mPlayer = player;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                if (mConfig.mCallback != null) {
                    mConfig.mCallback.playerStarted();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stop();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                fail(new IOException("MediaPlayer error " + what + "/" + extra));
                return true;
            }
        });
        try {
            player.setDataSource(mConfig.mTarget);
            player.prepareAsync();
        } catch (Exception e) {
            fail(e);
        }
    }

    public synchronized void stop() {
        if (mPlayer != null) {
            release();
            if (mConfig.mCallback != null) {
                mConfig.mCallback.playerStopped(100);
            }
        }
    }

    private synchronized void fail(Throwable t) {
        release();
        if (mConfig.mCallback != null) {
            mConfig.mCallback.playerException(t);
        }
    }

    private void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
}
