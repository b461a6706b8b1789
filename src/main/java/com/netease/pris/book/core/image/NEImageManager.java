package com.netease.pris.book.core.image;

import com.netease.pris.book.natives.NEImage;

/**
 * Makes the platform's data of the images of a book. The last one constructed is the instance.
 */
public abstract class NEImageManager {
	private static NEImageManager ourInstance;

	public static NEImageManager Instance() {
		return ourInstance;
	}

	protected NEImageManager() {
		ourInstance = this;
	}

	public abstract NEImageData getImageData(NEImage image);

	protected abstract void startImageLoading(NELoadableImage image, Runnable postLoadingRunnable);
}
