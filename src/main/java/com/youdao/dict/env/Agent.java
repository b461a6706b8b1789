/*
 * Collects device and app details (package version, screen size, OS release, model, a persistent
 * device id, a vendor string and an A/B test value) and hands them to callers, mainly as URL query
 * strings and as a map of common request parameters. The constructor's init steps fill the fields
 * that updateCommonInfo and updateCommonInfoWithoutAnd read. Both strings stay cached until
 * readAbtest or setImeiForDebug rebuilds them. The default shared preferences keep the device id,
 * vendor, A/B test value and UI flag across launches, while network state and the Wi-Fi SSID are
 * read live on each call.
 */
package com.youdao.dict.env;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.youdao.common.log.YLog;
import com.youdao.dict.DictSetting;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.UUID;

public class Agent {

    private SharedPreferences mPrefs;
    private Context mContext;

    private TelephonyManager telManager;
    private ConnectivityManager connManager;

    /**
     * Cached query strings: commonInfo starts with "&" and has no ssid, while commonInfoWithoutAnd
     * starts with keyfrom= and holds the SSID as it was when the string was built.
     */
    private String commonInfo;
    private String commonInfoWithoutAnd;
    /**
     * imei holds the stored device id, which may be a random UUID (see initIMEI); vendor comes
     * from prefs, the assets file, a fallback label or changeVendor.
     */
    private String imei, vendor;
    /**
     * abtestForDebug replaces abtest in abtest() only while DictSetting.debugMode is true.
     */
    private String abtest, abtestForDebug;
    private boolean newUI;
    private String userAgent;

    private int screenWidth;
    private int screenHeight;

    // Build.VERSION.RELEASE encoded for mid
    private String mid;
    // Build.MODEL escaped for model
    private String model;
    // screen resolution like this: 480x800
    private String screen;
    // Package info
    private PackageInfo packageInfo;

    /**
     * initMisc must run before readAbtest because keyFrom() reads packageInfo. initIMEI and
     * initVendor must also come first, since readAbtest builds both common strings from imei and
     * vendor.
     */
    Agent(Context context) {
        abtestForDebug = null;
        mid = encode(android.os.Build.VERSION.RELEASE);
        model = escapeSource(android.os.Build.MODEL);

        mContext = context;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        telManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        connManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        initMisc();
        initIMEI();
        initVendor();
        readAbtest();
    }

    /**
     * Reads the current Wi-Fi SSID on each call through the application context. A quoted value
     * such as "\"Office\"" becomes Office, and a null SSID becomes an empty string.
     */
    private String getSSID() {
        WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context
                .WIFI_SERVICE);
        WifiInfo wi = wifiManager.getConnectionInfo();
        String ssid = wi.getSSID();
        if (ssid == null) {
            ssid = "";
        } else if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * Reloads the A/B test value and UI flag from prefs and rebuilds both cached strings; call it
     * after updateAbtest or updateNewUI, because those only write prefs.
     */
    public void readAbtest() {
        abtest = mPrefs.getString("abtest", null);
        newUI = mPrefs.getBoolean("newui", false);
        updateCommonInfo();
        updateCommonInfoWithoutAnd();
    }

    /**
     * Each value is URL-encoded with the one-argument URLEncoder, which uses the platform default
     * charset. abtest is appended only when the stored value is non-empty, but the appended value
     * comes from abtest(), so in debug mode it may be the override.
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
     * The common parameters starting with "&", built once and then reused.
     */
    public String getCommonInfo() {
        // This is null only if no rebuild has run yet; the constructor normally fills it through
        // readAbtest.
        if (commonInfo == null) {
            updateCommonInfo();
        }
        return commonInfo;
    }

    public String getCommonInfoWithoutAnd() {
        if (commonInfoWithoutAnd == null) {
            updateCommonInfoWithoutAnd();
        }
        return commonInfoWithoutAnd;
    }

