package com.netease.atm.sdk.util.file;

import java.io.File;
import java.io.IOException;

/**
 * Files of downloads: creating one with its folders, deleting, moving into place.
 */
public class AttachmentStore {

    /** Creates the file and its parent folders; returns it, or null when it could not be made. */
    public static File create(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return null;
        }
        try {
            if (!file.exists() && !file.createNewFile()) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return file;
    }

    public static boolean delete(String path) {
        File file = new File(path);
        return !file.exists() || file.delete();
    }

    /** Moves the file, replacing any file at the target. */
    public static boolean move(String srcPath, String dstPath) {
        File src = new File(srcPath);
        File dst = new File(dstPath);
        if (!src.exists()) {
            return false;
        }
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (dst.exists()) {
            dst.delete();
        }
        return src.renameTo(dst);
    }
}
