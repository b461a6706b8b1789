package com.youdao.commoninfo;

import android.content.Context;

/**
 * Static holder. agent() and context() return null until init runs, and each init call replaces
 * the previous Agent.
 */
public class Env {
	private static Context CONTEXT;
	private static Agent AGENT;
	
	/**
	 *  name 与版本号组成 keyfrom，并设置 vendor
	 * @param context
	 * @param name
	 * @param vendor
	 */
	 public static void init(Context context,String name, String vendor) {
		 CONTEXT = context;
		 AGENT = new Agent(CONTEXT, name, vendor);
	 }
	 
	 /**
	  * name 与版本号组成 keyfrom
	  * @param context
	  * @param name
	  */
	 public static void init(Context context , String name) {
		 CONTEXT = context;
		 AGENT = new Agent(CONTEXT, name, null);
	 }
	 
	 public static Agent agent() {
		 return AGENT;
	 }
	 
	 public static Context context() {
		 return CONTEXT;
	 }
}
