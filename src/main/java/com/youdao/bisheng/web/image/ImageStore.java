/*
 * Bitmap store keyed by url, with put, get and clear.
 */
package com.youdao.bisheng.web.image;

import android.graphics.Bitmap;

public interface ImageStore {

	public void putBitmap(String url, Bitmap bitmap);
	
	public Bitmap getBitmap(String url);
	
	public void clear();
}
