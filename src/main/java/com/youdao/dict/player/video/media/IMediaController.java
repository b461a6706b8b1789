package com.youdao.dict.player.video.media;

import android.view.View;
import android.widget.MediaController;

/**
 * A view containing controls for a MediaPlayer. Typically contains the buttons
 * like "Play/Pause", "Rewind", "Fast Forward", a progress slider, etc. The
 * MediaController is a view mapped on top of the video view.
 */
public interface IMediaController {

    /**
     * Set the view that acts as the anchor for the control view. This can for
     * example be a VideoView, or your Activity's main view.
     * 
     * @param view
     *            The view to which to anchor the controller when it is visible.
     */
    void setAnchorView(View view);

    /**
     * Disable pause or seek buttons if the stream cannot be paused or seeked.
     */
    void setEnabled(boolean enabled);

    /**
     * Set the MediaPlayer to control.
     * 
     * @param player
     *            MediaPlayerControl object.
     */
    void setMediaPlayer(MediaController.MediaPlayerControl player);

    /**
     * Reports whether the controller is currently displayed, so a caller can choose between show()
     * and hide() without tracking visibility itself.
     */
    boolean isShowing();

    /**
     * Show the controller on screen.
     */
    void show();

    /**
     * Hide the controller from the screen.
     */
    void hide();

    /**
     * @param timeout
     *            The timeout in milliseconds.
     */
    void show(int timeout);
    
    void showOnce(View view);
}
