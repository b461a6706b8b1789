/*
 * Static helpers around the Android PackageManager: checking for, launching and installing other
 * apps, comparing version strings, and reading this app's own version, label, permissions and
 * meta-data. Some values are cached in static fields after the first lookup. loadVersionInfo fills
 * the version code, version name and app name together, and the permission string is built once. A
 * process-wide context must be stored with setApplicationContext before checkHasPermission and
 * other callers of getApplicationContext can work; until then that getter logs an error and
 * returns null.
 */
package com.netease.atm.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.atm.sdk.logfeedback.SDKFeedBackUtils;

import java.io.File;

public class AppUtil {
    /**
     * Holds the application context, not an activity context, so keeping it statically does not
     * hold an activity. It is set only through setApplicationContext.
     */
    private static Context applicationContex = null;
    /**
     * Cached comma-joined permission list; null means it has not been built yet.
     */
    private static String appPermissions = null;
    private static int versionCode;
    private static String versionName;
    private static String appName;

    public static Context getApplicationContext() {
        if (applicationContex == null) {
            // Reports the missing context but still returns null, so callers must check the
            // result.
            SDKFeedBackUtils.getInstance().postErrorNotHttpLog(AppUtil.class, "AppUtil.getApplicationContex() is null", null, null);
        }

        return applicationContex;
    }

    public static void setApplicationContext(Context ctx) {
        // ctx must be non-null.
        applicationContex = ctx.getApplicationContext();
    }

    /**
     * 查询其他应用是否安装
     *
     * @param context
     * @param packageName
     * @return
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        // Any lookup failure, including an app that is not installed, leaves this false.
        boolean bInstalled = false;
        try {
            if (StringUtil.isBlank(packageName)) {
                return false;
            }
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            if (info != null) {
                bInstalled = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return bInstalled;
    }

    /**
     * 启动其他应用
     *
     * @param context
     */
    public static void openApp(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        // Null when the package has no launch activity or is not installed; in that case nothing
        // starts.
        Intent openAppIntent = packageManager.getLaunchIntentForPackage(packageName);
        if (openAppIntent != null) {
            context.startActivity(openAppIntent);
        }
    }

    /**
     * 是否需要升级其他应用
     *
     * @param context
     * @param packageName
     * @return
     */
    public static boolean needUpgrade(Context context, String packageName, String versionNew) {
        if (StringUtil.isBlank(versionNew)) {
            return false;
        }

        // If the other app is not installed, its version name is null and no upgrade is reported.
        String versionOld = getVersionName4OtherApp(context, packageName);
        if (StringUtil.isBlank(versionOld)) {
            return false;
        }

        try {
            // Versions are compared numerically part by part. New 1.10 against old 1.9 compares 10
            // > 9 and returns true. New 2.0 against old 2.0.1 finds the shared parts equal, and
            // because the new version is not longer, it returns false.
            String[] versionNewParts = versionNew.split("\\.");
            String[] versionOldParts = versionOld.split("\\.");
            int partNewLen = versionNewParts.length;
            int partOldLen = versionOldParts.length;
            for (int i = 0; i < Math.min(partOldLen, partNewLen); i++){
                int newPart = Integer.parseInt(versionNewParts[i]);
                int oldPart = Integer.parseInt(versionOldParts[i]);
                if (newPart > oldPart) {
                    return true;
                } else if (newPart < oldPart) {
                    return false;
                }
            }
            // Extra trailing parts on the new version count only if they are non-zero: 1.2.0
            // against 1.2 gives false, and 1.2.1 against 1.2 gives true.
            if (partNewLen > partOldLen) {
                for (int i = partOldLen; i < partNewLen; i++) {
                    int newPart = Integer.parseInt(versionNewParts[i]);
                    if (newPart != 0) {
                        return true;
                    }
                }

                return false;
            } else {
                return false;
            }

        } catch (Exception e) {
            // A non-numeric part such as 1.2-beta throws NumberFormatException, which ends here
            // with false.
            SDKLogger.e(AppUtil.class, "InstallUtil needUpgrade error: " + versionNew + " " + versionOld);
            return false;
        }

    }

