package com.youdao.dict.player.audio;

import com.youdao.dict.player.model.QueueItem;

/**
 * 音频播放，控制播放状态
 */
public interface Playback {

    public void play(QueueItem item);

    public void start();

    /**
     * MusicService passes false when switching to a new item, so observers get no intermediate
     * stop. It passes true for user stops and teardown.
     */
    public void stop(boolean notifyListeners);

    /**
     * 暂停
     */
    public void pause();

    /**
     * 跳转到指定位置播放
     */
    public void seekTo(int position);

    /**
     * Set the latest playback state as determined by the caller.
     */
    void setState(int state);

    /**
     * Get the current playback state.
     */
    int getState();

    /**
     * @return boolean indicating whether the player is connected or not
     */
    boolean isConnected();

    boolean isPlaying();

    int getCurrentStreamPosition();

    void setCurrentStreamPosition(int pos);

    void setCurrentMediaId(String mediaId);

    String getCurrentMediaId();

    void setCallback(Callback callback);

    /**
     * May return null. MusicService checks the item and its description before use.
     */
    QueueItem getCurrntItem();

    int getDuration();

    /**
     * Callback used to trigger actions on {@link MusicService} when there's a
     * state change, playback complete or error.
     */
    public interface Callback {
        /**
         * On current music completed.
         */
        void onCompletion();

        /**
         * On playback status changed.
         */
        void onPlaybackStatusChanged(int state);

        /**
         * @param error the error message
         */
        void onError(String error);

        /**
         * @param mediaId being currently played
         */
        void onMetadataChanged(String mediaId);
    }
}
