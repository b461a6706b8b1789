package com.netease.pris.book.core.image;

import com.netease.pris.book.natives.NEImage;

/**
 * An image whose data must be loaded before it is shown.
 */
public abstract class NELoadableImage implements NEImage {

	/**
	 * Loads the data; called off the main thread.
	 */
	public abstract void synchronize();
}
