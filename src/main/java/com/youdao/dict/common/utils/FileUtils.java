/*
 * Manages where the app keeps data on external storage, and offers small file helpers. Storage
 * volumes come from scanning /mnt/ on API 9 and up, or from Environment's default directory below
 * that. checkDefaultDirectory picks a save path once and stores it under the preference key
 * save_path_key, which getUserExternalStorageDirectory and setOldPath later read. updateDataPath
 * fills the static dataPath list, which getDataPathNames and getDataPaths turn into arrays of
 * labels and absolute paths that match by index. Recursive delete, MD5 hashing, whole-file reading
 * and byte counting use none of that state.
 */
package com.youdao.dict.common.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.youdao.dict.DictApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class FileUtils {
    /**
     * Label that getDataPathNames gives the app-private directory in place of its file name.
     */
    private static final String PHONE_DATA_PATH_NAME = "\u673a\u8eab\u5185\u5b58";
    /**
     * Snapshot of the saved path taken by setOldPath; null until that runs.
     */
    private static String oldPath;
    /**
     * Read once when the class loads and used as the fallback in every path lookup below.
     */
    private static final File defaultPath = Environment.getExternalStorageDirectory();

    /**
     * Deletes depth-first: a directory's children go before the directory itself, because a
     * non-empty directory cannot be removed.
     */
    public static void delete(File file) {
        if(!file.exists()) {
            return;
        }
        if(file.isFile()) {
            file.delete();
        } else if(file.isDirectory()) {
            File[] files = file.listFiles();
            // listFiles returns null on an I/O error, and that case is handled like an empty
            // directory.
            if(files == null || files.length == 0) {
                file.delete();
                return;
            }
            for(int i=0; i<files.length; i++) {
                delete(files[i]);
            }
            file.delete();
        }
    }

    /**
     * Returns the MD5 of the file's contents as lowercase hex. It returns null when fileName is
     * null or when any step throws, such as opening a missing file or a read error.
     */
    public static String getFileMD5(String fileName) {
        String value = null;

        if(fileName != null) {
            File file = new File(fileName);
            MessageDigest digester;
            byte[] bytes = new byte[1024];
            int byteCount;
            FileInputStream fis = null;
            try {
                digester = MessageDigest.getInstance("MD5");
                fis = new FileInputStream(file);
                                /* Read bytes from the file until EOF and calculate the digest */
                while ((byteCount = fis.read(bytes, 0, 1024)) != -1) {
                    digester.update(bytes, 0, byteCount);
                }
                /*Calculate the digest*/
                bytes = digester.digest();
                /*Hexadecimal conversion*/
                BigInteger bigInt = new BigInteger(1,bytes);
                // The BigInteger was built with signum 1, so a digest whose first bit is set still
                // prints without a minus sign.
                value = bigInt.toString(16);
            } catch (Exception e) {
                value = null;
            } finally {
                // closeQuietly also copes with fis being null when opening the file failed.
                IOUtils.closeQuietly(fis);
            }
        }

        return value;
    }

    /**
     * Reads the file into one array sized from available(); the stream is closed in finally even
     * if reading throws.
     */
    public static byte[] readByte(File file) throws java.io.IOException {
        java.io.FileInputStream fis = new java.io.FileInputStream(file);
        try {
            byte[] buff = new byte[fis.available()];
            fis.read(buff);
            return buff;
        } finally {
            fis.close();
        }
    }

    /**
     * Lists candidate storage volumes: each readable, writable entry of /mnt/ whose total size is
     * at least 2,000,000,000 bytes. An entry whose total and usable space both equal defaultPath's
     * is taken to be the same volume and replaced by defaultPath, which the flag lets in only
     * once, at the first match. If no entry matched, defaultPath is appended at the end, so it is
     * in the result every time.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static List<File> getExternalStorageDirectoriesBeyondApi8() {
        List<File> ret = new ArrayList<File>();
        String pathName = "/mnt/";
        File f = new File(pathName);
        File[] files = f.listFiles();
        if (files == null) {
            files = new File[0];
        }
        // Sampled once before the loop, so each /mnt/ entry is compared against the same figures.
        long dSpace = defaultPath.getTotalSpace();
        long dUsable = defaultPath.getUsableSpace();
        boolean isDefaultPathAdded = false;
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            long space = file.getTotalSpace();

            if(space < 2000000000L)
                continue;

            if(!file.canRead() || !file.canWrite())
                continue;

            long usable = file.getUsableSpace();

            if(dSpace == space && dUsable == usable) {
                if(!isDefaultPathAdded) {
                    ret.add(defaultPath);
                    isDefaultPathAdded = true;
                }
                continue;
            }

            ret.add(file);
        }


        if(ret.size() == 0 || !isDefaultPathAdded) {
            ret.add(defaultPath);
        }
        return ret;
    }

    /**
     * Below API 9 (GINGERBREAD) the File space queries are not available, so only the platform
     * default directory is returned.
     */
    private static List<File> getExternalStorageDirectories() {
        List<File> ret;
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if(currentapiVersion < Build.VERSION_CODES.GINGERBREAD) {
            ret = new ArrayList<File>();
            ret.add(Environment.getExternalStorageDirectory());
        } else {
            ret = getExternalStorageDirectoriesBeyondApi8();
        }
        return ret;
    }

    /**
     * Runs only while save_path_key is unset, so the first call fixes the save path and later
     * calls do nothing. It keeps the default directory when that already holds the backup
     * books.db. Otherwise it takes the first storage directory that holds the file, and falls back
     * to the default when none does.
     */
    public static void checkDefaultDirectory() {
        SharedPreferences cache = PreferenceManager.getDefaultSharedPreferences(DictApplication.getInstance());
        String notePath;
        if(!cache.contains("save_path_key")) {
            notePath = defaultPath.getAbsolutePath() + "/Youdao/Dict/backup/books.db";
            File note = new File(notePath);
            if(!note.exists()) {
                String path = null;
                List<File> dirs = FileUtils.getExternalStorageDirectories();
                for(File dir : dirs) {
                    path = dir.getAbsolutePath();
                    notePath = path + "/Youdao/Dict/backup/books.db";
                    note = new File(notePath);
                    if(note.exists()) {
                        break;
                    }
                }
                // path alone is not enough: after a full loop without a hit it still holds the
                // last directory, so note.exists() decides. path is null only when dirs is empty.
                if(note.exists() && path != null) {
                    cache.edit().putString("save_path_key", path).apply();
                    return;
                }
            }
            cache.edit().putString("save_path_key", defaultPath.getAbsolutePath()).apply();
        }
    }

    /**
     * Returns the saved directory, or defaultPath when nothing is saved or the saved directory no
     * longer exists.
     */
    public static File getUserExternalStorageDirectory() {
        SharedPreferences cache = PreferenceManager.getDefaultSharedPreferences(DictApplication.getInstance());
        String path = cache.getString("save_path_key", defaultPath.getAbsolutePath());
        File tmp = new File(path);
        if(!tmp.exists()) {
            tmp = defaultPath;
        }
        return tmp;
    }

    /**
     * Copies the currently saved path, or defaultPath, into oldPath; getOldPath keeps returning
     * that copy until the next call, even if the preference changes meanwhile.
     */
    public static void setOldPath() {
        SharedPreferences cache = PreferenceManager.getDefaultSharedPreferences(DictApplication.getInstance());
        oldPath = cache.getString("save_path_key", defaultPath.getAbsolutePath());
    }

    public static String getOldPath() {
        return oldPath;
    }


    /**
     * Appends free and total space in GiB (bytes divided by 2^30), cut to two decimals rather than
     * rounded. For example, 1,234,567,890 usable bytes gives 1.1498, times 100 is 114.98,
     * truncated to 114, which prints as 1.14.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static String formPathNameBeyondApi8(File path, String name) {
        double space = (double)path.getTotalSpace();
        double usableSpace = (double)path.getUsableSpace();
        usableSpace = usableSpace / 1.073741824E09;
        usableSpace *= 100;
        space = space / 1.073741824E09;
        space *= 100;
        int tmp = (int)usableSpace;
        usableSpace = (double)tmp / 100;
        space = (double)(int)space / 100;
        name += " (\u5269\u4f59" + String.valueOf(usableSpace) + "G/" +
                String.valueOf(space) + "G)";
        return name;
    }

    /**
     * Below API 9 the name is returned without the space suffix.
     */
    private static String formPathName(File path, String name) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return formPathNameBeyondApi8(path, name);
        }
        return name;
    }

    /**
     * Shared by getDataPathNames and getDataPaths; it is null until updateDataPath runs, so that
     * call must come first.
     */
    private static List<File> dataPath;

    public static void updateDataPath() {
        dataPath = getExternalStorageDirectories();
        if(dataPath.size() == 0) {
            // Falls back to the app-private directory so the list is never left empty.
            dataPath.add(DictApplication.getInstance().getDir("", Context.MODE_PRIVATE));
        }
    }

    /**
     * Entry i of the result labels entry i of getDataPaths. The app-private directory gets the
     * fixed label, every other entry gets its own file name, and both get the space suffix.
     */
    public static String[] getDataPathNames() {
        String[] ret = new String[dataPath.size()];
        for(int i=0; i<dataPath.size(); i++) {
            if(dataPath.get(i).getAbsoluteFile().equals(DictApplication.getInstance().getDir("", Context.MODE_PRIVATE).getAbsoluteFile())  ) {
                ret[i] = FileUtils.formPathName(dataPath.get(i), PHONE_DATA_PATH_NAME);
            } else {
                ret[i] = FileUtils.formPathName(dataPath.get(i), dataPath.get(i).getName());
            }
        }
        return ret;
    }

    public static String[] getDataPaths() {
        String[] ret = new String[dataPath.size()];
        for(int i=0; i<dataPath.size(); i++) {
            ret[i] = dataPath.get(i).getAbsolutePath();
        }
        return ret;
    }

    public static File getDefaultPath() {
        return defaultPath;
    }

    /**
     * Counts bytes in the platform default charset, which is UTF-8 on Android: "abc" gives 3, and
     * a single CJK character also gives 3. null gives 0.
     */
    public static int getSizeForStr(String str) {
        if(str == null)
            return 0;
        return str.getBytes().length;
    }
}