    /**
     * Builds a new map on each call with the same URL-encoded values as the strings, plus an ssid
     * entry read live, so unlike the cached strings it follows the current Wi-Fi network.
     */
    public HashMap<String, String> getCommonInfoMap() {
        HashMap<String, String> commonIfno = new HashMap<String, String>();
        commonIfno.put("keyfrom", URLEncoder.encode(keyFrom()));
        commonIfno.put("model", URLEncoder.encode(model()));
        commonIfno.put("mid", URLEncoder.encode(mid()));
        commonIfno.put("imei", URLEncoder.encode(imei()));
        commonIfno.put("vendor", URLEncoder.encode(vendor()));
        commonIfno.put("screen", URLEncoder.encode(screen()));
        commonIfno.put("ssid", URLEncoder.encode(ssid()));
        if (!TextUtils.isEmpty(abtest)) {
           commonIfno.put("abtest", URLEncoder.encode(abtest()));
        }
        return commonIfno;
    }

    /**
     * Same rules as updateCommonInfo, without the leading "&" and with the SSID at build time,
     * e.g. keyfrom=mdict.7.2.android&model=...&ssid=Office.
     */
    private void updateCommonInfoWithoutAnd() {
        StringBuffer sb = new StringBuffer();

        sb.append("keyfrom=").append(URLEncoder.encode(keyFrom()));
        sb.append("&model=").append(URLEncoder.encode(model()));
        sb.append("&mid=").append(URLEncoder.encode(mid()));
        sb.append("&imei=").append(URLEncoder.encode(imei()));
        sb.append("&vendor=").append(URLEncoder.encode(vendor()));
        sb.append("&screen=").append(URLEncoder.encode(screen()));
        sb.append("&ssid=").append(URLEncoder.encode(ssid()));
        if (!TextUtils.isEmpty(abtest)) {
            sb.append("&abtest=").append(URLEncoder.encode(abtest()));
        }
        commonInfoWithoutAnd = sb.toString();
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String userAgent() {
        return userAgent;
    }

    public String abtest() {
        if (DictSetting.debugMode && abtestForDebug != null) {
            return abtestForDebug;
        }
        return abtest;
    }

    /**
     * Writes to prefs with apply() only; the abtest field and both common strings keep the old
     * value until readAbtest runs.
     */
    public void updateAbtest(String aabtest) {
        mPrefs.edit().putString("abtest", aabtest).apply();
    }

    public boolean newUI() {
        return newUI;
    }

    /**
     * Like updateAbtest, newUI() returns the old flag until readAbtest reloads it.
     */
    public void updateNewUI(boolean newui) {
        mPrefs.edit().putBoolean("newui", newui).apply();
    }


    public String imei() {
        return imei;
    }

    public String ssid() {
        return getSSID();
    }

    public PackageInfo pkgInfo() {
        return packageInfo;
    }

    /**
     * Relies on packageInfo from initMisc, which stays null if the package lookup failed.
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

    public String UA() {
        return "android";
    }

    /**
     * Maps the active network to a label. Wi-Fi gives "wifi"; mobile subtypes give "2g", "3g" or
     * "4g" (LTE); any other type or subtype gives the platform type name; no manager or no active
     * network gives "unknown".
     */
    public String network() {
        String networkStr = "unknown";
        if (connManager == null) {
            return networkStr;
        }
        NetworkInfo ni = connManager.getActiveNetworkInfo();
        if (ni == null) {
            return networkStr;
        }
        switch (ni.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                networkStr = "wifi";
                break;
            case ConnectivityManager.TYPE_MOBILE:
                switch (ni.getSubtype()) {
                    // An unknown mobile subtype keeps "unknown" instead of taking the type name.
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        break;
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        networkStr = "2g";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        networkStr = "3g";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        networkStr = "4g";
                        break;
                    default:
                        networkStr = ni.getTypeName();
                        break;
                }
                break;
            default:
                networkStr = ni.getTypeName();
                break;
        }
        return networkStr;
    }

    /**
     * For example, versionName 7.2 gives mdict.7.2.android.
     */
    public String keyFrom() {
        return "mdict." + version() + "." + UA();
    }

    /**
     * Keeps ASCII letters, digits and . _ - /, turns spaces into underscores and drops every other
     * character, so "Model A+(1)" becomes "Model_A1".
     */
    private String escapeSource(String source) {
        StringBuilder escaped = new StringBuilder();
        for (char c : source.toCharArray()) {
            if (c >= 'a' && c <= 'z') {
                escaped.append(c);
            } else if (c >= 'A' && c <= 'Z') {
                escaped.append(c);
            } else if (c >= '0' && c <= '9') {
                escaped.append(c);
            } else if (c == '.' || c == '_' || c == '-' || c == '/') {
                escaped.append(c);
            } else if (c == ' ') {
                escaped.append('_');
            }
        }
        return escaped.toString();
    }

    /**
     * A failed package lookup is only logged, which leaves packageInfo null. screen is width then
     * height in pixels, e.g. 1080x1920.
     */
    private void initMisc() {
        try {
            packageInfo = mContext
                    .getPackageManager().getPackageInfo( mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            YLog.e(this, e.toString());
        }
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        screen = dm.widthPixels + "x" + dm.heightPixels;
    }

    /**
     * UTF-8 URL-encodes s and returns an empty string if encoding throws.
     */
    private String encode(String s) {
        String tmp = "";
        try {
            tmp = URLEncoder.encode(s, "utf-8");
        } catch (Exception e) {
        }
        return tmp;
    }

    /**
     * Reuses the id stored under deviceId so it stays the same across launches. Only when none is
     * stored does it ask TelephonyManager, fall back to a random UUID if that is empty or refused,
     * and persist the result.
     */
    private void initIMEI() {
        String deviceId = mPrefs.getString("deviceId", null);
        if (TextUtils.isEmpty(deviceId)) {
            try {
                deviceId = telManager.getDeviceId();
            } catch (SecurityException e) {
                // device id not available to this app; a random one is used
            }
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = UUID.randomUUID().toString();
            }
            mPrefs.edit().putString("deviceId", deviceId).apply();
        }
        imei = deviceId;
    }

    /**
     * A non-empty vendor in prefs wins; otherwise the first line of assets/vendor.txt is trimmed
     * and persisted. An empty file or line gives EMPTY_VENDOR, a missing file NO_SET_VENDOR, and
     * another read error ERROR_VENDOR. None of these labels is persisted, so the asset is read
     * again on the next construction.
     */
    private void initVendor() {
        try {
            vendor = mPrefs.getString("vendor", null);
            if (TextUtils.isEmpty(vendor)) {
                InputStream is = mContext.getAssets().open("vendor.txt");
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                vendor = br.readLine();
                is.close();
                if (!TextUtils.isEmpty(vendor)) {
                    vendor = vendor.trim();
                    mPrefs.edit().putString("vendor", vendor).apply();
                } else {
                    vendor = "EMPTY_VENDOR";
                }
            }
        } catch (FileNotFoundException e) {
            vendor = "NO_SET_VENDOR";
        } catch (IOException e) {
            vendor = "ERROR_VENDOR";
        }
    }

    /**
     * Ignores null or empty input. The cached common strings are not rebuilt here and keep the old
     * vendor until readAbtest runs.
     */
    public void changeVendor(String vd) {
        if (!TextUtils.isEmpty(vd)) {
            vendor = vd;
            mPrefs.edit().putString("vendor", vendor).apply();
        }
    }

    /**
     * 判断是否有网络连接
     *
     * @return boolean
     */
    public boolean isNetWorkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return (info != null ? info.isAvailable() : false);
    }

    public boolean connectedAsWifi() {
        ConnectivityManager cm = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as well as a connected one.
        return info != null
                && (info.isConnected() || info.getState() == NetworkInfo.State.CONNECTING)
                && info.getType() == 1;
    }

    /**
     * Takes effect in abtest() only in debug mode, and the cached strings are not rebuilt here.
     */
    public void setAbtestForDebug(String abtest) {
        this.abtestForDebug = abtest;
    }

    /**
     * Replaces the device id in memory only, not in prefs, and rebuilds both strings so they carry
     * the new id at once.
     */
    public void setImeiForDebug(String imei) {
        this.imei = imei;
        updateCommonInfo();
        updateCommonInfoWithoutAnd();
    }
}
