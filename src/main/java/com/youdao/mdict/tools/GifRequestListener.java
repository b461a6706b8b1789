/*
 * Glide request listener. When the image resource is ready, it downloads the GIF at gifUrl. When
 * that download responds, it calls AdUtils.loadGif with the stored arguments if the weakly held
 * ImageView still exists. Both callbacks return false, so Glide still handles the resource or the
 * failure itself.
 */
package com.youdao.mdict.tools;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.youdao.common.LocalImageWorker;
import com.youdao.common.ResponseListener;
import com.youdao.dict.task.DownloadFileTask;

import java.io.File;
import java.lang.ref.WeakReference;

final class GifRequestListener implements RequestListener<Uri, GlideDrawable> {
    final String gifUrl;
    /**
     * Raw WeakReference, cast to ImageView at callback time, so a pending download does not keep
     * the view alive.
     */
    final WeakReference viewReference;
    final Context context;
    final String imageUrl;
    final int defaultDrawable;
    final LocalImageWorker imageWorker;
    final File file;

    GifRequestListener(String gifUrl, WeakReference viewReference, Context context, String imageUrl, int defaultDrawable, LocalImageWorker imageWorker, File localFile) {
        this.gifUrl = gifUrl;
        this.viewReference = viewReference;
        this.context = context;
        this.imageUrl = imageUrl;
        this.defaultDrawable = defaultDrawable;
        this.imageWorker = imageWorker;
        this.file = localFile;
    }

    @Override
    public boolean onException(Exception e, Uri model, Target<GlideDrawable> target, boolean isFirstResource) {
        // Returning false lets Glide's normal failure handling run.
        return false;
    }

    @Override
    public boolean onResourceReady(GlideDrawable resource, Uri model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
        // A new download task starts each time this callback runs.
        DownloadFileTask task = new DownloadFileTask(gifUrl,
                new ResponseListener<Object>() {
                    @Override
                    public void onResponse(Object result) {
                        // The view may have been collected by the time the download responds, in
                        // which case nothing is loaded.
                        ImageView imageView = (ImageView) viewReference.get();
                        if (imageView != null) {
                            AdUtils.loadGif(context, imageUrl, defaultDrawable, imageView, imageWorker, file);
                        }
                    }
                }
        );
        task.execute();
        return false;
    }
}
