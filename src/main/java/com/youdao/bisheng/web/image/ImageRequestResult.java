/*
 * Pairs an ImageRequest with its Bitmap; both are set once in the constructor and only read
 * afterward.
 */
package com.youdao.bisheng.web.image;

import android.graphics.Bitmap;

public class ImageRequestResult {

	private Bitmap bitmap;
	
	private ImageRequest request;
	
	public ImageRequestResult(ImageRequest request, Bitmap bitmap){
		this.request = request;
		this.bitmap = bitmap;
	}
	
	public ImageRequest getRequest() {
		return request;
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}
}
