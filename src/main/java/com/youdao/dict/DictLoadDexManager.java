/*
 * Keeps two kinds of marker files that processes use to coordinate start-up. The first is a mark
 * under the app's data directory, named after the SHA1 digest of classes2.dex in the installed
 * package's jar manifest. It exists once dex installation has finished, so other processes can
 * tell whether they still have to wait. The second is a pair of launch flag files on external
 * storage, which record whether a normal launch or a dex launch has started. The class also has
 * helpers that identify the current process by its name.
 */
package com.youdao.dict;

import android.content.Context;
import android.os.Environment;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.youdao.dict.common.utils.PackageUtil;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

public class DictLoadDexManager {

    private static final String TAG = "loadDex";

    /**
     * Both flag paths are fixed when the class loads, under Youdao/Dict on external storage.
     */
    private static File launchFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Youdao/Dict/", "launch.dat");
    private static File dexLaunchFile =  new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Youdao/Dict/", "dexLaunch.dat");

    /**
     * Relative folder under the app's data directory that holds the digest-named mark.
     */
    private static final String SECONDARY_FOLDER_NAME = "code_cache" + File.separator + "secondary-dexes";

    /**
     * 该进程是否需要等待dex执行完毕
     *
     * @param context 上下文
     * @return true - 应该等待dex执行完毕;false - 不需要等待
     */
    public static boolean shouldWaitForDex(Context context) {
        // Returns true only when a mark name can be built and no file exists at that path. If the
        // digest cannot be read, the result is false, so the caller does not wait.
        File markFile = getMarkFile(context);
        if (markFile != null && !markFile.exists()) {
            return true;
        }
        return false;
    }

    /**
     * 标识dex已经执行结束
     *
     * @param context 上下文
     */
    public static void installFinish(Context context) {
        // If the digest is unavailable, only a short failure toast is shown. Otherwise the mark
        // path is made to exist, which turns a later shouldWaitForDex into false; IO errors are
        // only logged.
        File markFile = getMarkFile(context);
        if (markFile == null) {
            Toast.makeText(context, "初始化失败", Toast.LENGTH_SHORT).show();
        } else {
            markFile.mkdirs();
            try {
                markFile.createNewFile();
            } catch (IOException e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    /**
     * Deleting the mark makes shouldWaitForDex return true again for this package.
     */
    public static void clearMark(Context context) {
        File markFile = getMarkFile(context);
        if (markFile != null && markFile.exists()) {
            markFile.delete();
        }
    }

    /**
     * The mark's name is the digest itself, so a package whose classes2.dex digest is different
     * looks for a different mark and does not see an older one.
     */
    private static File getMarkFile(Context context) {
        String sha1_value = getFileSha1(context);
        if (sha1_value == null) {
            return null;
        }
        File new_folder = new File(context.getApplicationInfo().dataDir, SECONDARY_FOLDER_NAME);
        return new File(new_folder, getFileSha1(context));
    }

    /**
     * 获取当前安装包清单中classes2.dex的Sha1值
     *
     * @param context 上下文
     * @return sha1值
     */
    private static String getFileSha1(Context context) {
        // Reads the per-entry attributes of the installed package's jar manifest and returns the
        // SHA1-Digest recorded for classes2.dex. Any failure, such as a missing manifest or entry
        // (the lookup then fails with a null), is caught and gives null. The jar is closed in
        // every case.
        String path = context.getApplicationInfo().sourceDir;
        JarFile jarFile = null;
        try {
            jarFile = new JarFile(path);
            java.util.jar.Manifest mf = jarFile.getManifest();
            Map<String, Attributes> map = mf.getEntries();
            Attributes a = map.get("classes2.dex");
            return a.getValue("SHA1-Digest");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (jarFile != null) {
                try {
                    jarFile.close();
                } catch (IOException e) {
                    Log.e(TAG, e.toString());
                }
            }
        }
        return null;
    }

    public static boolean isLoadDexProcess(Context context) {
        // A secondary process is recognised by ":load" appearing anywhere in its name.
        String processName = PackageUtil.getProcessNameByPID(context, Process.myPid());
        return !TextUtils.isEmpty(processName) && processName.contains(":load");
    }

    public static boolean isDictProcess(Context context) {
        String processName = PackageUtil.getProcessNameByPID(context, Process.myPid());
        // Only an exact match with the package name counts as the main dictionary process.
        return !TextUtils.isEmpty(processName) && processName.equals("com.youdao.dict");
    }
    /**
     * All four launch-flag methods are synchronized on the class and share one lock. When external
     * storage is not mounted, this method reports that a launch has already started.
     */
    public synchronized static boolean isLaunchStared() {
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            return true;
        }else{
            return launchFile.exists();
        }

    }

    /**
     * With true, the flag file and any missing parent folders are created if the file is absent.
     * With false, the file is deleted if present. Every other combination, and unmounted storage,
     * does nothing.
     */
    public synchronized static void markLaunch(boolean blaunch) {
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            return;
        }
        if (!launchFile.exists() && blaunch) {
            try{
                if(!launchFile.getParentFile().exists()){
                    launchFile.getParentFile().mkdirs();
                }
                launchFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else if (launchFile.exists() && !blaunch) {
            launchFile.delete();
        }
    }

    /**
     * Same rule as isLaunchStared, but for the dex-launch flag: unmounted storage counts as
     * started.
     */
    public synchronized static boolean isDexLaunchStared() {
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            return true;
        }else{
            return dexLaunchFile.exists();
        }

    }

    /**
     * Mirrors markLaunch for the dex-launch flag file: create it on true, delete it on false, and
     * do nothing when storage is not mounted.
     */
    public synchronized static void markDexLaunch(boolean blaunch) {
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            return;
        }
        if (!dexLaunchFile.exists() && blaunch) {
            try{
                if(!dexLaunchFile.getParentFile().exists()){
                    dexLaunchFile.getParentFile().mkdirs();
                }
                dexLaunchFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else if (dexLaunchFile.exists() && !blaunch) {
            dexLaunchFile.delete();
        }
    }
}
