/*
 * Resolves read and write paths for storage categories through the YXExternalStorage singleton,
 * and checks free space before any write path is handed out. The space check uses a per-type
 * minimum and a warning threshold. Cache scanning walks each StorageType's directory recursively
 * and merges the per-directory results into one ScanInfo keyed by absolute path. Two small helpers
 * overwrite a file with a string and read the first line of a file.
 */
package com.netease.atm.sdk.util.storage;

import android.content.Context;
import android.text.TextUtils;

import com.netease.atm.sdk.util.SDKLogger;
import com.netease.atm.sdk.util.ToastUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class StorageUtil {

    private static final String APK_DIRECTORY_NAME = "apk/";
    private static final String TEMP_DIRECTORY_NAME = "temp/";

    /**
     * Minimum free space is 20 * 1024 * 1024 = 20,971,520 bytes; below it, writes are refused.
     */
    private static final long THRESHOLD_MIN_SPCAE = 20 * 1024 * 1024;
    /**
     * Free space at or above the minimum but below 100 MB still allows the write and only logs a
     * warning.
     */
    private static final  long THRESHOLD_WARNING_SPACE = 100 * 1024 * 1024;
    private static final long BYTES_PER_MEGABYTE = 1024 * 1024;

    /**
     * Storage categories, each carrying its subdirectory name and cache retention;
     * scanCleanCacheDirectory iterates over all of them.
     */
    public enum StorageType {
        TYPE_APK(APK_DIRECTORY_NAME, false, 0),
        TYPE_TEMP(TEMP_DIRECTORY_NAME, false, 0),

        ;

        public String storageDirName;
        public boolean storageByMD5;

        /**
         * Set from THRESHOLD_MIN_SPCAE for every constant; hasEnoughSpaceForWrite compares free
         * space against this value.
         */
        public long storageMinSize;
        public int keepCacheDays; // scan cache days, < 0 will not recycle file

        StorageType(String dirName, boolean storageByMD5, int keepCacheDays) {
            this.storageDirName = dirName;
            this.storageByMD5 = storageByMD5;
            this.storageMinSize = THRESHOLD_MIN_SPCAE;
            this.keepCacheDays = keepCacheDays;
        }


    }

    /**
     * Cache scan result mapping absolute path to file length in bytes: hitFileMap holds files
     * older than the retention window and missFileMap holds the rest.
     */
    public static class  ScanInfo {
        public Map<String, Long> hitFileMap = new HashMap<String, Long>();
        public Map<String, Long> missFileMap = new HashMap<String, Long>();

        /**
         * If a path appears in both scans, the other scan's size wins, since putAll overwrites
         * existing keys.
         */
        public void merge(ScanInfo other) {
            hitFileMap.putAll(other.hitFileMap);
            missFileMap.putAll(other.missFileMap);
        }
    }

    public static void onMount(boolean mount) {
        YXExternalStorage.getInstance().onExternalStorageStateChange();
    }

    public static String getDirectoryByDirType(StorageType fileType) {
        return YXExternalStorage.getInstance().getDirectoryByDirType(fileType);
    }

    public static String getWritePath(Context context, String filename, StorageType fileType) {
        return getWritePath(context, filename, fileType, true);
    }

    public static String getWritePath(String filename, StorageType fileType) {
        return getWritePath(null, filename, fileType, true);
    }

    /**
     * Behaves exactly like the Context-less getWritePath, including the space check and toast
     * tips.
     */
    public static String getDownloadPath(String filename, StorageType fileType) {
        return getWritePath(null, filename, fileType, true);
    }

    /**
     * Returns null when space is insufficient or the storage layer yields an empty path. Otherwise
     * it creates any missing parent directories, so callers can open the file at the returned path
     * directly.
     */
    private static String getWritePath(Context context, String filename, StorageType fileType, boolean tip) {
        String writepath = null;
        if (hasEnoughSpaceForWrite(context, fileType, tip)) {
            writepath = YXExternalStorage.getInstance().getWritePath(filename, fileType);
            if(TextUtils.isEmpty(writepath)) {
                writepath = null;
            } else {
                File parentDir = new File(writepath).getParentFile();
                if(parentDir != null && !parentDir.exists()) {
                    parentDir.mkdirs();
                }
            }
        }

        return writepath;
    }


    public static String getReadPath(String filename, StorageType fileType) {
        return YXExternalStorage.getInstance().getReadPath(filename, fileType);
    }

    public static String getReadDir(String dirName, StorageType fileType) {
        return YXExternalStorage.getInstance().getReadDir(dirName, fileType);
    }

    /**
     * With 50 MB free, 50 MB >= 20 MB allows the write, but 50 MB < 100 MB logs a warning and, if
     * showTips is set, shows a toast; the result is true. When external storage is missing, it
     * returns false without checking space.
     */
    public static boolean hasEnoughSpaceForWrite(Context context, StorageType fileType, boolean showTips) {
        boolean enoughFlag = true;

        if (!isExternalStorageExist()) {
            if(showTips) {
                ToastUtils.showToast("请插入SD卡");
            }
            SDKLogger.e(StorageUtil.class, "sdcard_not_exist_error");
            enoughFlag = false;
        } else {
            long freeSpace = getAvailableExternalSize();
            if (freeSpace < fileType.storageMinSize) {
                if(showTips) {
                    ToastUtils.showToast("存储空间不足，无法保存此次多媒体消息");
                }
                SDKLogger.e(StorageUtil.class, "sdcard_not_enough_error");
                enoughFlag = false;
            } else if (freeSpace < THRESHOLD_WARNING_SPACE) {
                if(showTips) {
                    ToastUtils.showToast("剩余存储空间很少，建议清理存储卡");
                }
                SDKLogger.e(StorageUtil.class, "sdcard_not_enough_warning");
            }
        }

        return enoughFlag;
    }

    public static long getAvailableExternalSize() {
        return YXExternalStorage.getInstance().getAvailableExternalSize();
    }

    public static boolean isExternalStorageExist() {
        return YXExternalStorage.getInstance().isExternalStorageExist();
    }


    /**
     * A type whose scan returns null, because its directory is missing or keepCacheDays is
     * negative, contributes nothing; if no type qualifies, the result is an empty ScanInfo.
     */
    public static ScanInfo scanCleanCacheDirectory() {
        ScanInfo resultDirectories = new ScanInfo();
        ScanInfo purgeDirectories;
        for (StorageType type : StorageType.values()) {
            purgeDirectories = scanCleanCacheDirectory(type);
            if (purgeDirectories != null) {
                resultDirectories.merge(purgeDirectories);
            }
        }

        return resultDirectories;
    }

    private static ScanInfo scanCleanCacheDirectory(StorageType type) {
        ScanInfo resultDirectories = null;
        String directoryPath = YXExternalStorage.getInstance().getDirectoryByDirType(type);

        File file = new File(directoryPath);
        if (file.exists()
                && file.isDirectory()) {
            if (type.keepCacheDays >= 0) { //type keepCacheDays < 0, not run recycle  cache
                resultDirectories = scanDirectoryRecursion(file, type.keepCacheDays);
            }
        }
        return resultDirectories;
    }


    /**
     * Depth-first walk that merges subdirectory results in, and skips the file named
     * YXExternalStorage.NO_MEDIA_FILE_NAME so it is never reported for cleanup.
     */
    private static ScanInfo scanDirectoryRecursion(File directory, int keepCacheDays) {
        ScanInfo resultDirectories = new ScanInfo();
        File[] subFileArray = directory.listFiles();
        for (int i = 0; i < subFileArray.length; i++) {
            File subFile = subFileArray[i];
            if (subFile.isDirectory()) {
                resultDirectories.merge(scanDirectoryRecursion(subFile, keepCacheDays));
            } else if (subFile.isFile() && !subFile.getName().equals(YXExternalStorage.NO_MEDIA_FILE_NAME)) {
                if (isEarly(keepCacheDays, subFile.lastModified())) {
                    resultDirectories.hitFileMap.put(subFile.getAbsolutePath(), subFile.length());
                } else {
                    resultDirectories.missFileMap.put(subFile.getAbsolutePath(), subFile.length());
                }
            }
        }
        return resultDirectories;
    }

    /**
     * True when the timestamp is more than life_day days old. For example, life_day 3 gives 3 * 24
     * * 3600 * 1000 = 259,200,000 ms, so a file modified four days ago is early; with life_day 0,
     * any file modified before now is early. The 24L makes the product long arithmetic, so large
     * day counts do not overflow int.
     */
    public static boolean isEarly(int life_day, long past) {
        return getNow_millisecond() - past > life_day * 24L * 3600 * 1000;
    }

    public static long getNow_millisecond() {
        Date now = new Date();
        return now.getTime();
    }

    /**
     * Replaces the file's contents with the string encoded in the platform default charset;
     * exceptions reach the caller after the stream is closed.
     */
    public static void writeToFile(String str, String filePath) throws Exception{
        FileOutputStream fout = null;
        try {
            File file = new File(filePath);
            fout = new FileOutputStream(file);
            byte[] bytes = str.getBytes();
            fout.write(bytes);
        } finally {
            if (fout != null) {
                fout.close();
            }
        }
    }

    /**
     * Returns only the first line, or null if the file is empty or any error occurs; errors are
     * logged rather than thrown.
     */
    public static String readFile(String filePath) {
        FileInputStream fileIn = null;
        BufferedReader bufIn = null;
        String result = null;
        try {
            fileIn = new FileInputStream(new File(filePath));
            bufIn = new BufferedReader(new InputStreamReader(fileIn));

            result = bufIn.readLine();
        } catch(Exception e) {
            SDKLogger.e(StorageUtil.class, "read uuid from " + filePath, e);
        } finally {
            try {
                if(fileIn != null) {
                    fileIn.close();
                }
                if(bufIn != null) {
                    bufIn.close();
                }
            } catch(Exception e) {
                SDKLogger.e(StorageUtil.class, "close file error", e);
            }
        }

        return result;
    }
}
