package com.youdao.common;

import android.graphics.Bitmap;

import com.youdao.common.log.YLog;

import java.io.FileOutputStream;
import java.io.File;
import java.io.IOException;

public class PicUtils {

    /**
     * Writes the bitmap to the file as a JPEG of quality 100; false when it cannot be written.
     */
    public static boolean saveBitmap2Jpg(Bitmap bitmap, File file) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            YLog.e("PicUtils", "saveBitmap2Jpg", e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // already written or failed above
                }
            }
        }
    }
}
