/*
 * Collects facts about the running app and device once, at construction, and turns them into
 * URL-encoded query-string fragments for requests. The constructor fills in the screen size, the
 * package info, a device id kept in preferences and a vendor tag, and it reads the stored abtest
 * value from the default shared preferences. getCommonInfo and getCommonInfoWithoutAnd build their
 * strings on first use and cache them, and readAbtest rebuilds both caches after reading
 * preferences again. The name used in keyfrom is static, so setName on any instance changes it for
 * all of them.
 */
package com.youdao.commoninfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

public class Agent {
	/**
	 * Shared by every instance. setName replaces it, and keyFrom reads it each time it builds its
	 * string.
	 */
	private static String name = "youdao";
	/**
	 * Platform release string, URL-encoded as UTF-8. This runs in a field initializer, before the
	 * constructor body.
	 */
	private String mid = encode(Build.VERSION.RELEASE);
    /**
     * Device model with every character dropped except ASCII letters, digits and . _ - /, and with
     * each space turned into '_'. For example, 'Nexus 5' becomes 'Nexus_5'.
     */
    private String model = escapeSource(Build.MODEL);
    private Context mContext;
    private SharedPreferences mPrefs;
    private TelephonyManager telManager;
    private PackageInfo packageInfo;
    private int screenWidth, screenHeight;
    private String screen, imei, vendor,abtest;
    private ConnectivityManager connManager;
    /**
     * Cached query fragments, where null means not yet built. commonInfo starts with '&' and
     * commonInfoWithoutAnd does not.
     */
    private String commonInfo;
    private String commonInfoWithoutAnd;
    private static Map<String,String> map;
    /**
     * Stays false until readAbtest copies the stored 'newui' flag.
     */
    private boolean newUI;

    /**
     * initMisc, initIMEI and initVendor rely on mPrefs, telManager and mContext being set first.
     * setName here overwrites the static name for every Agent that already exists.
     */
    Agent(Context context, String appname, String vendor) {
        mContext = context;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        connManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        initMisc();
        initIMEI();
        initVendor(vendor);
        setName(appname);
        abtest = mPrefs.getString("abtest", null);
    }

    /**
     * 得到通用信息string
     * @return String
     */
    public String getCommonInfoWithoutVendor() {
        String value = commonInfo;
        // Built fresh on each call and never cached. It has the same fields as getCommonInfo
        // except vendor.
        StringBuffer sb = new StringBuffer();
        sb.append("&keyfrom=").append(URLEncoder.encode(keyFrom()));
        sb.append("&model=").append(URLEncoder.encode(model()));
        sb.append("&mid=").append(URLEncoder.encode(mid()));
        sb.append("&imei=").append(URLEncoder.encode(imei()));
        sb.append("&screen=").append(URLEncoder.encode(screen()));
        // abtest is added only when it is non-null and non-empty; otherwise the fragment ends at
        // screen.
        if(!TextUtils.isEmpty(abtest)) {
        	sb.append("&abtest=").append(URLEncoder.encode(abtest()));
        }
        
        value = sb.toString();
        if (value.isEmpty()) {
            value = "";
        }
        return value;
    }

	public String getCommonInfo() {
		// Built only once. A later change to abtest shows up only after readAbtest calls
		// updateCommonInfo. A typical result looks like
		// '&keyfrom=app.2.1.android&model=Nexus_5&...&screen=1080x1920'.
		if (commonInfo == null) {

			StringBuffer sb = new StringBuffer();

			sb.append("&keyfrom=").append(URLEncoder.encode(keyFrom()));
			sb.append("&model=").append(URLEncoder.encode(model()));
			sb.append("&mid=").append(URLEncoder.encode(mid()));
			sb.append("&imei=").append(URLEncoder.encode(imei()));
			sb.append("&vendor=").append(URLEncoder.encode(vendor()));
			sb.append("&screen=").append(URLEncoder.encode(screen()));
			if (!TextUtils.isEmpty(abtest)) {
				sb.append("&abtest=").append(URLEncoder.encode(abtest()));
			}
			commonInfo = sb.toString();
		}
		return commonInfo;
	}

