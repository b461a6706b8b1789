/*
 * Immutable record of a video's id, duration and position. The position is read back clamped to
 * the duration.
 */
package com.youdao.dict.ijkplayer.manager;

public class VideoProgress
{
    private long mId;

    private int mDuration;

    private int mPosition;

    public VideoProgress(long id, int duration, int position)
    {
        mId = id;
        mDuration = duration;
        mPosition = position;
    }

    public long getId()
    {
        return mId;
    }

    public int getDuration()
    {
        return mDuration;
    }

    public int getPosition()
    {
        // Clamps the result: duration 60000 with position 61000 returns 60000, while position
        // 45000 returns 45000.
        return mPosition >= mDuration ? mDuration : mPosition;
    }

    /**
     * 标识了当前的这个进度是有效的可以被应用
     */
    public boolean isLegal()
    {
        return mDuration > 0;
    }
}
