/*
 * Extracts every entry of a zip archive into a target directory and reports progress through an
 * optional observer. unzipFile opens the archive and reports the entry count. It then walks the
 * entries in archive order: each name is first checked by isInsideTarget, directory entries are
 * created, and file entries are copied in 1024-byte chunks, with parent folders made on demand.
 * closeQuietly releases streams on error paths. A failure on a single entry is logged and the loop
 * moves on; only an archive that cannot be opened makes the method return false.
 */
package com.youdao.common;

import com.youdao.common.log.YLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {

    private static final String TAG = "ZipUtils";

    /**
     * Callbacks fire in this order: unzipFilesNum once with the entry count, then for each file
     * entry unzipFile before its copy and unzipFileDone after a full copy. Directory entries
     * trigger neither per-entry callback.
     */
    public interface UnzipObserver {
        public void unzipFilesNum(int num);

        public void unzipFile(String fileName);

        public void unzipFileDone(int filesLeft);
    }

    /**
     * 
     * @param zipPath
     *            zip文件路径
     * @param targetPath
     *            解压路径
     * @param isDelFile
     *            是否删除zip文件
     * @param observer
     *            回调函数
     * @return 文件能打开时返回 true，否则返回 false
     */
    public static boolean unzipFile(String zipPath, String targetPath,
            boolean isDelFile, UnzipObserver observer) {
        boolean res = true;
        ZipFile zz;
        try {
            zz = new ZipFile(zipPath);
        } catch (IOException e) {
            YLog.e(TAG, "cannot open file " + zipPath, e);
            return false;
        }

        // The count includes directory entries, so the filesLeft value reported later counts down
        // over both kinds.
        int totalNum = zz.size();
        long startTime = System.currentTimeMillis();
        YLog.v(TAG, String.format("zip files num: %d", totalNum));
        if (observer != null) {
            observer.unzipFilesNum(totalNum);
        }

        Enumeration<?> zipFiles = zz.entries();
        ZipEntry entry;
        String pPath = Utils.formatPath(targetPath);
        byte[] buf = new byte[1024];
        int readLen;
        YLog.d(TAG, "unzip '" + zipPath + "' begin");
        // Counts directory entries and fully copied files; skipped entries and failed copies are
        // not counted.
        int idx = 0;
        while (zipFiles.hasMoreElements()) {
            entry = (ZipEntry) zipFiles.nextElement();
            // 跳过会写到解压路径之外的条目
            if (!isInsideTarget(pPath, entry.getName())) {
                YLog.e(TAG, "skip entry outside target path: " + entry.getName());
                continue;
            }
            if (entry.isDirectory()) {
                YLog.v(TAG, "[zip file]Directory: " + entry.getName());
                File file = new File(pPath + entry.getName());
                // mkdirs also returns false when the folder already exists, and this error does
                // not stop extraction.
                boolean ret = file.mkdirs();
                if (!ret) {
                    YLog.e(TAG,
                            "cannot create folder: " + file.getAbsolutePath());
                } else {
                    YLog.v(TAG, "create folder...done");
                }
                idx++;
                continue;
            } else {
                YLog.v(TAG, "[zip file]File: " + entry.getName());
                if (observer != null) {
                    observer.unzipFile(entry.getName());
                }
                OutputStream outputStream = null;
                InputStream inputStream = null;
                try {
                    // FileOutputStream does not create parent directories, so they are created
                    // here when no earlier directory entry did so.
                    File outFile = new File(pPath + entry.getName());
                    File parent = outFile.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    outputStream = new BufferedOutputStream(
                            new FileOutputStream(outFile));
                    inputStream = new BufferedInputStream(
                            zz.getInputStream(entry));
                    // read returns -1 at the end of the entry. Each pass writes only readLen
                    // bytes, since the last chunk is usually shorter than the buffer.
                    while (true) {
                        readLen = inputStream.read(buf, 0, 1024);
                        if (readLen == -1) {
                            break;
                        }
                        outputStream.write(buf, 0, readLen);
                    }
                    // Closing here flushes the buffered output before the entry is reported done.
                    // The finally block covers the paths where an exception skipped these calls.
                    inputStream.close();
                    outputStream.close();
                    idx++;
                    // Example: with 5 entries, after the second counted entry this reports 3 left.
                    YLog.v(TAG, String.format("unzip file...done. %d left", totalNum - idx));
                    if (observer != null) {
                        observer.unzipFileDone(totalNum - idx);
                    }
                } catch (FileNotFoundException e) {
                    YLog.e(TAG, entry.getName() + " not found", e);
                } catch (IOException e) {
                    YLog.e(TAG, "can not read zip file " + entry.getName(), e);
                } finally {
                    closeQuietly(inputStream);
                    closeQuietly(outputStream);
                }
            }
        }

        // The archive is closed before the optional delete below.
        try {
            zz.close();
        } catch (IOException e) {
            YLog.e(TAG, "cannot close file " + zipPath, e);
        }

        long endTime = System.currentTimeMillis();
        YLog.d(TAG,
                String.format("unzip...done.(use %d ms)",
                        endTime - startTime));

        /** 删除原压缩文件 */
        if (isDelFile == true) {
            File f = new File(zipPath);
            if (f.delete() == true) {
                YLog.v(TAG, "delete zip file: " + zipPath);
            } else {
                YLog.e(TAG, "cannot delete zip file: " + zipPath);
            }
        }
        return res;
    }

    /**
     * Closes a possibly null stream and logs a failure instead of throwing it, so cleanup in a
     * finally block does not replace an earlier exception.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                YLog.e(TAG, "cannot close stream", e);
            }
        }
    }

    /**
     * Resolves both paths canonically, which folds "..", and requires the entry to lie beneath the
     * base plus a separator. Example: with base "/data/out/", the entry "../x" resolves to
     * "/data/x", which does not start with "/data/out/", so it is skipped. An IOException during
     * resolution also skips the entry.
     */
    private static boolean isInsideTarget(String basePath, String name) {
        try {
            String base = new File(basePath).getCanonicalPath() + File.separator;
            return new File(basePath + name).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

}
