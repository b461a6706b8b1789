// Part of the Weibo SDK stand-in (not served by any registry): whether the Weibo app is installed on this device.
package com.sina.weibo.sdk;

import android.content.Context;
import android.content.pm.PackageManager;

public class WeiboApp {
    public static final String PACKAGE = "com.sina.weibo";

    public static boolean isInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
