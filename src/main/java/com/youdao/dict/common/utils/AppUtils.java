package com.youdao.dict.common.utils;

import com.youdao.dict.model.ClubInfo;

public class AppUtils {
	
	/**
	 * apkSize is bytes
	 * @param club
	 * @return M size
	 */
	public static String getAppSize(ClubInfo club) {
		// Integer division truncates: 5,767,168 bytes gives "5M" and anything under 1 MB gives
		// "0M".
		String size = club.apkSize;
		try {
			long bytes = Long.parseLong(size);
			size = bytes / 1024l / 1024l + "M";
		} catch (Exception e) {
			// A null or non-numeric size yields an empty string rather than an error.
			size = "";
		}
		return size;
	}
}
