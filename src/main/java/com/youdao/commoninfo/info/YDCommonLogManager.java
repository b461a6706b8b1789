/*
 * Keeps one static LogInterface. Callers register it with setYDLogInterface and fetch it with
 * getInstance, which returns null before it is registered.
 */
package com.youdao.commoninfo.info;

import com.youdao.commoninfo.interfaces.LogInterface;

public class YDCommonLogManager {
	private static LogInterface mLogInterface = null;
	
	public static LogInterface getInstance(){
		synchronized (LogInterface.class) {
			return mLogInterface;
		}
	}
	
	public static void setYDLogInterface(LogInterface logInterface){
		mLogInterface = logInterface;
	}

}
