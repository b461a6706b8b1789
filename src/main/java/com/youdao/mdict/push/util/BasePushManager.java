/*
 * Base push manager: keeps the application context of the given context and by default reports
 * that the mask must be checked.
 */
package com.youdao.mdict.push.util;

import android.content.Context;

import com.youdao.mdict.push.IPushManager;

public abstract class BasePushManager implements IPushManager{
	
	protected Context mContext;
	
	public BasePushManager(Context ctx) {
		mContext = ctx.getApplicationContext();
	}
	
	public boolean isNeedCheckMask() {
		return true;
	}
}
