package com.youdao.dict.player.model;

/**
 * The state a playback service last reported: the state code (PlaybackStateCompat's STATE_
 * values), the position in ms and the speed; built with Builder.
 */
public class PlaybackState {
    private final int mState;
    private final long mPosition;
    private final float mSpeed;

    private PlaybackState(int state, long position, float speed) {
        mState = state;
        mPosition = position;
        mSpeed = speed;
    }

    public static final class Builder {
        private int mState;
        private long mPosition;
        private float mSpeed;

        public Builder setState(int state, long position, float playbackSpeed) {
            mState = state;
            mPosition = position;
            mSpeed = playbackSpeed;
            return this;
        }

        public PlaybackState build() {
            return new PlaybackState(mState, mPosition, mSpeed);
        }
    }
}
