package com.netease.pris.book.core.image;

import com.netease.pris.book.core.util.MimeType;
import com.netease.pris.book.natives.NEImage;

import java.io.InputStream;

/**
 * An image read from one stream, of a known type.
 */
public abstract class NESingleImage implements NEImage {
	private final MimeType myMimeType;

	public NESingleImage(MimeType mimeType) {
		myMimeType = mimeType;
	}

	public final MimeType mimeType() {
		return myMimeType;
	}

	/**
	 * The image's bytes, or null when they cannot be read.
	 */
	public abstract InputStream inputStream();
}
