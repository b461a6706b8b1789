// Stand-in for the ad SDK's ad image loader (com.youdao.sdk.nativeads, not served by any registry).
// There is no ad server here: the images are not fetched and onFail is posted to the main thread.
package com.youdao.sdk.nativeads;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;

public class ImageService {
    public interface ImageServiceListener {
        void onSuccess(Map<String, Bitmap> bitmaps);

        void onFail();
    }

    public static void get(Context context, List<String> urls, final ImageServiceListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFail();
            }
        });
    }
}
