/*
 * Cuts a file name at its first ".zip" and appends "/".
 */
package com.youdao.dict.queryserver.offline;

class OfflineDictUtils {
	public static String getOfflineLocalDictPrivateDir(String file){
		// With no ".zip" the index is -1 and substring throws.
		String str = file.substring(0, file.indexOf(".zip"));
		return str + "/";
	}
}
