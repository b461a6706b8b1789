package com.netease.pris.book.text.model;

import com.netease.pris.book.natives.NEImage;

/**
 * An image entry of a paragraph.
 */
public final class NEImageEntry {
	private final NEImage myImage;

	public NEImageEntry(NEImage image) {
		myImage = image;
	}

	public NEImage getImage() {
		return myImage;
	}
}
