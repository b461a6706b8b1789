/*
 * Resolves file and folder paths under an app directory on Android external storage, through one
 * lazily created instance shared by all callers. getInstance sets the directory name and then
 * reads the mount state, which also creates every storage-type subfolder, each with a .nomedia
 * file. The mount state is cached and is refreshed only by onExternalStorageStateChange. Read
 * paths join the root, the app directory, the type folder, an optional two-level hash prefix and
 * the file name, and they come back empty unless the target exists. Write paths skip that check
 * but first make sure the subfolders exist; an empty string stands for failure throughout.
 */
package com.netease.atm.sdk.util.storage;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.netease.atm.sdk.logfeedback.SDKFeedBackUtils;
import com.netease.atm.sdk.util.SDKLogger;
import com.netease.atm.sdk.util.StringUtil;
import com.netease.atm.sdk.util.ToastUtils;

import java.io.File;
import java.io.IOException;

// 单例
class YXExternalStorage {
    private static final String DEFAULT_APP_DIRECTORY_NAME = "netease_gamecenter";

    /**
     * Name of the empty marker file written into each created folder; Android's media scanner
     * skips folders that contain it.
     */
    protected static String NO_MEDIA_FILE_NAME = ".nomedia";

    // 应用目录名
    private String appDirectoryName;

    private static YXExternalStorage instance;

    /**
     * Root path of external storage, as read at the last mounted check; it is null after a check
     * found storage unmounted.
     */
    private String externalStorageDir = null;

    /**
     * Cached result of the last mount check; the public methods use this value instead of asking
     * Environment again.
     */
    private boolean mounted = false;

    /**
     * True once every type subfolder exists under the current root; while it is false, each
     * write-path request tries to create the folders again.
     */
    private boolean foldersReady = false;

    /**
     * 获取单例对象
     */
    public static synchronized YXExternalStorage getInstance() {
        if (instance == null) {
            instance = new YXExternalStorage();
            // The name must be set before loadStorageState, because folder creation builds paths
            // from it.
            instance.getAppDirectoryName(false);// 触发获取应用目录名等的初始化
            instance.loadStorageState();
        }

        return instance;
    }

    private YXExternalStorage() {}

    private synchronized String getAppDirectoryName(boolean remake) {
        if (StringUtil.isBlank(appDirectoryName)) {
            // 只获取一次
            appDirectoryName = DEFAULT_APP_DIRECTORY_NAME;
        }
        return appDirectoryName + "/";
    }

    /**
     * 获取文件读取路径
     * 
     * @param fileName 包含文件后缀
     */
    public String getReadPath(String fileName, StorageUtil.StorageType type) {
        if (!mounted || TextUtils.isEmpty(fileName)) {
            // 主要为部分接口容错，防止多处判空的代码
            return "";
        }

        // The file flag plus the existence check give the full file path, or an empty string if
        // the file is not on disk.
        return pathForName(fileName, type, false, true);
    }

    /**
     * 获取文件目录（md5文件夹等，不是根目录）
     * 
     * @param fileName 包含文件后缀
     */
    public String getReadDir(String fileName, StorageUtil.StorageType type) {
        if (!mounted || TextUtils.isEmpty(fileName)) {
            // 主要为部分接口容错，防止多处判空的代码
            return "";
        }

        // Same lookup without the file name, so hashed types yield the prefix folder; the result
        // is still empty if that folder is missing.
        return pathForName(fileName, type, true, true);
    }

    /**
     * 获取文件写入路径
     * 
     * @param fileName 包含文件后缀
     */
    public String getWritePath(String fileName, StorageUtil.StorageType type) {
        // No direct mount test is made here: checkSubFolders fails when storage is unmounted, and
        // it retries folder creation if an earlier attempt failed.
        if (TextUtils.isEmpty(fileName) || !checkSubFolders()) {
            // 主要为部分接口容错，防止多处判空的代码
            return "";
        }

        return pathForName(fileName, type, false, false);
    }

    public boolean isExternalStorageExist() {
        return mounted;
    }

    public long getAvailableExternalSize() {
        return getResidualSpace(externalStorageDir);
    }

    public String getDirectoryByDirType(StorageUtil.StorageType type) {
        String strPath = null;
        if (isExternalStorageExist()) {
            // With root /storage/emulated/0 this gives /storage/emulated/0/netease_gamecenter/
            // followed by the type's folder name. When storage is not mounted, the method returns
            // null.
            String dir = String.format("/%s%s",
                    getAppDirectoryName(false), type.storageDirName);

            strPath = externalStorageDir + dir;
        }
        return strPath;
    }

    public void onExternalStorageStateChange() {
        loadStorageState();
    }

