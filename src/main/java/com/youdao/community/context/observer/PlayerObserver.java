/*
 * A lazily created singleton that implements the listener interface itself. It forwards each
 * playback callback to at most one registered listener. That listener is held through a
 * WeakReference, so registration alone does not keep it alive. Callbacks are dropped silently when
 * no listener is registered or it has been collected.
 */
package com.youdao.community.context.observer;

import java.lang.ref.WeakReference;

public class PlayerObserver implements IPlayerStatusListener {

    /**
     * Registering again replaces the previous reference, so only the most recent listener receives
     * callbacks.
     */
    private WeakReference<IPlayerStatusListener> mListenerRef;

    private static PlayerObserver sInstance;

    public static PlayerObserver getInstance() {
        if (sInstance == null) {
            sInstance = new PlayerObserver();
        }

        return sInstance;
    }

    public void registerListener(IPlayerStatusListener listener) {
        mListenerRef = new WeakReference<IPlayerStatusListener>(listener);
    }

    /**
     * Clears the reference only if the given listener is the one currently held. This way a late
     * unregister from an older listener cannot remove a newer one.
     */
    public void unregisterListener(IPlayerStatusListener listener) {
        if (getListener() == listener) {
            mListenerRef = null;
        }
    }

    /**
     * Null when nothing is registered or the referent has been garbage collected.
     */
    private IPlayerStatusListener getListener() {
        return mListenerRef != null ? mListenerRef.get() : null;
    }

    @Override
    public void onPlay(String soundTime, float position, float all) {
        // The referent is read once into a local so that the null check and the call use the same
        // object even if collection happens in between.
        IPlayerStatusListener listener = getListener();
        if (listener != null) {
            listener.onPlay(soundTime, position, all);
        }
    }

    @Override
    public void onPause(String soundTime, float position, float all) {
        IPlayerStatusListener listener = getListener();
        if (listener != null) {
            listener.onPause(soundTime, position, all);
        }
    }

    @Override
    public void onStop(String soundTime, float position, float all) {
        IPlayerStatusListener listener = getListener();
        if (listener != null) {
            listener.onStop(soundTime, position, all);
        }
    }

    @Override
    public void onComplete(String soundTime, float position, float all) {
        IPlayerStatusListener listener = getListener();
        if (listener != null) {
            listener.onComplete(soundTime, position, all);
        }
    }

    @Override
    public void onProgress(String soundTime, float position, float all) {
        IPlayerStatusListener listener = getListener();
        if (listener != null) {
            listener.onProgress(soundTime, position, all);
        }
    }
}