    public static final int getVersionCode(Context context) {
        // Zero also means not loaded, so a real version code of 0 repeats the lookup on every
        // call.
        if (versionCode == 0) {
            loadVersionInfo(context);
        }
        return versionCode;
    }

    public static final String getVersionName(Context context) {
        if(TextUtils.isEmpty(versionName)) {
            loadVersionInfo(context) ;
        }
        return versionName;
    }

    public static String getAppName(Context context) {
        if (TextUtils.isEmpty(appName)) {
            loadVersionInfo(context);
        }
        return appName ;
    }
    /**
     * Fills all three cached fields from one PackageInfo. If the lookup fails, they keep their
     * previous values.
     */
    private static final void loadVersionInfo(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            PackageManager pm = context.getPackageManager();
            if (pi != null) {
            	versionCode = pi.versionCode;
                versionName = pi.versionName;
                appName = pi.applicationInfo.loadLabel(pm).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            SDKLogger.e(AppUtil.class, "loadVersionInfo error", e);
        }
    }

    /**
     * Returns null for a package that is not installed, and needUpgrade treats that as no upgrade.
     */
    public static final String getVersionName4OtherApp(Context context, String name) {
        String version = null;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(name, 0);
            if (pi != null) {
                version = pi.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        return version;
    }

    public static int getVersionCode4OtherApp(Context ctx, String packageName) {
        // Stays 0 when ctx is null, the package is missing or any exception occurs.
        int versionCode = 0;

        try {
            if (ctx != null) {
                PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                if (packageInfo != null) {
                    versionCode = packageInfo.versionCode;
                }
            }
        } catch (Exception e) {
            SDKLogger.e(AppUtil.class, "an error occured when getVersionCode4OtherApp", e);
        }

        return versionCode;
    }

    /**
     * 安装apk
     *
     * @param filepath
     */
    public static void installApk(Context context, String filepath) {
        // The caller does not need an activity context, because the intent carries
        // FLAG_ACTIVITY_NEW_TASK.
        context.startActivity(getInstallApkIntent(filepath));
    }

    /**
     * 返回安装apk的Intent
     *
     * @param filepath
     * @return
     */
    public static Intent getInstallApkIntent(String filepath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File updateFile = new File(filepath);
        // A file Uri paired with the APK MIME type lets a package installer handle the intent.
        intent.setDataAndType(Uri.fromFile(updateFile),
                "application/vnd.android.package-archive");
        return intent;
    }

    /**
     * 获取应用申请的权限信息
     */
    public static String getPermissions(Context ctx) {
        if (null == ctx) {
            return "";
        }

        // After the first build the cached string is returned, even if that build failed and
        // produced an empty string.
        if (appPermissions != null) {
            return appPermissions;
        }

        StringBuilder buf = new StringBuilder();
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (packageInfo.requestedPermissions != null) {
                for (String perm : packageInfo.requestedPermissions) {
                    // Each permission gets a trailing comma; for example, two permissions A and B
                    // give "A,B,".
                    buf.append(perm).append(",");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            SDKLogger.e(AppUtil.class, "getPermissions error", e);
        }

        appPermissions = buf.toString();
        return appPermissions;
    }

    public static String getSspId(Context ctx) {
        // A non-blank value already in SSPUtil.sspId takes precedence over the manifest meta-data.
        if (StringUtil.isNotBlank(SSPUtil.sspId)) {
            return SSPUtil.sspId;
        }

        String sspId = null;
        try {
            ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            // Read from the application meta-data key com.netease.atm.sdk.sspId. The value is
            // returned but not stored back into SSPUtil.
            sspId = info.metaData == null ? null : info.metaData.getString("com.netease.atm.sdk.sspId");
            return sspId;
        } catch (PackageManager.NameNotFoundException e) {
            SDKLogger.e(AppUtil.class, "get ssp id failed!", e);
        }

        return null;
    }

    public static boolean checkHasPermission(String permission) {
        boolean hasPermission = false;
        // Depends on the context stored by setApplicationContext; without it the result is false.
        Context context = AppUtil.getApplicationContext();
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            int checkResult = pm.checkPermission(permission, context.getPackageName());
            if (checkResult == PackageManager.PERMISSION_GRANTED) {
                hasPermission = true;
            }
        }
        return hasPermission;
    }

}