    /**
     * 得到去掉前面&符号的通用信息string
     * @return String
     */
    public String getCommonInfoWithoutAnd() {
        // Same fields as getCommonInfo without the leading '&', so it can start a query string. It
        // is also built once and cached.
        if (commonInfoWithoutAnd == null) {
            StringBuffer sb = new StringBuffer();

            sb.append("keyfrom=").append(URLEncoder.encode(keyFrom()));
            sb.append("&model=").append(URLEncoder.encode(model()));
            sb.append("&mid=").append(URLEncoder.encode(mid()));
            sb.append("&imei=").append(URLEncoder.encode(imei()));
            sb.append("&vendor=").append(URLEncoder.encode(vendor()));
            sb.append("&screen=").append(URLEncoder.encode(screen()));
            if(!TextUtils.isEmpty(abtest)) {
            	sb.append("&abtest=").append(URLEncoder.encode(abtest()));
            }
            commonInfoWithoutAnd = sb.toString();
        }
        return commonInfoWithoutAnd;
    }

    /**
     * Rebuilds the commonInfo cache every time it is called. readAbtest uses it so a newly read
     * abtest value takes effect.
     */
    private void updateCommonInfo() {
        StringBuffer sb = new StringBuffer();

        sb.append("&keyfrom=").append(URLEncoder.encode(keyFrom()));
        sb.append("&model=").append(URLEncoder.encode(model()));
        sb.append("&mid=").append(URLEncoder.encode(mid()));
        sb.append("&imei=").append(URLEncoder.encode(imei()));
        sb.append("&vendor=").append(URLEncoder.encode(vendor()));
        sb.append("&screen=").append(URLEncoder.encode(screen()));
        if (!TextUtils.isEmpty(abtest)) {
            sb.append("&abtest=").append(URLEncoder.encode(abtest()));
        }
        commonInfo = sb.toString();
    }

    /**
     * Rebuilds the cache without the leading '&' every time it is called, alongside
     * updateCommonInfo.
     */
    private void updateCommonInfoWithoutAnd() {
        StringBuffer sb = new StringBuffer();

        sb.append("keyfrom=").append(URLEncoder.encode(keyFrom()));
        sb.append("&model=").append(URLEncoder.encode(model()));
        sb.append("&mid=").append(URLEncoder.encode(mid()));
        sb.append("&imei=").append(URLEncoder.encode(imei()));
        sb.append("&vendor=").append(URLEncoder.encode(vendor()));
        sb.append("&screen=").append(URLEncoder.encode(screen()));
        if (!TextUtils.isEmpty(abtest)) {
            sb.append("&abtest=").append(URLEncoder.encode(abtest()));
        }
        commonInfoWithoutAnd = sb.toString();
    }

    /**
     * Reads abtest and newui from preferences again and then rebuilds both cached strings. Call it
     * after updateAbtest or updateNewUI, because those two only write preferences.
     */
    public void readAbtest() {
        abtest = mPrefs.getString("abtest", null);
        newUI = mPrefs.getBoolean("newui", false);

        updateCommonInfo();
        updateCommonInfoWithoutAnd();
    }

    /**
     * Saves the value synchronously with commit. The in-memory abtest and the cached strings keep
     * the old value until readAbtest runs.
     */
    public void updateAbtest(String ab) {
        mPrefs.edit().putString("abtest", ab).commit();
    }

    public boolean newUI() {
        return newUI;
    }

    /**
     * Only writes the stored flag; newUI() returns the new value after readAbtest.
     */
    public void updateNewUI(boolean newui) {
        mPrefs.edit().putBoolean("newui", newui).commit();
    }

	public String abtest() {
		return abtest;
	}
    public String imei() {
        return imei;
    }

    public PackageInfo pkgInfo() {
        return packageInfo;
    }

    /**
     * Reads versionName from the PackageInfo that initMisc loaded during construction.
     */
    public String version() {
        return packageInfo.versionName;
    }

    public String screen() {
        return screen;
    }

    public int screenWidth() {
        return screenWidth;
    }

    public int screenHeight() {
        return screenHeight;
    }

    public String vendor() {
        return vendor;
    }

    public String mid() {
        return mid;
    }

    public String model() {
        return model;
    }

    public String UA(){
        return "android";
    }

