/*
 * Supplies a per-install device identifier, plus helpers for network state, display metrics and
 * density conversion. The identifier is resolved once per process into mIMEI. It comes first from
 * the yddevice preferences; failing that, from the telephony device id, which is swapped for a
 * random UUID when empty or listed in an optional check file. The result is then written back to
 * preferences, and later calls return the cached value without touching the file or preferences.
 */
package com.youdao.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.UUID;

public class YDDevice {
	/**
	 * Process-wide cache; once it is non-null, every getIMEI overload returns it directly.
	 */
	private static String mIMEI = null;


	public static String getIMEI(Context ctx) {
		// A typed null selects the File overload, since a bare null literal would be ambiguous
		// between the File and InputStream versions.
		File f = null;
		return getIMEI(ctx, f);
	}

	public static String getIMEI(Context ctx, File checkFile) {
		if (mIMEI == null) {
            InputStream is = null;
            // If the file is unreadable or fails to open, is stays null, so checkIMEI reports no
            // match and the device id is used unchecked.
            if (checkFile != null) {
                try {
                    if (checkFile.canRead()) {
                        is = new FileInputStream(checkFile);
                    }
                } catch (Exception e) {

                }
            }

			try {
				mIMEI = getIMEI(ctx, is);
			} finally {
				// Closed even if the lookup throws; the file is opened only while the cache is
				// empty.
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return mIMEI;
	}

	public static String getIMEI(Context ctx, InputStream is) {
		if (mIMEI == null) {
			// A stored value wins over the telephony id, so the check list is consulted only the
			// first time an install resolves its id.
			mIMEI = PrefsUtil.getIMEI(ctx, null);
			if (mIMEI == null) {						
				TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
				mIMEI = telephonyManager.getDeviceId();
				// a missing id, or one found in the check list, is replaced by a random one
				if (mIMEI == null || mIMEI.equals("") || checkIMEI(mIMEI, is)) {
					mIMEI = "" + UUID.randomUUID().toString();
				}

				// Persisting keeps a random UUID the same across restarts instead of generating a
				// new one in each process.
				PrefsUtil.setIMEI(ctx, mIMEI);				
			}
		}
		return mIMEI;
	}
	
	/**
	 * Reads the stream line by line and returns true on the first line equal to imei, ignoring
	 * case. A null argument, a read error before any match, or no match at all gives false.
	 */
	private static boolean checkIMEI(String imei, InputStream is) {
		if (imei == null || is == null) {
			return false;
		}
		
    	BufferedReader reader = null;
    	try {
    		reader = new BufferedReader(new InputStreamReader(is));
    		for(String imeiInList; (imeiInList =reader.readLine()) != null; ){
    			if (imei.equalsIgnoreCase(imeiInList)) {
    				return true;
    			}
    		}
    	}catch(Exception e){
    		
    	}finally {
			if (reader != null){
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
    	
    	return false;
	}

	public static WifiInfo getWifiInfo(Context ctx) {
		WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.getConnectionInfo();
	}
	
	public static String getSSID(Context ctx) {
		WifiInfo info = getWifiInfo(ctx);
		return (info == null)?null:info.getSSID();
	}
	
	public static String getMacAddress(Context ctx) {
		WifiInfo info = getWifiInfo(ctx);
		return (info == null)?null:info.getMacAddress();
	}
	
	public static NetworkInfo getNetworkInfo(Context ctx) {
		ConnectivityManager connMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		return connMgr.getActiveNetworkInfo();
	}
	
	public static boolean isWifiConnected(Context ctx) {
		NetworkInfo info = getNetworkInfo(ctx);
		// A Wi-Fi network that is still connecting counts as connected here, whereas
		// isNetworkConnected requires isConnected.
		return (info == null)?false:(((info.isConnected() || info.getState() == NetworkInfo.State.CONNECTING) && info.getType() == ConnectivityManager.TYPE_WIFI));
	}
	
	public static boolean isNetworkConnected(Context ctx) {
		NetworkInfo info = getNetworkInfo(ctx);
		return (info == null)?false:info.isConnected();
	}
	
	@SuppressLint("NewApi")
	public static int getRotation(Context ctx) {
		WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		// Display.getRotation exists only from API level 8, so older devices fall back to
		// getOrientation.
		return (Build.VERSION.SDK_INT < 8)?display.getOrientation():display.getRotation();
	}
	
	public static DisplayMetrics getDefaultDisplayMetrics(Context ctx) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);		
		return dm;
	}
	
	public static DisplayMetrics getResourceDisplayMetrics(Context ctx) {
		return ctx.getResources().getDisplayMetrics();
	}
	
	public static int dip2px(Context ctx, float dpValue) {
		DisplayMetrics dm = getResourceDisplayMetrics(ctx);
		final float scale = dm.density;
		// Adding 0.5 before the int cast rounds positive values to the nearest integer: 10.3 dp at
		// density 2.0 gives 20.6 + 0.5 = 21.1, so 21 px.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context ctx, float pxValue) {
		DisplayMetrics dm = getResourceDisplayMetrics(ctx);
		final float scale = dm.density;
		return (int) (pxValue / scale + 0.5f);
	}
	
	public static int sp2px(Context ctx, float spValue) {
		DisplayMetrics dm = getResourceDisplayMetrics(ctx);
		final float scale = dm.scaledDensity; 
		return (int) (spValue * scale + 0.5f);
	}
	
	public static float px2sp(Context ctx, float pxValue) {
		DisplayMetrics dm = getResourceDisplayMetrics(ctx);
		final float scale = dm.scaledDensity; 
		// Unlike the other converters, this returns an unrounded float.
		return pxValue / scale;
	}

	static class PrefsUtil {
		private final static String mNameSpace = "yddevice";
		/**
		 * Created lazily from the application context, so the cached instance does not hold an
		 * Activity; volatile makes the assignment visible across threads.
		 */
		private volatile static SharedPreferences mPrefs = null;

		private final static String TYPE_IMEI = "imei";
	
		private PrefsUtil() {
		}
	
		private static SharedPreferences getSharePreferences(Context ctx) {
			if (mPrefs == null) {
				mPrefs = ctx.getApplicationContext().getSharedPreferences(mNameSpace, Context.MODE_PRIVATE);
			}
			return mPrefs;
		}
	
		public static String getIMEI(Context ctx, String defValue) {
			return getSharePreferences(ctx).getString(TYPE_IMEI, defValue);
		}
	
		public static void setIMEI(Context ctx, String imei) {
			// commit writes synchronously, so the value is stored before getIMEI returns.
			getSharePreferences(ctx).edit().putString(TYPE_IMEI, imei).commit();
		}		
	}
}
