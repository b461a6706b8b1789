/*
 * Supplies Android image data and loading for NEImageManager. getImageData wraps any single image
 * whose MIME type is not the palm type in an InputStreamImageData and returns null for everything
 * else, including null. startImageLoading hands work to one loader, created on first use and then
 * reused.
 */
package com.netease.pris.book.ui.android.image;

import com.netease.pris.book.core.image.NEImageManager;
import com.netease.pris.book.core.image.NELoadableImage;
import com.netease.pris.book.core.image.NESingleImage;
import com.netease.pris.book.core.util.MimeType;
import com.netease.pris.book.natives.NEImage;

public final class NEAndroidImageManager extends NEImageManager {
	
	private NEAndroidImageLoader myLoader;
	
	@Override
	public NEAndroidImageData getImageData(NEImage image) {
		if (image instanceof NESingleImage) {
			final NESingleImage singleImage = (NESingleImage)image;
			if (!MimeType.IMAGE_PALM.equals(singleImage.mimeType())) {
				return new InputStreamImageData(singleImage);
			}
		}
		return null;
	}
	
	@Override
	protected void startImageLoading(NELoadableImage image, Runnable postLoadingRunnable) {
		if (myLoader == null) {
			myLoader = new NEAndroidImageLoader();
		}
		myLoader.startImageLoading(image, postLoadingRunnable);
	}

}
