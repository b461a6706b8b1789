package com.netease.pris.book.ui.android.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.netease.pris.book.core.image.NEImageData;

/**
 * Image data that Android decodes into a bitmap.
 */
public abstract class NEAndroidImageData extends NEImageData {

	protected abstract Bitmap decodeWithOptions(BitmapFactory.Options options);
}
