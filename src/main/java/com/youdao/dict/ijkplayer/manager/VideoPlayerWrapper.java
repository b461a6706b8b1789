package com.youdao.dict.ijkplayer.manager;

import android.content.Context;
import android.graphics.Bitmap;

import com.youdao.common.log.YLog;
import com.youdao.dict.ijkplayer.media.IRenderView;
import com.youdao.dict.ijkplayer.meta.VideoMetaData;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * One video and the player that plays it. resume() (re)creates the player and opens the video;
 * start before the player is prepared is kept and done once it is. The render view can change
 * while the video plays (a list item, then full screen); the player draws on whichever view is
 * bound. Player events go to the VideoPlayerListener, and pause and stop also to the
 * PauseOrStopListener, so that the manager can keep the position.
 */
public class VideoPlayerWrapper implements IRenderView.IRenderCallback {
    private static final String TAG = "VideoPlayerWrapper";

    public interface PauseOrStopListener {
        void onPause(IMediaPlayer player, VideoMetaData data);

        void onStop(IMediaPlayer player, VideoMetaData data);
    }

    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    private final Context mContext;
    private final VideoMetaData mData;
    private IMediaPlayer mMediaPlayer;
    private int mCurrentState = STATE_IDLE;
    private int mTargetState = STATE_IDLE;
    private int mSeekWhenPrepared;
    private IRenderView mRenderView;
    private IRenderView.ISurfaceHolder mSurfaceHolder;
    private VideoPlayerListener mListener;
    private PauseOrStopListener mPauseOrStopListener;
    private IMediaPlayer.OnSeekCompleteListener mSeekCompleteListener;
    private boolean mPreview;
    private boolean mLoop;
    private Bitmap mSnapshot;

    public VideoPlayerWrapper(Context context, VideoMetaData data) {
        mContext = context;
        mData = data;
    }

    public VideoMetaData getData() {
        return mData;
    }

    public IMediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    public boolean isIjkMediaPlayer() {
        return mMediaPlayer instanceof IjkMediaPlayer;
    }

    public void setVideoPlayerListener(VideoPlayerListener listener) {
        mListener = listener;
    }

