package com.youdao.dict.common.ocr;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.youdao.common.Utils;
import com.youdao.dict.env.Env;

import java.io.InputStream;

/**
 * Bitmap helpers of the OCR screens: decoding sampled down to about a wanted size, rotating, and
 * reading a photo's orientation.
 */
public class ImageUtils {

    /** The power-of-two sample size that keeps the picture at least reqWidth x reqHeight. */
    private static int sampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int size = 1;
        while (options.outWidth / (size * 2) >= reqWidth && options.outHeight / (size * 2) >= reqHeight) {
            size *= 2;
        }
        return size;
    }

    public static Bitmap getBitmapFromByteArray(byte[] data, int offset, int length, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, offset, length, options);
        options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, offset, length, options);
    }

    public static Bitmap getBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The picture behind a content uri, or null when it cannot be read. */
    public static Bitmap getBitmapFromContentProviderUri(Uri uri, int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = Env.context().getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            in = Env.context().getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /** The file path of a media-store uri (a file uri gives its own path); null when unknown. */
    public static String getContentProviderUriPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            // no such column for this provider
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /** The EXIF orientation tag of the photo, or ORIENTATION_UNDEFINED (0) when none is read. */
    public static int getExifOrientation(String path) {
        try {
            return new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
        } catch (Exception e) {
            return ExifInterface.ORIENTATION_UNDEFINED;
        }
    }

    /** How far (degrees clockwise) the photo must be turned to stand upright. */
    public static int readPictureDegree(String path) {
        switch (getExifOrientation(path)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, float degree) {
        return rotateBitmapWithScale(bitmap, degree, 1f);
    }

    /**
     * The bitmap scaled, keeping its shape, to fit the screen; a smaller one is enlarged only when
     * enlarge is set.
     */
    public static Bitmap getBitmapByScale2Screen(Bitmap bitmap, boolean enlarge) {
        if (bitmap == null) {
            return null;
        }
        DisplayMetrics screen = Utils.getScreenWH();
        float scale = Math.min((float) screen.widthPixels / bitmap.getWidth(),
                (float) screen.heightPixels / bitmap.getHeight());
        return scale >= 1f && !enlarge ? bitmap : rotateBitmapWithScale(bitmap, 0f, scale);
    }

    /** The bitmap turned by degree and scaled by scale; the same bitmap when nothing changes. */
    public static Bitmap rotateBitmapWithScale(Bitmap bitmap, float degree, float scale) {
        if (bitmap == null || (degree % 360 == 0 && scale == 1f)) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
