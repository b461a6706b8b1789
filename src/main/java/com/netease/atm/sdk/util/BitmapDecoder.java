/*
 * Decodes an image file as an RGB_565 bitmap, which uses two bytes per pixel and has no alpha
 * channel.
 */
package com.netease.atm.sdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapDecoder {
    /**
     * 以RGB_565格式解码图片文件，内存不足时返回null
     *
     * @param pathName
     * @return
     */
    public static Bitmap decode(String pathName) {
        BitmapFactory.Options options1 = new BitmapFactory.Options();
        options1.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap mBitmap = null;
        try {
            // mBitmap stays null when memory runs out or when BitmapFactory cannot decode the
            // file.
            mBitmap = BitmapFactory.decodeFile(pathName, options1);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return mBitmap;
    }
}
