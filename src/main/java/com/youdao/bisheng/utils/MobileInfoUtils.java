package com.youdao.bisheng.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.youdao.dict.DictApplication;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 设备信息工具
 */
public class MobileInfoUtils {

    public static boolean isSDCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getNetworkTypeName(Context context) {
        return NetWorkUtils.getNetName(context);
    }

    public static String getDeviceId() {
        String id = Settings.Secure.getString(DictApplication.getInstance().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getSystemVersion() {
        return "android_" + Build.VERSION.RELEASE;
    }

    public static String getScreenResolution() {
        DisplayMetrics dm = DictApplication.getInstance().getResources().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    public static String getAppVersion() {
        Context context = DictApplication.getInstance();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> addrs = intf.getInetAddresses(); addrs.hasMoreElements();) {
                    InetAddress addr = addrs.nextElement();
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
        }
        return "";
    }
}
