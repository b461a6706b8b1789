package com.youdao.dict.model;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.services.ICheckServiceFinishedListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用的管理类，用于获取第三方应用列表
 * 
 * @see AppInfo
 */
public class AppInfoManager {

	/**
	 * Set when a scan finishes; getAppListString returns "" until then.
	 */
	private boolean isDone = false;
	
	private ArrayList<AppInfo> appList = new ArrayList<AppInfo>();
	private static AppInfoManager instance;
	private ICheckServiceFinishedListener mListener;
	
	public void setOnFinishListener(ICheckServiceFinishedListener l) {
		this.mListener = l;
	}
	
	/**
	 * Lazy singleton that is not synchronized.
	 */
	public static AppInfoManager getInstance() {
		if(instance == null) {
			instance = new AppInfoManager();
		}
		return instance;
	}
	
	public void obtainAppList(final PackageManager pm) {
		new UserTask<PackageManager, Void, Void>() {

			@Override
			public Void doInBackground(PackageManager... params) {
				// With a null manager isDone stays false, yet the listener still fires.
				if(params[0] != null) {
					List<PackageInfo> pack = params[0].getInstalledPackages(0);
					// An empty package list leaves the previous appList in place.
					if(pack.size() > 0) {
						appList.clear();
						for(PackageInfo packInfo : pack) {
							//过滤系统应用
							if((packInfo.applicationInfo.flags&ApplicationInfo.FLAG_SYSTEM)==0) {
								AppInfo app = new AppInfo();
								app.appName = packInfo.applicationInfo.loadLabel(params[0]).toString();
								app.packageName = packInfo.packageName;
								app.versionName = packInfo.versionName;
								app.versionCode = packInfo.versionCode;
								appList.add(app);
							}
						}
					}
					isDone = true;
				}
				return null;
			}
			
			@Override
            public void onPostExecute(Void result) {
				// Fires when the task completes, whether or not any apps were collected.
				if(mListener != null)
					mListener.checkTaskFinished();
			}
			
		}.execute(pm);
	}
	
	public String getAppListString() {
		if(!isDone) return "";
		JSONArray json = new JSONArray();
		for(AppInfo app : appList) {
			json.put(app.toJson());
		}
		// JSON text is Base64 encoded with line breaks (DEFAULT), then reversed as a whole; for
		// example "ab==" becomes "==ba".
		String before = json.toString();
		String after = Base64.encodeToString(before.getBytes(), Base64.DEFAULT);
		return new StringBuffer(after).reverse().toString();
	}
	
	// 应用信息
	private class AppInfo {
		public String appName = null;
		public String packageName = null;
		public String versionName = null;
		public int versionCode = 0;
		
		public JSONObject toJson() {
			JSONObject json =new JSONObject();
			try {
				// Short keys: n is the name, p the package, v the version name, c the version
				// code.
				json.put("n", appName);
				json.put("p", packageName);
				json.put("v", versionName);
				json.put("c", versionCode);
			} catch (JSONException e) {
			}
			return json;
		}
	}

}
