package com.youdao.dict.model;

import android.text.TextUtils;

import com.youdao.common.log.YLog;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * String fields come from optString, so a missing key gives "" rather than null.
 */
public class ClubInfo implements Serializable {
	private static final long serialVersionUID = -6160253761555346709L;
	/**
	 * Values for status.
	 */
	public static final int ALREADY_LASTEST = 1;
    public static final int HAS_UPDATE = 2;
    public static final int NOT_INSTALL = 3;
    public static final int DOWNLOADING = 4;
    
    public String appName;
    public String url;
    public String logoUrl;
    public String versionName;
    public String type;
    public String apkSize;
    public String packageName;
    public String icon;
    public String summary;
    public String description;
    public String downloads;
    public String star;
    public String homePageImage;
    public ArrayList<String> imageList;
    
    public boolean isAppShowed = false;
    
    public int status;
    public boolean isDownloading;
    
	public ClubInfo(JSONObject obj) {
        appName = obj.optString("appName");
        url = obj.optString("url");
        logoUrl = obj.optString("logoUrl");
        versionName = obj.optString("versionName");
        type = obj.optString("type");
        apkSize = obj.optString("apkSize");
        packageName = obj.optString("packageName");
        icon = obj.optString("icon");
        summary = obj.optString("summary");
        homePageImage = obj.optString("homepage-image");
        description = obj.optString("description");
        downloads = obj.optString("downloads");
        star = obj.optString("star");
        // "images" is read as text and then parsed as a JSON array; when it is empty, imageList
        // stays null.
        String imagesStr = obj.optString("images");
        if(!TextUtils.isEmpty(imagesStr)) {
        	try {
        		// The list exists before parsing, so a parse error leaves the items read up to
        		// that point.
        		imageList = new ArrayList<String>();
				JSONArray array = new JSONArray(imagesStr);
	        	for(int i = 0; i < array.length(); i++) {
	        		imageList.add(array.getString(i));
	        	}
			} catch (JSONException e) {
				YLog.e(this, "ClubInfo error with message: " + e);
			}
        }
	}
    
    @Override
    public String toString() {
    	return appName + " |" + status + "| " + isDownloading;
    }
}
