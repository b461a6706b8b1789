/*
 * Manages the single current player for infoline videos and caches playback positions by video id
 * so a returning video can resume. Asking playNewVideo for the video already loaded rebinds its
 * surface and listener and restarts it. Asking for a different video first records the old
 * progress, then releases the old wrapper and creates a fresh one. Pausing, stopping and the
 * wrapper's own onPause callback all feed the cache, and most public entry points reject calls
 * from any thread whose id is not 1.
 */
package com.youdao.dict.ijkplayer.manager;

import android.content.Context;

import com.youdao.dict.DictApplication;
import com.youdao.dict.ijkplayer.media.IRenderView;
import com.youdao.dict.ijkplayer.meta.InfolineMeta;
import com.youdao.dict.ijkplayer.meta.VideoMetaData;

import java.util.HashMap;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class InfolineVideoPlayerManager implements VideoPlayerManager<InfolineMeta>,
        VideoPlayerWrapper.PauseOrStopListener
{
    /**
     * Set on the first getInstance call. After destroy, the next call creates a new manager whose
     * cache starts empty.
     */
    private static InfolineVideoPlayerManager sInstance = null;

    private Context mContext = DictApplication.getInstance();

    private VideoPlayerWrapper mCurrentVideoPlayer;

    private VideoProgress mCurrentVideoProgress;

    /**
     * Holds one progress per video id. A newer save for the same id overwrites the older one, and
     * progress without a positive duration never enters.
     */
    private HashMap<Long, VideoProgress> mProgressCache = new HashMap<Long, VideoProgress>();

    public static InfolineVideoPlayerManager getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new InfolineVideoPlayerManager();
        }
        return sInstance;
    }

    public static void destroy()
    {
        sInstance = null;
    }

    public void resumePlayback()
    {
        checkUIThread();
    }

    /**
     * Reuses the current wrapper for equal data. For any other data, the current wrapper is
     * released and replaced.
     */
    public VideoPlayerWrapper playNewVideo(InfolineMeta data, IRenderView renderView,
            VideoPlayerListener listener)
    {
        checkUIThread();

        VideoProgress videoProgress = null;

        if (mCurrentVideoPlayer != null)
        {
            // 是同一个video，那么只需要更新player就ok了
            if (data.equals(mCurrentVideoPlayer.getData()))
            {
                // The new render view and listener replace the old ones before any restart, so
                // output goes to the caller's surface.
                doBind(mCurrentVideoPlayer, renderView, listener);

                if (!mCurrentVideoPlayer.isPlaying())
                {
                    if (!mCurrentVideoPlayer.isInPlaybackState())
                    {
                        // 如果不是in playback state，说明这已经被stop或释放了，需要重新new一个
                        mCurrentVideoPlayer.resume();
                    }
                    else
                    // 如果是in playback state，说明已经被pause，这个时候只需要start
                    {
                        // The player was paused: seek to its own current position, then start.
                        mCurrentVideoPlayer.seekTo(mCurrentVideoPlayer.getCurrentPosition());
                        mCurrentVideoPlayer.start();
                    }
                }
                return mCurrentVideoPlayer;
            }

            // Runs before release so the old player can still report where it was.
            saveProgress();

            // 其他的情况，不管什么，直接先释放，不stop了
            mCurrentVideoPlayer.setRenderView(null);
            // The render view is detached first, so the released player no longer draws to the
            // caller's surface.
            mCurrentVideoPlayer.release(true);

            // 如果曾经保存过真实的进度
            if (data.equals(mCurrentVideoPlayer.getData()))
            {
                videoProgress = getCacheVideoProgress(data.getId());
            }
        }

        // 这个时候已经释放成功了，需要重新new一个
        mCurrentVideoPlayer = new VideoPlayerWrapper(mContext, data);
        // The surface and listener are attached before seeking or resuming.
        doBind(mCurrentVideoPlayer, renderView, listener);

        // 可以先seek了
        if (videoProgress != null && videoProgress.isLegal())
        {
            mCurrentVideoPlayer.seekTo(videoProgress.getPosition());
        }

        // 只有当初始化的时候才为true，只有这个时候remake player集成强行start，如果不是初始化的情况，则需要手动start
        if (mCurrentVideoPlayer.getMediaPlayer() == null)
        {
            mCurrentVideoPlayer.resume();
        }

        return mCurrentVideoPlayer;
    }

    /**
     * 把所有的listeners和outer绑定到player和surfaceholder
     */
    private void doBind(VideoPlayerWrapper player, IRenderView renderView,
            VideoPlayerListener listener)
    {
        player.setVideoPlayerListener(listener);
        player.setPauseOrStopListener(this);
        player.setRenderView(renderView);
    }

    public void playInBackground()
    {
        // remove surface，不需要任何listener，可以先cache，等到需要的时候再restart
        if (mCurrentVideoPlayer != null)
        {
            // The current wrapper is kept, so an equal video passed to playNewVideo later can
            // reuse it.
            mCurrentVideoPlayer.releaseWithoutStop();
        }
    }

    public void pausePlayback()
    {
        checkUIThread();

        if (mCurrentVideoPlayer != null)
        {
            // Records the position before the pause takes effect.
            saveProgress();
            mCurrentVideoPlayer.pause();
        }
    }

    public void stopPlayback()
    {
        checkUIThread();

        if (mCurrentVideoPlayer != null)
        {
            saveProgress();
            mCurrentVideoPlayer.stopPlayback();
        }
    }

    public void release()
    {
        checkUIThread();
    }

    private void checkUIThread()
    {
        // Any thread whose id differs from 1 gets a RuntimeException.
        if (Thread.currentThread().getId() != 1)
        {
            throw new RuntimeException("this should be called in Main Thread");
        }
    }

    /**
     * Without a player, id, duration and position are all -1. Outside playback state, only the id
     * is filled. Either result fails isLegal.
     */
    public VideoProgress getVideoProgress()
    {
        int duration = -1;
        int position = -1;
        long id = -1;
        VideoPlayerWrapper videoPlayer = mCurrentVideoPlayer;
        if (videoPlayer != null)
        {
            if (videoPlayer.isInPlaybackState())
            {
                duration = mCurrentVideoPlayer.getDuration();
                position = mCurrentVideoPlayer.getCurrentPosition();
            }
            id = videoPlayer.getData().getId();
        }
        return new VideoProgress(id, duration, position);
    }

    /**
     * For example, a player at 12000 ms of 48000 ms is stored under its id. A snapshot with
     * duration -1 is skipped.
     */
    private void saveProgress()
    {
        VideoProgress progress = getVideoProgress();
        if (progress.isLegal())
        {
            mProgressCache.put(progress.getId(), progress);
        }
    }

    public void saveProgress(long id, int duration, int position)
    {
        VideoProgress progress = new VideoProgress(id, duration, position);
        if (progress.isLegal())
        {
            mProgressCache.put(id, progress);
        }
    }

    /**
     * Returns a progress with -1 duration and position for unknown ids, never null.
     */
    public VideoProgress getCacheVideoProgress(long id)
    {
        VideoProgress progress = mProgressCache.get(id);
        return progress == null ? new VideoProgress(id, -1, -1) : progress;
    }

    public void removeCacheVideoProgress(long id)
    {
        mProgressCache.remove(id);
    }

    /**
     * The wrapper invokes this via the listener set in doBind. It stores progress only for a
     * positive duration and casts the long millisecond values to int.
     */
    public void onPause(IMediaPlayer player, VideoMetaData data)
    {
        if (player != null)
        {
            long duration = player.getDuration();
            long currentPosition = player.getCurrentPosition();
            if (duration > 0)
            {
                saveProgress(data.getId(), (int)duration,
                        (int)currentPosition);
            }
        }
    }

    /**
     * Nothing is saved on stop here, because stopPlayback already saves before stopping.
     */
    public void onStop(IMediaPlayer player, VideoMetaData data)
    {
        
    }
}
