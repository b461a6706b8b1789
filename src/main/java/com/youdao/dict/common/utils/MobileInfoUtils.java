package com.youdao.dict.common.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.youdao.dict.env.Env;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Facts about the device and the app for requests and feedback, read from Env's agent.
 */
public class MobileInfoUtils {

    public static String getAppVersion() {
        return Env.agent().version();
    }

    public static String getDeviceId() {
        return Env.agent().imei();
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Width x height in pixels, e.g. 1080x1920.
     */
    public static String getScreenResolution() {
        return Env.agent().screenWidth() + "x" + Env.agent().screenHeight();
    }

    public static String getNetworkTypeName(Context context) {
        return NetworkUtils.getNetName(context);
    }

    public static boolean isSDCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The first IPv4 address of this device that is not a loopback, or "" when there is none.
     */
    public static String getLocalIpAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no address can be read
        }
        return "";
    }
}
