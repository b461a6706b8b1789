package com.netease.atm.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Scales and rounds the game center's images.
 */
public class ImageUtil {
    /** The banner placeholder at screen width, made by createBitmap(Context, int). */
    public static Bitmap DEFAULT_BANNER_IMAGE;

    private static final float ROUND_CORNER_RATIO = 0.1f;

    /** Makes DEFAULT_BANNER_IMAGE from the bundled default banner, scaled to the screen width. */
    public static void createBitmap(Context context, int screenWidth) {
        Bitmap banner = BitmapFactory.decodeResource(context.getResources(),
                ResourceUtil.getTypeDrawable(context, "atm_banner_default"));
        if (banner != null) {
            DEFAULT_BANNER_IMAGE = createBitmap(banner, screenWidth);
        }
    }

    /** Scales bitmap to width, keeping its aspect ratio. */
    public static Bitmap createBitmap(Bitmap bitmap, int width) {
        if (bitmap == null || width <= 0 || bitmap.getWidth() == 0) {
            return bitmap;
        }
        int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Scales bitmap to a size given in dp. */
    public static Bitmap createBitmap(Context context, Bitmap bitmap, float widthDp, float heightDp) {
        if (bitmap == null) {
            return null;
        }
        float density = context.getResources().getDisplayMetrics().density;
        int width = Math.max(1, (int) (widthDp * density));
        int height = Math.max(1, (int) (heightDp * density));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap getRoundCornerBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        float radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) * ROUND_CORNER_RATIO;
        return clip(bitmap, radius);
    }

    /** Crops bitmap to the circle in its middle. */
    public static Bitmap getRoundBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        Bitmap square = Bitmap.createBitmap(bitmap, left, top, size, size);
        return clip(square, size / 2f);
    }

    private static Bitmap clip(Bitmap bitmap, float radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
