/*
 * Passes load results to a WebImageView held only weakly, so a pending request does not keep the
 * view alive. Both callbacks act only if the view still exists and its current url equals the
 * reported one, which discards results for a view since bound to another image. A positive pixels
 * value rounds the bitmap before it is shown; zero or below shows it unchanged.
 */
package com.youdao.bisheng.web.image;

import android.graphics.Bitmap;

import com.youdao.bisheng.utils.ImageUtils;
import com.youdao.bisheng.utils.StringUtils;
import com.youdao.bisheng.view.WebImageView;
import com.youdao.common.log.YLog;

import java.lang.ref.WeakReference;

public class ImageDefaultListener implements ImageListener{
	
	private WeakReference<WebImageView> imageViewRef;
	private float pixels;
	
	public ImageDefaultListener(WebImageView imageView, float pixels){
		this.pixels = pixels;
		imageViewRef = new WeakReference<WebImageView>(imageView);
	}

	@Override
	public void onFailed(String url) {
		WebImageView imageView = imageViewRef.get();
		if (imageView != null){
			if(this.isValid(imageView, url))
				imageView.loadingFailed();
		}
	}

	@Override
	public void onLoaded(String url, Bitmap bitmap) {
		WebImageView imageView = imageViewRef.get();
		if (imageView == null) {
			YLog.d(this, "image view is null");
			return;
		} 

		if (this.isValid(imageView, url)) {
			Bitmap source = bitmap;
			if (pixels > 0) {
				source = ImageUtils.convertIntoRoundedBitmap(source, pixels);	
			}
			imageView.loadingSuccessful(source);
		}
	}
	
	private boolean isValid(WebImageView imageView, String url){
		return !StringUtils.isEmpty(url)
				&& url.equals(imageView.getUrl());
	}
}
