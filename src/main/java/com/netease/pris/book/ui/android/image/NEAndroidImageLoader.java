package com.netease.pris.book.ui.android.image;

import android.os.Handler;
import android.os.Looper;

import com.netease.pris.book.core.image.NELoadableImage;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images on one background thread and runs each post-loading runnable on the main thread.
 */
class NEAndroidImageLoader {
	private final ExecutorService myPool = Executors.newSingleThreadExecutor();
	private final Handler myHandler = new Handler(Looper.getMainLooper());

	void startImageLoading(final NELoadableImage image, final Runnable postLoadingRunnable) {
		myPool.execute(new Runnable() {
			public void run() {
				image.synchronize();
				if (postLoadingRunnable != null) {
					myHandler.post(postLoadingRunnable);
				}
			}
		});
	}
}