	/**
	 * Looked up live on each call and not cached. It maps the active connection to 'wifi', '2g',
	 * '3g', '4g' or 'unknown', and otherwise to the platform's type name. For example, a mobile
	 * link with the HSPA subtype gives '3g', and no active network gives 'unknown'.
	 */
	public String network() {
		String tFlag = null;

		if (null == connManager) {
			tFlag = "unknown";
		} else {
			NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
			if (null == networkInfo) {
				tFlag = "unknown"; // No internet
			} else {
				int tNetType = networkInfo.getType();
				switch (tNetType) {
				case ConnectivityManager.TYPE_WIFI:
					tFlag = "wifi";
					break;
				case ConnectivityManager.TYPE_MOBILE:
					switch (networkInfo.getSubtype()) {
					case TelephonyManager.NETWORK_TYPE_UNKNOWN:
						tFlag = "unknown";
						break;
					case TelephonyManager.NETWORK_TYPE_GPRS:
					case TelephonyManager.NETWORK_TYPE_CDMA:
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_1xRTT:
					case TelephonyManager.NETWORK_TYPE_IDEN:
						tFlag = "2g";
						break;
					case TelephonyManager.NETWORK_TYPE_UMTS:
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_HSUPA:
					case TelephonyManager.NETWORK_TYPE_HSPA:
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
					case 14:
					case 15:
						tFlag = "3g";
						break;
					case TelephonyManager.NETWORK_TYPE_LTE:
						tFlag = "4g";
						break;
					// Mobile subtypes not listed above fall back to the network type name instead
					// of a generation label.
					default:
						tFlag = networkInfo.getTypeName();
					}
					break;
				default:
					tFlag = networkInfo.getTypeName();
				}
			}
		}
        return tFlag;
    }

    /**
     * Rebuilt on every call from the static name and the package versionName. For example, name
     * 'app' and version '2.1' give 'app.2.1.android'.
     */
    public String keyFrom() {
        return name + "." + version() + "." + "android";
    }

    /**
     * Keeps ASCII letters, digits and . _ - /, maps a space to '_' and drops every other
     * character. For example, 'Mi 4 (LTE)' becomes 'Mi_4_LTE'.
     */
    private String escapeSource( String src ){
        StringBuilder sb = new StringBuilder();
        for( char c : src.toCharArray() ){
            if( c >= 'a' && c <= 'z' ){
                sb.append(c);
            }else if( c >= 'A' && c <= 'Z'){
                sb.append(c);
            }else if( c >= '0' && c <= '9'){
                sb.append(c);
            }else if( c == '.' || c == '_' || c == '-' || c == '/' ){
                sb.append(c);
            }else if( c == ' ' ){
                sb.append('_');
            }
        }
        return sb.toString();
    }
    /**
     * If the package lookup throws NameNotFoundException, the stack trace is printed and
     * packageInfo stays null.
     */
    private void initMisc() {
        try {
            packageInfo = mContext.getPackageManager().getPackageInfo( mContext.getPackageName(), 0 );
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // Width and height in pixels from the display metrics at construction, for example
        // '1080x1920'.
        screen = dm.widthPixels +"x" +dm.heightPixels ;
    }

    /**
     * Returns an empty string when encoding throws, including on null input, so mid is never null.
     */
    private String encode(String text) {
        String encoded = "";
        try {
            encoded = URLEncoder.encode(text, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encoded;
    }

    private void initIMEI() {
        String deviceId;

        // A saved 'deviceId' takes priority, so once a value is stored it stays the same on every
        // later construction.
        deviceId = mPrefs.getString("deviceId", null);
        if (deviceId == null) {
            try {
                deviceId = telManager.getDeviceId();
            } catch (SecurityException e) {
                // device id not available to this app; a random one is used
            }
            // Used when the telephony call threw SecurityException or returned null. Whichever
            // value is chosen is committed below.
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
            }

            mPrefs.edit().putString("deviceId", deviceId).commit();
        }

        imei = deviceId;
    }

    /**
     * A non-empty argument is used as given and is not saved. Otherwise the saved 'vendor' is
     * used, and if that is empty, the first line of the 'vendor.txt' asset is read, trimmed and
     * saved.
     */
    private void initVendor(String v) {
        if (TextUtils.isEmpty(v)) {
            try {
                vendor = mPrefs.getString("vendor", null);
                if (TextUtils.isEmpty(vendor)) {

                    InputStream is = mContext.getAssets().open("vendor.txt");

                    BufferedReader bf = new BufferedReader(new InputStreamReader(is));

                    vendor = bf.readLine();
                    is.close();

                    if (!TextUtils.isEmpty(vendor)) {
                        vendor = vendor.trim();
                        mPrefs.edit().putString("vendor", vendor).commit();
                    } else {
                        // Used when the asset's first line is missing or empty.
                        vendor = "EMPTY_VENDOR";
                    }
                }
            } catch (FileNotFoundException e) {
                // The fallback tags set here and below are not saved, so the asset is tried again
                // on the next construction.
                vendor = "NO_SET_VENDOR";
            } catch (IOException e) {
                vendor = "ERROR_VENDOR";
            }
        } else {
            vendor = v;
        }
    }
    /**
     * Writes the static field, so keyfrom changes for every Agent. Strings that are already cached
     * keep the old name until they are rebuilt.
     */
    public void setName(String name) {
    	Agent.name = name;
    }
}
