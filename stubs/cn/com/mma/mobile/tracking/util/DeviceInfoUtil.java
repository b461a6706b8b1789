// Stand-in for the MMA ad-monitoring SDK's device helpers (cn.com.mma.mobile.tracking.util.DeviceInfoUtil, not served
// by any registry).
package cn.com.mma.mobile.tracking.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class DeviceInfoUtil {
    public static boolean isEmulator(Context context) {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || "goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE);
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