    public void setPauseOrStopListener(PauseOrStopListener listener) {
        mPauseOrStopListener = listener;
    }

    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener listener) {
        mSeekCompleteListener = listener;
    }

    public Bitmap getSnapshot() {
        return mSnapshot;
    }

    /** The last frame saved of this video, shown while its player is not drawing. */
    public void setSnapshot(Bitmap snapshot) {
        mSnapshot = snapshot;
    }

    /** A preview plays without sound, and loops when loop is true. */
    public void setPreview(boolean preview, boolean loop) {
        mPreview = preview;
        mLoop = loop;
        applyPreview();
    }

    private void applyPreview() {
        if (mMediaPlayer != null) {
            float volume = mPreview ? 0f : 1f;
            mMediaPlayer.setVolume(volume, volume);
            mMediaPlayer.setLooping(mPreview && mLoop);
        }
    }

    /** Binds the player to renderView's surface; null unbinds it. */
    public void setRenderView(IRenderView renderView) {
        if (mRenderView == renderView) {
            return;
        }
        if (mRenderView != null) {
            mRenderView.removeRenderCallback(this);
            if (mMediaPlayer != null) {
                mMediaPlayer.setSurface(null);
            }
        }
        mSurfaceHolder = null;
        mRenderView = renderView;
        if (renderView != null) {
            if (mMediaPlayer != null) {
                renderView.setVideoSize(mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight());
            }
            renderView.addRenderCallback(this);
        }
    }

    @Override
    public void onSurfaceCreated(IRenderView.ISurfaceHolder holder, int width, int height) {
        mSurfaceHolder = holder;
        if (mMediaPlayer != null) {
            holder.bindToMediaPlayer(mMediaPlayer);
        }
        if (mListener != null) {
            mListener.onSurfaceUpdate(holder);
        }
    }

    @Override
    public void onSurfaceChanged(IRenderView.ISurfaceHolder holder, int width, int height) {
        if (mListener != null) {
            mListener.onSurfaceUpdate(holder);
        }
    }

    @Override
    public void onSurfaceDestroyed(IRenderView.ISurfaceHolder holder) {
        mSurfaceHolder = null;
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(null);
        }
    }

    /** Creates the player anew and opens the video; it starts once prepared. */
    public void resume() {
        release(false);
        mTargetState = STATE_PLAYING;
        try {
            mMediaPlayer = new IjkMediaPlayer();
            mMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mp) {
                    mCurrentState = STATE_PREPARED;
                    if (mRenderView != null) {
                        mRenderView.setVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
                    }
                    if (mSeekWhenPrepared != 0) {
                        seekTo(mSeekWhenPrepared);
                    }
                    if (mListener != null) {
                        mListener.onPrepared(mp);
                    }
                    if (mTargetState == STATE_PLAYING) {
                        start();
                    }
                }
            });
            mMediaPlayer.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
                    if (mRenderView != null) {
                        mRenderView.setVideoSize(width, height);
                    }
                    if (mListener != null) {
                        mListener.onVideoSizeChanged(mp, width, height, sarNum, sarDen);
                    }
                }
            });
            mMediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                    return mListener != null && mListener.onInfo(mp, what, extra);
                }
            });
            mMediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer mp) {
                    mCurrentState = STATE_PLAYBACK_COMPLETED;
                    mTargetState = STATE_PLAYBACK_COMPLETED;
                    if (mListener != null) {
                        mListener.onCompletion(mp);
                    }
                }
            });
            mMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer mp, int what, int extra) {
                    mCurrentState = STATE_ERROR;
                    mTargetState = STATE_ERROR;
                    return mListener != null && mListener.onError(mp, what, extra);
                }
            });
            mMediaPlayer.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(IMediaPlayer mp) {
                    if (mSeekCompleteListener != null) {
                        mSeekCompleteListener.onSeekComplete(mp);
                    }
                }
            });
            applyPreview();
            mData.setDataSource(mMediaPlayer);
            if (mSurfaceHolder != null) {
                mSurfaceHolder.bindToMediaPlayer(mMediaPlayer);
            }
            mMediaPlayer.setScreenOnWhilePlaying(true);
            mMediaPlayer.prepareAsync();
            mCurrentState = STATE_PREPARING;
        } catch (Exception e) {
            YLog.e(TAG, "cannot open " + mData.getVideoUrl(), e);
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            if (mListener != null && mMediaPlayer != null) {
                mListener.onError(mMediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    public boolean isInPlaybackState() {
        return mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE
                && mCurrentState != STATE_PREPARING;
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    public boolean isPausing() {
        return mCurrentState == STATE_PAUSED;
    }

    public void start() {
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
        }
        mTargetState = STATE_PLAYING;
    }

    public void pause() {
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
            if (mPauseOrStopListener != null) {
                mPauseOrStopListener.onPause(mMediaPlayer, mData);
            }
        }
        mTargetState = STATE_PAUSED;
    }

    public void seekTo(int positionMs) {
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(positionMs);
            mSeekWhenPrepared = 0;
        } else {
            mSeekWhenPrepared = positionMs;
        }
    }

    public int getCurrentPosition() {
        return isInPlaybackState() ? (int) mMediaPlayer.getCurrentPosition() : mSeekWhenPrepared;
    }

    /** @return the length in ms, -1 until the player is prepared */
    public int getDuration() {
        return isInPlaybackState() ? (int) mMediaPlayer.getDuration() : -1;
    }

    public void stopPlayback() {
        if (mMediaPlayer != null) {
            if (mPauseOrStopListener != null) {
                mPauseOrStopListener.onStop(mMediaPlayer, mData);
            }
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            mTargetState = STATE_IDLE;
        }
    }

    /** Frees the player; with clearTargetState a later prepare does not start playing. */
    public void release(boolean clearTargetState) {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            if (clearTargetState) {
                mTargetState = STATE_IDLE;
            }
        }
    }

    /** Lets the player go on in the background: it is unbound from its view and its listeners. */
    public void releaseWithoutStop() {
        setRenderView(null);
        mListener = null;
        mPauseOrStopListener = null;
    }
}
