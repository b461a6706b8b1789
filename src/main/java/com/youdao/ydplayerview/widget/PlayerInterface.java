package com.youdao.ydplayerview.widget;

/**
 * The listeners of the player view.
 */
public class PlayerInterface {

    /** The playback's state changes, and its buffering. */
    public interface onPlayerStateChangeListener {
        void onStart();

        void onResume();

        void onPause();

        void onStop();

        void onComplete();

        void onBufferStart();

        void onBufferEnd();
    }

    /** The buttons of the play controls: back ten seconds, and the speed. */
    public interface playControlGroupFunctionListener {
        void onBack10Called();

        void onSpeedChanged(float speed);
    }

    public interface OnScreenOrientationButtonClick {
        void onScreenOrientationClicked();
    }

    /** The media controller appearing and going away. */
    public interface OnControllerShowAndHideInterface {
        void onMediaControllerShow();

        void onMediaControllerHide();
    }
}
