/*
 * Decodes a NESingleImage into an Android Bitmap by reading the image's input stream.
 */
package com.netease.pris.book.ui.android.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.netease.pris.book.core.image.NESingleImage;

import java.io.IOException;
import java.io.InputStream;

public final class InputStreamImageData extends NEAndroidImageData {
	
	private final NESingleImage myImage;

	InputStreamImageData(NESingleImage image) {
		myImage = image;
	}
	
	/**
	 * Returns null when the image gives no stream. Otherwise it decodes with the given options,
	 * and the finally block closes the stream even when decoding throws, ignoring any failure to
	 * close.
	 */
	@Override
	protected Bitmap decodeWithOptions(BitmapFactory.Options options) {
		final InputStream stream = myImage.inputStream();
		if (stream == null) {
			return null;
		} else {
			final Bitmap result;
			try {
				result = BitmapFactory.decodeStream(stream, new Rect(), options);
			} finally {
				try {
					stream.close();
				} catch (IOException e) {
				}
			}
			return result;
		}
	}
	
	public NESingleImage getImage() {
		return myImage;
	}

}
