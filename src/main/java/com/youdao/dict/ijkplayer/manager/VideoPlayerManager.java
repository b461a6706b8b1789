package com.youdao.dict.ijkplayer.manager;

import com.youdao.dict.ijkplayer.media.IRenderView;
import com.youdao.dict.ijkplayer.meta.VideoMetaData;

public interface VideoPlayerManager<T extends VideoMetaData>
{
    /**
     * Called when resume Activity
     */
    void resumePlayback();

    /**
     * Called when Activity is paused by system call
     */
    void pausePlayback();

    /**
     * Called when destroyed
     */
    void release();

    /**
     * 播放新的视频，返回的VideoPlayerWrapper是wrapper为播放视频而创建的一个对象
     * 
     * @param data
     * @param renderView
     * @param listener
     */
    VideoPlayerWrapper playNewVideo(T data, IRenderView renderView, VideoPlayerListener listener);

    /**
     * Called if pause quickly happens onDestroy So SurfaceHolder will release
     */
    void playInBackground();

    /**
     * 停止播放
     */
    void stopPlayback();

    /**
     * 获取当前播放视频的进度
     */
    VideoProgress getVideoProgress();

    /**
     * 保存播放视频的进度
     */
    void saveProgress(long id, int durationMs, int positionMs);

    /**
     * 如果有缓存，那么就取出当前视频播放id对应的缓存进度
     */
    VideoProgress getCacheVideoProgress(long id);

    /**
     * 删除缓存的指定视频的进度
     */
    void removeCacheVideoProgress(long id);
}
