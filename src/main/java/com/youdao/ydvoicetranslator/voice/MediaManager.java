package com.youdao.ydvoicetranslator.voice;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays one voice at a time: a saved translation or an audio on the network. Starting one stops
 * the one before.
 */
public class MediaManager {
    private static MediaManager sInstance;

    private MediaPlayer mPlayer;

    public static synchronized MediaManager getInstance() {
        if (sInstance == null) {
            sInstance = new MediaManager();
        }
        return sInstance;
    }

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    public void startPlaying(String path, MediaPlayer.OnPreparedListener preparedListener,
                             MediaPlayer.OnCompletionListener completionListener,
                             MediaPlayer.OnErrorListener errorListener) {
        play(path, preparedListener, completionListener, errorListener);
    }

    public void startPlayingNetAudio(String url, MediaPlayer.OnPreparedListener preparedListener,
                                     MediaPlayer.OnCompletionListener completionListener,
                                     MediaPlayer.OnErrorListener errorListener) {
        play(url, preparedListener, completionListener, errorListener);
    }

    private void play(String source, final MediaPlayer.OnPreparedListener preparedListener,
                      MediaPlayer.OnCompletionListener completionListener,
                      MediaPlayer.OnErrorListener errorListener) {
        stopPlaying();
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                if (preparedListener != null) {
                    preparedListener.onPrepared(mp);
                }
            }
        });
        mPlayer.setOnCompletionListener(completionListener);
        mPlayer.setOnErrorListener(errorListener);
        try {
            mPlayer.setDataSource(source);
            mPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            if (errorListener != null) {
                errorListener.onError(mPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
            stopPlaying();
        }
    }

    public void stopPlaying() {
        if (mPlayer != null) {
            try {
                if (mPlayer.isPlaying()) {
                    mPlayer.stop();
                }
            } catch (IllegalStateException e) {
                // not prepared yet: released below all the same
            }
            mPlayer.release();
            mPlayer = null;
        }
    }
}
