/*
 * Gathers device and app details: a short key=value summary of selected build fields and version
 * info, the OS version and model, the screen size in pixels, and a device identifier. getImei
 * caches its result in a static field. It tries the telephony device id when READ_PHONE_STATE is
 * granted and otherwise uses a random identifier kept in a file, so the identifier lasts across
 * runs. Methods that take no context depend on AppUtil's stored application context.
 */
package com.netease.atm.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import com.netease.atm.sdk.util.storage.StorageUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class DevicesUtils {
    private static final String TAG = "DevicesUtils";
    /**
     * Cached identifier; once it is non-blank, it is returned without further lookups.
     */
    private static String deviceImei = null;

    /**
     * 收集设备参数信息
     *
     * @param ctx
     */
    public static String collectDeviceInfo(Context ctx) {
        if (ctx == null) {
            return "";
        }
        StringBuffer sbBuffer = new StringBuffer();
        // A HashMap, so the order of the pairs in the output string is not fixed.
        Map<String, String> infos = new HashMap<String, String>();
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // A missing version name is written as the literal text null.
                String versionName = pi.versionName == null ? "null"
                        : pi.versionName;
                String versionCode = pi.versionCode + "";
                infos.put("versionName", versionName);
                infos.put("versionCode", versionCode);
            }
            // Reads every static field of Build by reflection. A field whose value is null throws
            // on toString, and that error is only logged, so the other fields are still collected.
            Field[] fields = Build.class.getDeclaredFields();
            for (Field field : fields) {
                try {
                    field.setAccessible(true);
                    infos.put(field.getName(), field.get(null).toString());
                    Log.d(TAG, field.getName() + " : " + field.get(null));
                } catch (Exception e) {
                    SDKLogger.e(DevicesUtils.class, "an error occured when collect crash info", e);
                }
            }
            Set<Map.Entry<String, String>> entries = infos.entrySet();
            String key;
            String value;
            for (Map.Entry<String, String> entry : entries) {
                key = entry.getKey();
                value = entry.getValue();
                // Only these six keys reach the output, compared ignoring case. Each pair ends
                // with a space, for example "BRAND=x versionCode=3 ".
                if ("FINGERPRINT".equalsIgnoreCase(key) || "BOARD".equalsIgnoreCase(key)
                        || "PRODUCT".equalsIgnoreCase(key) || "BRAND".equalsIgnoreCase(key)
                        || "versionCode".equalsIgnoreCase(key) || "versionName".equalsIgnoreCase(key)) {
                    sbBuffer.append(key).append("=").append(value).append(" ");
                }
            }
        } catch (Exception e) {
            SDKLogger.e(DevicesUtils.class, "an error occured when collect package info", e);
        }

        return sbBuffer.toString();
    }

    public static String getImei() {
        // 如果imei不为空，则返回，避免重复获取。
        if (StringUtil.isNotBlank(deviceImei)) {
            return deviceImei;
        }

        Context context = AppUtil.getApplicationContext();
        if (context == null) {
            SDKLogger.d(DevicesUtils.class, "getImei, context is null!");
            return null;
        }

        // Without the permission, the telephony id is skipped and the file-based id is used.
        if (AppUtil.checkHasPermission("android.permission.READ_PHONE_STATE")) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceImei = tm.getDeviceId();
        }

        // Covers both a missing permission and a telephony id that comes back blank.
        if (StringUtil.isBlank(deviceImei)) {
            deviceImei = getDeviceId();
        }
        return deviceImei;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceType() {
        return Build.MODEL;
    }

    /**
     * 手机像素
     *
     * @return
     */
    public static int[] getScreenSize() {
        WindowManager wm = (WindowManager) AppUtil.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        int[] size = new int[2];
        // Display.getSize exists from API 13 on, hence the check; older versions use the width and
        // height getters.
        if (Build.VERSION.SDK_INT > 12) {
            Point outSize = new Point();
            wm.getDefaultDisplay().getSize(outSize);
            size[0] = outSize.x;
            size[1] = outSize.y;
        } else {
            size[0] = wm.getDefaultDisplay().getWidth();
            size[1] = wm.getDefaultDisplay().getHeight();
        }

        return size;
    }

    private static String getDeviceId() {
        String uuidFile = ".uuid";
        String uuid = null;
        if (StringUtil.isBlank(uuid)) {
            // If temp storage already has the file, its content is reused. Otherwise a new UUID is
            // generated with its dashes removed, leaving 32 hex characters, and it is written to
            // the file so later runs can read the same value.
            String uuidPath = StorageUtil.getReadPath(uuidFile, StorageUtil.StorageType.TYPE_TEMP);
            if (StringUtil.isNotBlank(uuidPath)) {
                uuid = StorageUtil.readFile(uuidPath);
            } else {
                uuid = UUID.randomUUID().toString().replaceAll("-", "");
                uuidPath = StorageUtil.getWritePath(AppUtil.getApplicationContext(), uuidFile,
                        StorageUtil.StorageType.TYPE_TEMP);
                try {
                    StorageUtil.writeToFile(uuid, uuidPath);
                } catch (Exception e) {
                    // A failed write is only logged, and the newly generated id is still returned.
                    SDKLogger.e(DevicesUtils.class, "write file error", e);
                }
            }
        }

        return uuid;
    }
}
