package com.youdao.mdict.tools;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youdao.common.LocalImageResizer;
import com.youdao.common.LocalImageWorker;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.task.DownloadFileTask;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Shows an ad or daily picture that may come as a still image and a GIF: the still image first,
 * the GIF from its downloaded file once it is there.
 */
public class AdUtils {

    public static void loadAndShowImage(Context context, String imageUrl, String gifUrl,
            int defaultDrawable, ImageView imageView) {
        if (context == null || imageView == null) {
            return;
        }
        if (TextUtils.isEmpty(gifUrl)) {
            Glide.with(context).load(imageUrl).placeholder(defaultDrawable).into(imageView);
            return;
        }
        LocalImageWorker imageWorker = new LocalImageResizer(context);
        File file = new File(DownloadFileTask.FILE_PATH, Util.convertStringToMD5Format(gifUrl));
        WeakReference<ImageView> viewReference = new WeakReference<ImageView>(imageView);
        if (file.exists()) {
            loadGif(context, imageUrl, defaultDrawable, imageView, imageWorker, file);
        } else if (TextUtils.isEmpty(imageUrl)) {
            imageView.setImageResource(defaultDrawable);
            new DownloadFileTask(gifUrl, new ImageResponseListener(viewReference, context,
                    defaultDrawable, imageWorker, file)).execute();
        } else {
            Glide.with(context).load(Uri.parse(imageUrl)).placeholder(defaultDrawable)
                    .listener(new GifRequestListener(gifUrl, viewReference, context, imageUrl,
                            defaultDrawable, imageWorker, file))
                    .into(imageView);
        }
    }

    /**
     * The GIF from its file when it was downloaded, else the still image, else the default.
     */
    static void loadGif(Context context, String imageUrl, int defaultDrawable, ImageView imageView,
            LocalImageWorker imageWorker, File file) {
        if (file != null && file.exists()) {
            imageWorker.loadGif(file, imageView);
        } else if (!TextUtils.isEmpty(imageUrl)) {
            Glide.with(context).load(imageUrl).placeholder(defaultDrawable).into(imageView);
        } else {
            imageView.setImageResource(defaultDrawable);
        }
    }
}