    /**
     * 获取剩余存储空间
     */
    private long getResidualSpace(String path) {
        long result = 0;
        try {
            StatFs sf = new StatFs(path);
            long blockSize = sf.getBlockSize();
            long availCount = sf.getAvailableBlocks();
            // Free bytes are available blocks times block size, computed as long; for example 1000
            // blocks of 4096 bytes give 4096000. Any exception from StatFs leaves the result at 0.
            result = availCount * blockSize;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private void loadStorageState() {
        mounted = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);

        if (mounted) {
            String dirPath = Environment.getExternalStorageDirectory().getPath();
            // Folders are checked again only when they were not ready or the root moved, so a
            // repeat state change with the same mounted root does no disk work.
            if (!foldersReady || !dirPath.equals(externalStorageDir)) {
                // 子目录未就绪 或者 目录变了 则判断子目录
                externalStorageDir = dirPath;
                foldersReady = createSubFolders();
                if (!foldersReady) {
                    // 再次重建appDirectoryName 重建子目录
                    String dir = getAppDirectoryName(true);
                    foldersReady = createSubFolders();
                    SDKLogger.i(YXExternalStorage.class,
                            "recreate: externalStorageDir=" + externalStorageDir + ", foldersReady=" + foldersReady + " dir=" + dir);
                }
                SDKLogger.i(
                        YXExternalStorage.class,
                        "external path is: " + externalStorageDir
                        + ", foldersReady: " + foldersReady + " ");
            }
        } else {
            // Clearing both fields forces a full folder check at the next mounted reading.
            externalStorageDir = null;
            foldersReady = false;
        }
    }

    private String pathForName(String fileName, StorageUtil.StorageType type,
            boolean isDir,
            boolean checkExist) {
        String ret = getDirectoryByDirType(type);
        // Hashed types add two folder levels taken from the name: for 3f9ac0.png the result
        // becomes .../3f/9a/3f9ac0.png.
        if (type.storageByMD5) {
            ret += getMD5Prefix(fileName);
        }
        if (!isDir) {
            ret += fileName;
        }
        // The existence check applies to directories as well as files, so callers get either a
        // real path or an empty string.
        if (checkExist && !new File(ret).exists()) {
            ret = "";
        }
        return ret;
    }

    /**
     * 判断指定目录是否存在，不存在则创建， MUST create directory and sub directory first, otherwise
     * results are not correct。
     * 
     * @return 成功创建（或已存在） 返回true 失败 则返回flase
     */
    private boolean checkSubFolders() {
        if (!foldersReady) {
            return createSubFolders();
        }
        return true;
    }

    /**
     * 在相应的目录下创建文件夹。
     * 
     * @return 一次性成功 返回true 否则返回flase
     */
    private synchronized boolean createSubFolders() {
        boolean success = false;
        if (isExternalStorageExist()) {
            success = true;
            String dir = externalStorageDir + "/"
                    + getAppDirectoryName(false);

            // 创建appDir，以及所有sub dir
            for (StorageUtil.StorageType type : StorageUtil.StorageType.values()) {
                // The &= operator evaluates both sides, so every type folder is still attempted
                // after one fails, and success stays true only if all of them succeed.
                success &= makeDirectory(dir + type.storageDirName, true);
            }

            foldersReady = success;
        }
        return success;
    }

    /**
     * 创建单个文件夹，如果该文件夹存在就不创建。
     * 
     * @param dir 文件夹路径
     * @param createNoMediaFile 是否创建防扫描的.nomedia文件
     * @return false 表示创建失败，否则成功。
     */
    private boolean makeDirectory(String dir, boolean createNoMediaFile) {

        File file = new File(dir);
        boolean success = file.exists();
        if (!success) {
            success = file.mkdirs();
        }
        // The .nomedia file is written only when the folder exists or was just made; a failure to
        // create it is only printed and does not change the result.
        if (success && createNoMediaFile) {
            createNoMediaFile(dir);
        }
        // On failure the user sees a toast asking them to restart the phone, and an error log is
        // posted.
        if (!success) {
            ToastUtils.showToast("下载目录无法创建或被锁定，请重启手机再试。");
            SDKFeedBackUtils.getInstance().postErrorHttpLog(YXExternalStorage.class,
                    "makeDirectory file.mkdirs faied: " + dir, null, null);
        }
        return success;
    }

    private void createNoMediaFile(String dirPath) {
        File file = new File(dirPath + "/" + NO_MEDIA_FILE_NAME);
        try {
            // createNewFile returns false without error when the file already exists, so repeated
            // folder checks leave it as it is.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first two character pairs as nested folders, for example 3f9ac0 gives 3f/9a/; a
     * name shorter than 4 characters is returned unchanged.
     */
    private static String getMD5Prefix(String md5) {
        // there is no MD5(s) with len < 4
        return 4 <= md5.length() ? md5.substring(0, 2) + "/"
                + md5.substring(2, 4) + "/" : md5;
    }
}
