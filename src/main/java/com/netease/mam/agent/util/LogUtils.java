/*
 * Writes messages to the Android log under tag MAM: logConsole only when an agent exists in debug
 * mode, logInfo always, and both drop null messages.
 */
package com.netease.mam.agent.util;

import android.util.Log;

import com.netease.mam.agent.MamAgent;

public class LogUtils {
    
    private static final String LOG_TAG = "MAM";
    
    
    /**
     * 调试模式下输出日志
     */
    public static void logConsole(String msg) {
        if (MamAgent.get() != null && MamAgent.get().getConfig().isDebug() && msg != null) {
            Log.d(LOG_TAG, msg);
        }
    }

	public static void logInfo(String msg) {
		if (msg != null) {
			Log.i(LOG_TAG, msg);
		}
	}
}
