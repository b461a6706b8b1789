/*
 * Callbacks for playback state changes; each passes a sound time string along with the current
 * position and the total as floats.
 */
package com.youdao.community.context.observer;

public interface IPlayerStatusListener {

    void onPlay(String soundTime, float position, float all);

    void onPause(String soundTime, float position, float all);

    void onStop(String soundTime, float position, float all);

    void onComplete(String soundTime, float position, float all);

    void onProgress(String soundTime, float position, float all);
}
