package com.youdao.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.youdao.common.log.YLog;
import com.youdao.dict.common.utils.UserTask;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Shows pictures from local files in image views: the file is decoded in the background
 * (processBitmap), and a view shows only the last picture asked for it.
 */
public abstract class LocalImageWorker {

    /** The decoding running for each view. */
    private static final Map<ImageView, UserTask<?, ?, ?>> sTasks = new WeakHashMap<ImageView, UserTask<?, ?, ?>>();

    protected final Context mContext;

    protected LocalImageWorker(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Decodes the file for a view of about width x height pixels; null when it cannot be read.
     */
    protected abstract Bitmap processBitmap(String path, int width, int height);

    public void loadImage(final String path, ImageView imageView, final int width, final int height) {
        cancelWork(imageView);
        final WeakReference<ImageView> viewReference = new WeakReference<ImageView>(imageView);
        UserTask<Void, Void, Bitmap> task = new UserTask<Void, Void, Bitmap>() {
            @Override
            public Bitmap doInBackground(Void... params) {
                return processBitmap(path, width, height);
            }

            @Override
            public void onPostExecute(Bitmap bitmap) {
                ImageView view = viewReference.get();
                if (view != null && sTasks.get(view) == this) {
                    sTasks.remove(view);
                    if (bitmap != null) {
                        view.setImageBitmap(bitmap);
                    }
                }
            }
        };
        sTasks.put(imageView, task);
        task.execute();
    }

    /**
     * Plays the GIF file in the view; a file that is not a readable GIF leaves the view as it is.
     */
    public void loadGif(File file, ImageView imageView) {
        cancelWork(imageView);
        try {
            imageView.setImageDrawable(new GifDrawable(file));
        } catch (IOException e) {
            YLog.e("LocalImageWorker", "loadGif " + file, e);
        }
    }

    /**
     * Stops the decoding still running for the view, if any.
     */
    public static void cancelWork(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        UserTask<?, ?, ?> task = sTasks.remove(imageView);
        if (task != null) {
            task.cancel(true);
        }
    }

    /**
     * Takes the picture out of the view and frees its memory.
     */
    public static void recycle(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        Drawable drawable = imageView.getDrawable();
        imageView.setImageDrawable(null);
        if (drawable instanceof GifDrawable) {
            ((GifDrawable) drawable).recycle();
        } else if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            ((BitmapDrawable) drawable).getBitmap().recycle();
        }
    }

}
