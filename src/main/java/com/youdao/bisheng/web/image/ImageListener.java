/*
 * Receives either a loaded bitmap or a failure for a url.
 */
package com.youdao.bisheng.web.image;

import android.graphics.Bitmap;

public interface ImageListener {

	public void onLoaded(String url, Bitmap bitmap);
	
	public void onFailed(String url);
}
