/*
 * Reads device and app details from Android APIs: model, OS release, app versionName, platform
 * name and a device id. getDeviceId joins the serial, Android ID, Wi-Fi MAC and model and returns
 * the SHA hex digest of that string. The serial, Android ID and MAC parts fall back to an empty
 * string in most cases where they cannot be read.
 */
package com.netease.mam.agent.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 设备信息收集类
 */
public class DeviceUtils {
    
    // Constants
    private static final String INVALID_ANDROID_ID = "9774d56d682e549c";
    private static String appVersion = null;
    
    
    // Public methods
    /**
     * 取得设备标示符
     * @param context
     * @return
     */
    public static String getDeviceId(Context context) {
        String serial = getsSerial();
        String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        // A null Android ID, or one equal to INVALID_ANDROID_ID in any letter case, is left out of
        // the id input.
        if (androidId == null || androidId.toLowerCase().equals(INVALID_ANDROID_ID)) {
            androidId = "";
        }
        String macAddr = getMacAddr(context);
        // The parts are joined with no separator before hashing, so the id changes whenever any
        // part changes; for example, granting Wi-Fi permission adds the MAC.
        return SHA(serial + androidId + macAddr + getModel());
    }
    
    
    /**
     * 
     * 获取手机型号，硬件平台
     *
     * @return String
     */
    public static String getModel() {
        return Build.MODEL;
    }
    
    
    /**
     * 取得SID串号
     * 
     * @return
     */
    private static String getsSerial() {
        String serial = "";
        try {
            // Build.SERIAL is read by reflection; any failure, including a null field value,
            // leaves the empty string.
            serial = Build.class.getField("SERIAL").get(null).toString();
        } catch (Exception e) {
            // nothing
        }
        return serial;
    }
    
    
    /**
     * SHA
     * 
     * @param toConvert 原始数据
     * @return SHA数据
     */
    private static String SHA(String toConvert) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA");
            byte[] digest = md.digest(toConvert.getBytes("UTF-8"));
            // The digest bytes are read as a positive number and printed in hex, so leading zero
            // bytes are dropped and the result can be shorter than twice the digest length.
            return new BigInteger(1, digest).toString(16);
        } catch (NoSuchAlgorithmException e) {
            // A missing algorithm or encoding is rethrown unchecked, so getDeviceId can fail with
            // a RuntimeException.
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
    
    
    /**
     * 取得MAC
     * @param context
     * @return
     */
    private static String getMacAddr(Context context) {
        String macAddr = "";
        // Without ACCESS_WIFI_STATE granted to this package, Wi-Fi is not queried and the MAC part
        // stays empty.
        boolean isGetMac = context.getPackageManager().checkPermission("android.permission.ACCESS_WIFI_STATE",
                context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        if (isGetMac) {
            try {
                WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wifiMgr != null) {
                    WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                    if (wifiInfo != null) {
                        macAddr = wifiInfo.getMacAddress();
                    }
                }
            } catch (Exception e) {
                // Errors from the Wi-Fi service are only logged, keeping the empty MAC.
                LogUtils.logConsole(e.getMessage());
            }
        }
        return macAddr;
    }
    
    
    /**
     * 主程序的应用版本
     * @return
     */
    public static String getAppVersion(Context context) throws Exception {
        // While appVersion is null, the versionName comes from PackageManager, whose
        // NameNotFoundException propagates to the caller.
        if (appVersion == null) {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return packInfo.versionName;
        } else {
            return appVersion;
        }
    }
    
    
    /**
     * 获取系统版本
     * @return
     */
    public static String getDeviceVersion() {
        return Build.VERSION.RELEASE;
    }
    
    
    public static String getPlatform() {
        return "Android";
    }
}
