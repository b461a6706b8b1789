/*
 * Holds one process-wide account-info object. Callers register it with setYdAccountInfo and read
 * it back with getInstance, which returns null until it is set.
 */
package com.youdao.commoninfo.info;

import com.youdao.commoninfo.info.base.YDBaseAccountInfo;

public class YDAccountInfoManager {
	
	private static YDBaseAccountInfo ydBaseAccountInfo;
		
	public static YDBaseAccountInfo getInstance(){
		synchronized (YDAccountInfoManager.class) {
			return ydBaseAccountInfo;
		}
	}

	public static void setYdAccountInfo(YDBaseAccountInfo info){
		
		ydBaseAccountInfo = info;
	}


}
