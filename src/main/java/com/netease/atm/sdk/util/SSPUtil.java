package com.netease.atm.sdk.util;

public class SSPUtil {
	/**sdk 接入时候，使用的userId*/
	public static String sspId = "";
	
	/**sdk 接入时候 使用的username*/
	public static String sspUserName = "";
	
	/**sdk 接入时候 使用的认证信息*/
	public static String sspInfo = "";
	
	/**
	 * Logged in means a non-blank user name; the same name prefixes the downloaded-games keys.
	 */
	public static boolean isLogined(){
		return StringUtil.isNotBlank(sspUserName);
	}

}
