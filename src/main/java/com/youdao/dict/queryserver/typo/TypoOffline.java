/*
 * Wraps a native typo library, loaded when the class initialises. The library opens a typo
 * dictionary from the app assets on the first query, then returns spelling alternatives for a
 * word.
 */
package com.youdao.dict.queryserver.typo;

import android.content.res.AssetManager;

import com.youdao.common.log.YLog;
import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;

public class TypoOffline {

	private static boolean openSuccess = false;

	/**
	 * 查询离线拼写检查类
	 * 
	 * @param word
	 *            想要查询的词
	 * @param num
	 *            想要返回的typo list 长度
	 */
	public static String[] queryTypo(String word, int num) {

		// The open runs under the class lock and is retried on later calls while it keeps failing.
		// Each failed open returns null without querying.
		if (!openSuccess) {// dcl
			synchronized (TypoOffline.class) {
				if (!openSuccess) {
					openSuccess = openDict(DictApplication.getInstance().getAssets(), DictSetting.LOCAL_DICT_DEFAULT_DIR + "/"
									+ DictSetting.TYPO_DICT_NAME);
					if (!openSuccess) {
						YLog.e("LocalDictParser", "Typo offline file open error with status.");
						return null;
					}
				}
			}
		}

		return getTypo(word, num);
	}

	public static native boolean openDict(AssetManager mgr, String dictPath);

	public static native void closeDict();

	public static native String[] getTypo(String word, int num);

	static {
		System.loadLibrary("typo");
	}

}
