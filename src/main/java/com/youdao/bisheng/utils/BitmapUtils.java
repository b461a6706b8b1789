/*
 * Decodes an image from a content Uri at reduced size. A bounds-only first pass reads its
 * dimensions, computeSampleSize turns them into a subsampling factor, and a second pass decodes
 * the pixels, with the descriptor closed afterwards.
 */
package com.youdao.bisheng.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.youdao.dict.DictApplication;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;

public class BitmapUtils {
  public static Bitmap decodeBitmap(Uri uri, final int targetPicLength)
      throws FileNotFoundException {
    Context context = DictApplication.getInstance().getApplicationContext();
    ParcelFileDescriptor pfd = context.getContentResolver()
        .openFileDescriptor(uri, "r");
    try {
      FileDescriptor fd = pfd.getFileDescriptor();
      BitmapFactory.Options op = new BitmapFactory.Options();

      // Only outWidth and outHeight are filled here, and no pixels are allocated.
      op.inJustDecodeBounds = true;
      BitmapFactory.decodeFileDescriptor(fd, null, op);
      op.inSampleSize = computeSampleSize(op, targetPicLength);

      op.inJustDecodeBounds = false;
      Bitmap pickedBitmap = BitmapFactory.decodeFileDescriptor(fd, null, op);
      return pickedBitmap;
    } finally {
      try {
        pfd.close();
      } catch (IOException e) {
        // ignore
      }
    }
  }

  private static int computeSampleSize(BitmapFactory.Options op, int targetPicLength) {
    int w = op.outWidth;
    int h = op.outHeight;
    int widthSquence = (int) Math.floor((double) w / targetPicLength);
    int heightSquence = (int) Math.floor((double) h / targetPicLength);
    // Taking the smaller ratio keeps both sides at least targetPicLength unless the image is
    // already smaller. For example, 4000x3000 with target 1000 gives min(4, 3) = 3, while a
    // smaller image gives 0, which becomes 1.
    int squenceRatio = Math.min(widthSquence, heightSquence);
    return squenceRatio == 0 ? 1 : squenceRatio;
  }
}
