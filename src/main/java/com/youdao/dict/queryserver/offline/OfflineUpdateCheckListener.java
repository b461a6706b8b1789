/*
 * Reacts to dictionary manager events and ignores all but endLoadDict. A failed MD5 check on a
 * type 0 load starts a 5 s Timer that runs OfflineDictUpdateNotifyTask.
 */
package com.youdao.dict.queryserver.offline;

import java.util.Timer;

/**
 * 监听离线词典加载，MD5校验失败时定时提示更新
 */
public class OfflineUpdateCheckListener implements OfflineDictManager.BigDictEventHandler {

	private static Timer mNotifyTimer;

	@Override
	public void beforeQuery(int type) {

	}

	@Override
	public void getQueryResult(String string, int type) {

	}

	@Override
	public void endQuery(int type) {

	}

	@Override
	public void beforeLoadDict(int type) {

	}

	@Override
	public void endLoadDict(int type, String msg) {
		// Only a type 0 load that reports "check_md5_fail" schedules the prompt. Each such event
		// replaces any pending Timer.
		if (type == 0 && msg != null && msg.equals("check_md5_fail")) {
			// mNotifyTimer is static and shared by every listener instance, so the cancel and
			// replace step locks on the class.
			synchronized (OfflineUpdateCheckListener.class) {
				if (mNotifyTimer != null) {
					mNotifyTimer.cancel();
				}
				mNotifyTimer = new Timer();
				mNotifyTimer.schedule(new OfflineDictUpdateNotifyTask(),
						OfflineDictUpdateNotifyTask.NOTIFY_INTERVEL);
			}
		}

	}

	@Override
	public void endDeleteDict(int actionID, String word) {

	}

}
