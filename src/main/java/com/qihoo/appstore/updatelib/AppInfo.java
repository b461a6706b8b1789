/*
 * Public mutable fields carrying one update's download URL, version, update text, sizes and two
 * flags.
 */
package com.qihoo.appstore.updatelib;

public class AppInfo {
	public String	downloadUrl;
	
	public boolean	newVersion = false;
	public long		versionCode;
	public String	versioName;
	public String	updateTxt;
	
	public boolean	saveUpdate = false;
	public long 	size = 0l;
	public long		saveSize = 0l;
}
