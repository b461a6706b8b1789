/*
 * Response callback. It calls AdUtils.loadGif for the stored local file into a weakly held
 * ImageView, passing null as the image URL, and does nothing if the view is gone.
 */
package com.youdao.mdict.tools;

import android.content.Context;
import android.widget.ImageView;

import com.youdao.common.LocalImageWorker;
import com.youdao.common.ResponseListener;

import java.io.File;
import java.lang.ref.WeakReference;

final class ImageResponseListener implements ResponseListener<Object> {
    final WeakReference viewReference;
    final Context context;
    final int defaultDrawable;
    final LocalImageWorker imageWorker;
    final File file;

    ImageResponseListener(WeakReference viewReference, Context context, int defaultDrawable, LocalImageWorker imageWorker, File localFile) {
        this.viewReference = viewReference;
        this.context = context;
        this.defaultDrawable = defaultDrawable;
        this.imageWorker = imageWorker;
        this.file = localFile;
    }

    @Override
    public void onResponse(Object response) {
        // The response value is ignored; only the stored fields are used.
        ImageView imageView = (ImageView) viewReference.get();
        if (imageView != null) {
            AdUtils.loadGif(context, null, defaultDrawable, imageView, imageWorker, file);
        }
    }
}
