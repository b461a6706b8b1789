/*
 * Forwards the system's audio-becoming-noisy broadcast, sent when audio output is about to leave
 * headphones, to a single listener. Callers register with a Context, which stores the listener and
 * registers the one inner receiver, then later unregister with that Context.
 */
package com.youdao.dict.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

public class HeadsetPlugManager {
    private HeadsetStateListener mListener;
    private HeadsetPlugReceiver mReceiver = new HeadsetPlugReceiver();

    public interface HeadsetStateListener {
        void onHeadsetUnplugged();
    }

    public void registerHeadsetStateListener(Context context, HeadsetStateListener listener) {
        mListener = listener;
        //注册监听耳机拔出接收器
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        context.registerReceiver(mReceiver, intentFilter);
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException; it is
     * caught and printed, so an extra or early call only logs a stack trace.
     */
    public void unRegisterNetworkListener(Context context) {
        try {
            context.unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private class HeadsetPlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                    // The listener is never cleared on unregister; only a null listener skips the
                    // callback.
                    if (mListener != null) {
                        mListener.onHeadsetUnplugged();
                    }
                }
            }
        }
    }
}
