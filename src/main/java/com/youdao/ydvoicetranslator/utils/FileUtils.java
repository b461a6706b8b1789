package com.youdao.ydvoicetranslator.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class FileUtils {

    /** The folder name under the external cache when storage is mounted, else under the internal cache. */
    public static File getDiskCacheDir(Context context, String name) {
        File cache = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File dir = new File(cache, name);
        dir.mkdirs();
        return dir;
    }

    public static String getUniqueMP3FileName() {
        return UUID.randomUUID().toString() + ".mp3";
    }

    /** Writes data to dir/fileName; false when it could not. */
    public static boolean saveFile(byte[] data, File dir, String fileName) {
        if (data == null || dir == null || (!dir.exists() && !dir.mkdirs())) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, fileName));
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // written already
                }
            }
        }
    }

    /** Deletes a file, or a folder with all it holds. */
    public static void delFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delFile(child);
            }
        }
        file.delete();
    }
}
