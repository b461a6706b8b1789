/*
 * Plugin metadata read from a JSON object, with status constants where -1 means not installed and
 * 2 means a forced update.
 */
package com.netease.pris.book.manager;

import org.json.JSONObject;

public class PlugInfo {
	
	public int mPlugStat = -1;
	public static final int PLUG_STAT_INSTALLED=0;
	public static final int PLUG_STAT_UPDATE=1;
	public static final int PLUG_STAT_FORCE_UPDATE=2;
	public static final int PLUG_STAT_UNINSTALLED=-1;
	
	public static final int PLUG_NON_VERSION=0;
	
	public String mPlugName;
	public int mVersion = 0;
	public int mSupportMinVersion = 0;
	public int mSize =0;
	public String mDownloadUrl = null;
	
	/**
	 * Returns null for a null object. Missing keys fall back to 0 or an empty string, and
	 * mPlugStat stays -1 unless "force" is true, which sets it to PLUG_STAT_FORCE_UPDATE.
	 */
	public static PlugInfo parser(JSONObject jso){
		if(jso==null){
			return null;
		}
		PlugInfo ret=new PlugInfo();
		ret.mVersion=jso.optInt("plugversion");
		ret.mSize=jso.optInt("size");
		ret.mPlugName=jso.optString("plugname");
		ret.mDownloadUrl=jso.optString("url");
		boolean vForce=jso.optBoolean("force");
		if(vForce){
			ret.mPlugStat=PLUG_STAT_FORCE_UPDATE;
		}
		return ret;
	}
}
