/*
 * Listens for connectivity broadcasts and tells a Handler when Wi-Fi goes from connected to not
 * connected. register subscribes to CONNECTIVITY_ACTION, and each broadcast reads the Wi-Fi
 * network state. A static flag remembers whether Wi-Fi was last seen, so a run of non-Wi-Fi
 * broadcasts sends just one message until Wi-Fi connects again. setHandler must be called before
 * messages can arrive.
 */
package com.youdao.ydliveplayer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

public class ConnectionChangeReceiver extends BroadcastReceiver {
    private static final String TAG = ConnectionChangeReceiver.class.getSimpleName();
    /**
     * Static, so it is shared by every instance; each new receiver resets it to true.
     */
    private static boolean IS_LAST_WIFI = true;

    private Handler mHandler = null;

    public ConnectionChangeReceiver() {
        // A fresh receiver assumes Wi-Fi was last seen, so its first broadcast without Wi-Fi sends
        // the message.
        IS_LAST_WIFI = true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, "网络状态改变");
        boolean success = false;
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = connManager.getNetworkInfo(
                ConnectivityManager.TYPE_WIFI).getState();
        if (NetworkInfo.State.CONNECTED == state) {
            success = true;
            IS_LAST_WIFI = true;
        }

        /* 当前没有WIFI   上一次是WIFI*/
        if (!success && IS_LAST_WIFI) {
            IS_LAST_WIFI = false;
            // With no handler, the change is still recorded in the flag but nobody is told.
            if (null != mHandler){
                mHandler.sendEmptyMessage(33);
            }
        }
    }

    public void register(Context context)
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(this, intentFilter);
    }

    public void unRegister(Context context)
    {
        /* 清空 handler  */
        if (this != null){
            clearHandler();
            context.unregisterReceiver(this);
        }
    }

    public void setHandler (Handler handler){
        mHandler = handler;
    }

    public void clearHandler(){
        mHandler = null;
    }


}
