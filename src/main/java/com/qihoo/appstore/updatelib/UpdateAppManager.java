/*
 * Checks whether the app-store package is installed, asks an update endpoint for the latest
 * version of this app or of a given package, and hands an update off to the app store or to the
 * system installer. getAppInfo builds a query URL from the package name, version code, APK MD5, OS
 * level, two device identifiers and the channel, fetches it with getJson and turns the reply into
 * an AppInfo with parseJson. startAppStoreToUpdate only works after init has set a channel: it
 * fires a background logging request, builds a launch intent and fills it with one of two sets of
 * extras chosen by the installed store's version code. installApp opens the system installer and
 * registers an InstallReceiver that launches the store for the pending package once the store's
 * own package is added. The channel lives on the singleton, while device identifiers are cached in
 * static fields and in preferences.
 */
package com.qihoo.appstore.updatelib;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAppManager {

	private final static String Tag = "UpdateAppManager";

	/**
	 * Sent as the sdk_version parameter, always the last parameter in both update query URLs.
	 */
	private static int SDK_VERSION = 1;

	// 单例模式
	private static UpdateAppManager mInstance = null;

	/**
	 * Lazily created singleton; the static helpers read the channel through it, so every caller
	 * sees the value set by the last init.
	 */
	public static synchronized UpdateAppManager getInstance() {
		if (mInstance == null) {
			mInstance = new UpdateAppManager();
		}
		return mInstance;
	}

	// -1 表示尚未初始化渠道
	private int mChannel = -1;

	/**
	 * 设置渠道ID
	 * 
	 * @param channel
	 */
	public void init(int channel) {
		// Any value other than -1 lets startAppStoreToUpdate proceed; the same value is sent as
		// chpart in every request URL.
		this.mChannel = channel;
	}

	private static final String APPSTORE_PKGNAME = "com.qihoo.appstore";

	/**
	 * searchPkgUseStartAppInfo
	 */
	private static final String LAUNCH_APPSTORE_KEY = "activityKey";
	private static final String LAUNCH_APPSTORE_PACKAGE_NAME = "search_content";
	private static final String LAUNCH_APPSTORE_APP_INFO_ACTIVITY = "appInfo";

	/**
	 * 通过startType启动activity
	 */
	private static final String START_ACTIVITY_FROM_OUTSIDE_FROM = "from_out_side";
	private static final String START_ACTIVITY_TO_APP_INFO_AUTO_DOWNLOAD_KEY = "auto_download";
	private static final String START_ACTIVITY_INDEX = "start_activity_index";
	/**
	 * Sent under start_activity_index only on the new-protocol launch path.
	 */
	private static final int APP_STORE_INTENT_START_APP_INFO_INDEX = 30;

	/**
	 * 手机助手外部启动自己页面统一渠道标识：1302
	 */
	private static final String START_ACTIVITY_SOURCE_STYPE_TYPE = "from_out_side_start_type";

	/**
	 * Uppercase digits, so getMd5 yields uppercase hex while MD5encode yields lowercase.
	 */
	private final static char[] HEX = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	/**
	 * The initial text acts as a "not read yet" marker: getIMEI queries the device only while the
	 * field still holds it.
	 */
	private static String sImei = "360imei";
	private static String sImei2;

	/**
	 * 检测appstore是否安装
	 * 
	 * @param context
	 * @return
	 */
	public static boolean appstoreInstalled(Context context) {
		boolean installed = false;
		PackageManager packageManager = context.getPackageManager();
		// getPackageInfo throws NameNotFoundException when the package is absent, so reaching the
		// next line means it is installed.
		try {
			packageManager.getPackageInfo(APPSTORE_PKGNAME, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			installed = false;
		}
		return installed;
	}

	/**
	 * 获取当前app的最新版本号
	 * 
	 * @param context
	 * @return
	 */
	public static AppInfo getAppInfo(Context context) {
		String url = getUrl(context);
		String jsonString = getJson(context, url);
		AppInfo appInfo = null;
		// A null or empty body, from a non-200 reply or any network error, yields null without
		// parsing.
		if (!TextUtils.isEmpty(jsonString)) {
			appInfo = parseJson(jsonString);
		}
		return appInfo;
	}

	/**
	 * 获取指定pkg的最新版本号
	 * 
	 * @param context
	 * @return
	 */
	public static AppInfo getAppInfo(Context context, String pkgName, String md5, String versionCode) {
		String url = getUrl(context, pkgName, md5, versionCode);
		String jsonString = getJson(context, url);
		AppInfo appInfo = null;
		if (!TextUtils.isEmpty(jsonString)) {
			appInfo = parseJson(jsonString);
		}
		return appInfo;
	}

	/**
	 * Parameters are appended in a fixed order, each followed by '&' except sdk_version, e.g.
	 * ...&chpart=7&sdk_version=1. A failed version lookup sends -1, and a failed hash sends the
	 * text "null".
	 */
	private static String getUrl(Context context) {

		String url = "https://update-api.example/index/upgrade?";

		String param_packageName = "package=" + context.getPackageName() + "&";

		String version = "version=" + getVersionCode(context) + "&";

		String os = "os=" + Build.VERSION.SDK_INT + "&";

		// Hashes the whole installed APK on the calling thread.
		String md5 = getMd5(context);
		String param_md5 = "md5=" + md5 + "&";

		String m = "m=" + getIMEI(context) + "&";

		String m2 = "m2=" + getIMEI2(context) + "&";

		// Sends -1 if init was never called.
		String chpart = "chpart=" + UpdateAppManager.getInstance().mChannel + "&";

		String param_sdk_version = "sdk_version=" + SDK_VERSION;

		url = url + param_packageName + version + os + param_md5 + m + m2 + chpart + param_sdk_version;

		Log.d(Tag, "api url : " + url);
		return url;
	}

	/**
	 * Same layout as the other getUrl, but package, MD5 and version come verbatim from the caller
	 * instead of from this app.
	 */
	private static String getUrl(Context context, String param_package_name, String param_md5, String param_version) {

		String url = "https://update-api.example/index/upgrade?";

		String param_packageName = "package=" + param_package_name + "&";

		String param_version_code = "version=" + param_version + "&";

		String os = "os=" + Build.VERSION.SDK_INT + "&";

		String param_md5_ = "md5=" + param_md5 + "&";

		String m = "m=" + getIMEI(context) + "&";

		String m2 = "m2=" + getIMEI2(context) + "&";

		String chpart = "chpart=" + UpdateAppManager.getInstance().mChannel + "&";

		String param_sdk_version = "sdk_version=" + SDK_VERSION;

		url = url + param_packageName + param_version_code + os + param_md5_ + m + m2 + chpart + param_sdk_version;

		Log.d(Tag, "api url : " + url);
		return url;
	}

	/**
	 * 获取手机助手更新的下载地址
	 * 
	 * @return
	 */
	public String getAppStoreDownloadUrl() {
		// UpdateDownload compares its URL against this exact string to pick the notification
		// label, so both must stay in step.
		String url = "https://update-api.example/channel/getUrl?src=" + UpdateAppManager.getInstance().mChannel + "&app=zs";
		Log.d(Tag, "app store url: " + url);
		return url;
	}

	/**
	 * Returns null on a non-200 status or on any exception; the body is buffered whole in 1 KB
	 * chunks and decoded with the platform default charset.
	 */
	private static String getJson(Context context, String urlString) {
		String data = null;
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			URL url = new URL(urlString);

			conn = (HttpURLConnection) url.openConnection();
			conn.connect();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				is = conn.getInputStream();
				ByteArrayOutputStream sb = new ByteArrayOutputStream();
				byte[] bytes = new byte[1024];
				int len = 0;
				while ((len = is.read(bytes)) != -1) {
					sb.write(bytes, 0, len);
				}
				data = new String(sb.toByteArray());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The stream is closed before the connection is disconnected, each only if it was
			// opened.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return data;
	}

	private static String getMd5(Context context) {
		String path = context.getApplicationInfo().publicSourceDir;
		File apkFile = new File(path);
		return md5(apkFile);
	}

	private static String md5(File file) {
		InputStream fis = null;
		byte[] buffer = new byte[1024];
		int numRead = 0;

		String md5 = null;
		try {
			fis = new FileInputStream(file);
			MessageDigest md5_ = MessageDigest.getInstance("MD5");
			// Reading stops once read returns 0 or -1; any exception leaves md5 null.
			while ((numRead = fis.read(buffer)) > 0) {
				md5_.update(buffer, 0, numRead);
			}
			md5 = (toHex(md5_.digest()));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return md5;
	}

	/**
	 * Each byte becomes two hex digits, high nibble first; masking before the shift keeps the
	 * index within 0..15 for negative bytes, e.g. byte -81 (0xAF): -81 & 0xF0 = 160, >> 4 = 10 ->
	 * 'A', and -81 & 0xF = 15 -> 'F', giving "AF".
	 */
	private static String toHex(byte b[]) {
		StringBuilder md5 = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			md5.append(HEX[(b[i] & (0xf0)) >> 4]).append(HEX[b[i] & 0xf]);
		}
		return md5.toString();
	}

	private static int getVersionCode(Context context) {
		// Stays -1 if this app's own package lookup fails.
		int code = -1;
		try {
			code = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return code;
	}

	private static AppInfo parseJson(String jsonString) {
		AppInfo appInfo;
		try {
			appInfo = new AppInfo();
			// The opt getters return false, 0 or "" for missing keys, so only text that is not a
			// JSON object yields null.
			JSONObject jobj = new JSONObject(jsonString);
			appInfo.newVersion = jobj.optBoolean("new_version");
			appInfo.versionCode = jobj.optLong("version_code");
			appInfo.saveUpdate = jobj.optBoolean("save_update");
			appInfo.size = jobj.optLong("size");
			appInfo.saveSize = jobj.optLong("save_size");
			appInfo.updateTxt = jobj.optString("update_txt");
			appInfo.versioName = jobj.optString("version_name");
			appInfo.downloadUrl = jobj.optString("download_url");
		} catch (JSONException e) {
			appInfo = null;
			e.printStackTrace();
		}
		return appInfo;
	}

	/**
	 * 检测手机中的360手机助手版本，如果版本不支持显示应用详情结果则启动360zhushou
	 * 
	 * @param context
	 *            上下文
	 * @param pkgName
	 *            需要通过360zhushou升级的程序包名
	 * @param autoDowload
	 *            true则360zhushou启动后马上进入下载流程，否则展示下载页面
	 * @return 启动结果，0成功，-1渠道未初始化或包名非法，-2 没有找到启动项，-3启动异常
	 */
	public static int startAppStoreToUpdate(Context context, String pkgName, boolean autoDowload) {
		// Stays -1 when the channel is unset or pkgName is empty; in that case nothing is logged
		// or launched.
		int result = -1;
		if ((getInstance().mChannel != -1) && !TextUtils.isEmpty(pkgName)) {
			Intent intent4StartAppStore;
			// 记录外部启动App360Zhushou的初始化次数
			logForIntent(context);
			intent4StartAppStore = initIntent(context);
			if (intent4StartAppStore == null) {
				return -2;
			}
			// 2、检测手机中的360手机助手版本
			if (isLowVersion(context)) {
				// 3、低版本则走老流程
				intent4StartAppStore.putExtra(LAUNCH_APPSTORE_KEY, LAUNCH_APPSTORE_APP_INFO_ACTIVITY);
				intent4StartAppStore.putExtra(LAUNCH_APPSTORE_PACKAGE_NAME, pkgName);
				intent4StartAppStore.putExtra("startype", 1302);
				intent4StartAppStore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent4StartAppStore.putExtra("exit_directly", true);
				result = startAppStore(context, intent4StartAppStore);
			} else {
				// 4、否则走新流程
				// 4.2新协议部分
				/**
				 * Key:START_ACTIVITY_INDEX
				 */
				intent4StartAppStore.putExtra(START_ACTIVITY_INDEX, APP_STORE_INTENT_START_APP_INFO_INDEX);
				/**
				 * 需要进入详情页面的应用的包名 Key:START_ACTIVITY_FROM_OUTSIDE_FROM Value:包名
				 */
				intent4StartAppStore.putExtra(START_ACTIVITY_FROM_OUTSIDE_FROM, pkgName);
				/**
				 * Key:"pkg_name" Value:包名
				 */
				intent4StartAppStore.putExtra("pkg_name", pkgName);
				/**
				 * 嵌入详细页面选项：true：进入详情页面马上进行更新，false：进入详情页面悬浮显示更新
				 * Value:boolean Key:START_ACTIVITY_TO_APP_INFO_AUTO_DOWNLOAD_KEY
				 * ="auto_download"
				 */
				intent4StartAppStore.putExtra(START_ACTIVITY_TO_APP_INFO_AUTO_DOWNLOAD_KEY, autoDowload);
				// 应用后台
				intent4StartAppStore.putExtra("exit_directly", true);
				// 5、启动appstore
				result = startAppStore(context, intent4StartAppStore);
			}
		}
		return result;

	}

	/**
	 * 记录来自外部调用的初始化动作
	 * 
	 * @param context
	 *            上下文环境
	 */
	private static void logForIntent(final Context context) {
		// Fire-and-forget: the caller never learns the outcome, and a non-200 reply is thrown only
		// to reach the failure log.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				HttpURLConnection conn = null;
				try {
					String url = "https://update-api.example/AppStore/info?";
					url += "m=" + getIMEI(context) + "&";
					url += "m2=" + getIMEI2(context) + "&";
					url += "chpart=" + getInstance().mChannel;
					url += "&func=2&param=1";
					Log.d(Tag, "logForIntent : " + url);
					URL url_ = new URL(url);
					conn = (HttpURLConnection) url_.openConnection();
					conn.connect();
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						Log.d(Tag, "logForIntent :  success");
					} else {
						throw new Exception();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.d(Tag, "logForIntent :  fail");
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				return null;
			}
		}.execute();

	}

	/**
	 * 检查App360Zhushou的版本是否适用于UpdateLib库
	 * 
	 * @param context
	 *            上下文环境
	 * @return true 为低版本
	 */
	private static boolean isLowVersion(Context context) {
		// Defaults to true so a missing package counts as low; e.g. versionCode 199800 is low
		// while 199801 uses the new protocol.
		boolean isLowVersion = true;
		PackageManager packageManager = context.getPackageManager();
		try {

			PackageInfo packageInfo = packageManager.getPackageInfo(APPSTORE_PKGNAME, PackageManager.GET_ACTIVITIES);
			if (packageInfo.versionCode >= 199801) {
				isLowVersion = false;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return isLowVersion;
	}

	/**
	 * 初始化一个Intent
	 * 
	 * @param context
	 *            上下文环境
	 * @return Intent，360手机助手没有启动项时为null
	 */
	private static Intent initIntent(Context context) {
		// Returns null when the package is not installed or has no launcher activity, which the
		// caller maps to -2.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(APPSTORE_PKGNAME);
		if (intent == null) {
			return null;
		}
		intent.putExtra(START_ACTIVITY_SOURCE_STYPE_TYPE, 1302);
		intent.putExtra("startype", 1302);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/**
	 * 尝试启动App360Zhushou
	 * 
	 * @param context
	 *            上下文环境
	 * @param intent
	 *            Intent参数
	 * @return 0成功，-2 没有找到启动项，-3启动异常
	 */
	private static int startAppStore(Context context, Intent intent) {
		// ActivityNotFoundException maps to -2, any other exception to -3, and success to 0.
		int result = -2;
		try {
			context.startActivity(intent);
			result = 0;
		} catch (ActivityNotFoundException e) {
			result = -2;
		} catch (Exception e) {
			result = -3;
		}
		return result;
	}

	/**
	 * 获取IMEI
	 * 
	 * @param c
	 * @return
	 */
	private static String getIMEI(Context c) {
		try {
			// The device is queried once; a null id is replaced by a fixed default so later calls
			// skip the query, while an exception (e.g. a SecurityException without phone-state
			// permission) leaves the marker in place so the next call retries.
			if ("360imei".equals(sImei)) {
				TelephonyManager telephonyManager = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
				sImei = telephonyManager.getDeviceId();
				if (sImei == null) {
					sImei = "360_DEFAULT_IMEI";
				}
			}
		} catch (Exception e) {
		}

		return sImei;
	}

	/**
	 * IMEI2. 获取顺序： pref > md5(imei+androidid+serialno)
	 * 
	 * @param context
	 * @return
	 */
	private static String getIMEI2(Context context) {
		// A value stored in preferences wins; an empty string means it has not been computed yet.
		sImei2 = PreferenceManager.getDefaultSharedPreferences(context).getString("app_store_imei", "");
		if (!TextUtils.isEmpty(sImei2)) {
			return sImei2;
		}

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = null;
		try {
			imei = tm.getDeviceId();
		} catch (Exception e) {
		}
		String AndroidID = Settings.System.getString(context.getContentResolver(), "android_id");
		String serialNo = getDeviceSerial();
		// Null parts concatenate as the text "null", e.g. a null imei, id "abc" and serial "" hash
		// the string "nullabc".
		sImei2 = MD5encode(imei + AndroidID + serialNo);
		Log.d("getIMEI2", "imei=" + imei + "; AndroidID=" + AndroidID + "; serialNo:" + serialNo + "; sImei2:" + sImei2);
		// Saved synchronously so later calls return the same value even if its inputs change.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("app_store_imei", sImei2).commit();

		return sImei2;
	}

	private static String getDeviceSerial() {
		String serial = "";
		try {
			// android.os.SystemProperties is not in the public SDK, so it is reached by
			// reflection; any failure leaves the empty string.
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class);
			serial = (String) get.invoke(c, "ro.serialno");
		} catch (Exception ignored) {

		}
		return serial;
	}

	/**
	 * MD5编码
	 * 
	 * @param string
	 * @return
	 */
	private static String MD5encode(String string) {
		// Returns null if hashing fails; the input is encoded with the platform default charset.
		String hash = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(string.getBytes());
			byte b[] = md.digest();

			int i;

			StringBuffer buf = new StringBuffer("");
			for (int offset = 0; offset < b.length; offset++) {
				// Converts each signed byte to 0..255 and pads values below 16, e.g. -5 -> 251 ->
				// "fb" and 10 -> "0a", always two lowercase digits.
				i = b[offset];
				if (i < 0)
					i += 256;
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}

			hash = buf.toString();
		} catch (Exception ignored) {
		}
		return hash;
	}

	/**
	 * 安装应用
	 * 
	 * @param context
	 *            上下文
	 * @param apkPath
	 *            下载到本地的document的文件路径
	 * @param pkgName
	 *            app包名
	 */
	public static void installApp(Context context, final String apkPath, String pkgName) {
		// Returns silently, registering nothing, for a null context or an empty path.
		if (context == null || TextUtils.isEmpty(apkPath)) {
			return;
		}

		// The receiver is registered on the application context so it outlives the calling
		// activity; it is removed either by itself on the store install or by the timer after 240
		// seconds, and the second removal's exception is swallowed.
		final Context applicationContext = context.getApplicationContext();
		final InstallReceiver receiver = new UpdateAppManager.InstallReceiver(pkgName);
		// 应用安装成功广播的action
		IntentFilter filter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
		filter.addDataScheme("package");
		applicationContext.registerReceiver(receiver, filter);
		Thread timeoutThread = new Thread() {
			@Override
			public void run() {
				try {
					sleep(240 * 1000);
					applicationContext.unregisterReceiver(receiver);
				} catch (Exception e) {
				}
			}
		};
		timeoutThread.start();
		Intent intentl = new Intent("android.intent.action.VIEW");
		intentl.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// A file: URI pointing straight at the APK path.
		Uri uri = Uri.fromFile(new File(apkPath));
		intentl.setDataAndType(uri, "application/vnd.android."
				+ "package-archive");
		context.startActivity(intentl);
	}

	/**
	 * Remembers which package to update and, when the store's package is added, launches the store
	 * with auto-download on, then unregisters itself.
	 */
	public static class InstallReceiver extends BroadcastReceiver {

		private final String Tag = "InstallReceiver";
		private String mPkgName;

		public InstallReceiver(String pkg) {
			mPkgName = pkg;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(Tag, " action:" + action);
			// 接收安装广播
			if (action.equalsIgnoreCase("android.intent.action.PACKAGE_ADDED")) {
				// For a package: URI the scheme-specific part is the package name.
				String packageName = intent.getData().getSchemeSpecificPart();
				if (packageName.equals(APPSTORE_PKGNAME)) {
					// 安装之后检测更新
					UpdateAppManager.startAppStoreToUpdate(context, mPkgName, true);
					try {
						context.getApplicationContext().unregisterReceiver(
								this);
					} catch (Exception e) {
					}
				}
			}

		}
	}

}
