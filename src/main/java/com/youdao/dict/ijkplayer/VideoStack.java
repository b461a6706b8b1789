/*
 * Keeps a back-history of videos as a stack, plus one queued next video and an auto-advance flag,
 * all shared through a single lazily created instance. Callers push what they leave, pop to go
 * back, and set or read the next item. Changes to the next item or to the auto flag are reported
 * to at most one registered listener.
 */
package com.youdao.dict.ijkplayer;

import com.youdao.dict.ijkplayer.meta.VideoMetaData;

import java.util.EmptyStackException;
import java.util.Stack;

public class VideoStack {

    private static VideoStack sInstance;

    public static VideoStack getInstance() {
        if (sInstance == null) {
            sInstance = new VideoStack();
        }
        return sInstance;
    }

    private Stack<VideoMetaData> mData = new Stack<>();

    private VideoMetaData mNext;

    // 自动轮播
    private boolean mAutoNext = true;

    /**
     * Clearing also resets the next item, which notifies the listener only if a next item was set.
     */
    public void clean() {
        mData.clear();
        setNext(null);
    }

    /**
     * A video already in the stack, matched by equals, is moved to the top instead of being added
     * twice, and null is ignored. For example, pushing A onto [A, B] gives [B, A].
     */
    public void push(VideoMetaData data) {
        if (data != null) {
            // 不添加同一个视频
            int index = mData.indexOf(data);
            if (index != -1) {
                mData.remove(index);
            }
            mData.push(data);
        }
    }

    public VideoMetaData popPrevious() {
        if (!mData.isEmpty()) {
            try {
                return mData.pop();
            } catch (EmptyStackException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    public VideoMetaData peekPrevious() {
        if (!mData.isEmpty()) {
            try {
                return mData.peek();
            } catch (EmptyStackException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    public boolean hasPrevious() {
        return !mData.isEmpty();
    }

    public boolean hasNext() {
        return mNext != null;
    }

    public VideoMetaData next() {
        return mNext;
    }

    public void setNext(VideoMetaData data) {
        // A change is judged by reference, so setting an equal but distinct object still counts as
        // a change and fires onDataChanged.
        boolean changed = data != this.mNext;
        this.mNext = data;

        if (changed && mAutoNextListener != null) {
            mAutoNextListener.onDataChanged();
        }
    }

    public void setAutoNext(boolean auto) {
        boolean changed = mAutoNext != auto;
        mAutoNext = auto;
        if (changed && mAutoNextListener != null) {
            mAutoNextListener.onAutoNextChanged();
        }
    }

    public boolean isAutoNext() {
        return mAutoNext;
    }

    private AutoNextListener mAutoNextListener;

    /**
     * Only one listener is kept, so registering replaces any earlier one.
     */
    public void registerAutoNextListener(AutoNextListener listener) {
        mAutoNextListener = listener;
    }

    public void unregisterAutoNextListener(AutoNextListener listener) {
        // Clears only when the given listener is the current one, so unregistering an old listener
        // does not remove a newer one.
        if (mAutoNextListener == listener) {
            mAutoNextListener = null;
        }
    }

    public interface AutoNextListener {
        void onDataChanged();

        void onAutoNextChanged();
    }
}
