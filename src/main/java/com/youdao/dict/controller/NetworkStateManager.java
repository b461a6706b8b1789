/*
 * Listens for system connectivity broadcasts and turns each one into one of three callbacks on a
 * single listener: Wi-Fi connected, mobile data connected, or disconnected.
 * registerNetworkListener stores the listener and registers the manager's one receiver for the
 * connectivity action. The receiver reads that shared listener field each time a broadcast
 * arrives, so the listener can be swapped without re-registering the receiver.
 */
package com.youdao.dict.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.youdao.dict.common.utils.NetworkUtils;

/**
 * Network state manager class
 * this class dispatches network state changed events to a listener
 */
public class NetworkStateManager {
    /**
     * One receiver object per manager, so register and unregister always refer to the same
     * instance.
     */
    private NetworkStateReceiver receiver = new NetworkStateReceiver();
    private NetworkStateListener listener;

    /**
     * register network change listener
     */
    public void registerNetworkListener(Context context, NetworkStateListener listener) {
        // Stored before registering so the first broadcast already finds a listener; a later call
        // replaces the previous listener.
        this.listener = listener;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(receiver, intentFilter);
    }

    public void unRegisterNetworkListener(Context context) {
        // Android throws IllegalArgumentException for a receiver that is not registered, so a
        // repeated call or a call without a prior register only prints the trace.
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private class NetworkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null
                    || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())
                    || listener == null)
                return;
            // Wi-Fi is checked first, so when Wi-Fi and mobile are both connected only
            // onWifiConnect fires.
            NetworkInfo.State wifiState = NetworkUtils.getNetworkState(context, ConnectivityManager.TYPE_WIFI);
            if (NetworkInfo.State.CONNECTED == wifiState) {
                listener.onWifiConnect();
                return;
            } else {
                NetworkInfo.State mobileState = NetworkUtils.getNetworkState(context, ConnectivityManager.TYPE_MOBILE);
                if (NetworkInfo.State.CONNECTED == mobileState) {
                    listener.onMobileDataConnect();
                } else {
                    // Any mobile state other than CONNECTED, such as CONNECTING, is reported as a
                    // disconnect.
                    listener.onNetworkDisConnect();
                }
            }
        }
    }

    public interface NetworkStateListener {
        /**
         * WiFi connect event callback
         */
        void onWifiConnect();

        /**
         * Mobile data network connect event callback
         */
        void onMobileDataConnect();

        /**
         * Network disconnect event callback
         */
        void onNetworkDisConnect();
    }
}
