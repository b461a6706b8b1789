/*
 * Handles one banner's image load result: success shows the image ad, stores this banner,
 * lastBannerType and its bitmap on the BannerView, then tries hiding; failure shows the last
 * banner, or else tries hiding; either way a non-null listener is told.
 */
package com.youdao.dict.widget;

import android.graphics.drawable.BitmapDrawable;

import com.youdao.dict.YDDict;

class BannerImageListener implements NetworkImageView.ImageLoadListener {
	final BannerView bannerView;
	final YDDict.YDBanner banner;
	
	BannerImageListener(BannerView bannerView, YDDict.YDBanner banner) {
		this.bannerView = bannerView;
		this.banner = banner;
	}
	
	@Override
	public void loadFinish() {
		bannerView.showImgAD();
		bannerView.hasInitialized = true;
		bannerView.bannerData = banner;
		bannerView.lastBannerType = 4;
		// Throws ClassCastException unless the loaded drawable is a BitmapDrawable.
		bannerView.savedImage = ((BitmapDrawable)bannerView.imageBanner.getDrawable()).getBitmap();
		bannerView.tryToHideBanner();
		if (bannerView.listener != null)
			bannerView.listener.bannerImageLoaded();
	}

	@Override
	public void loadFailed() {
		if (!bannerView.showLastBanner())
			bannerView.tryToHideBanner();
		if (bannerView.listener != null)
			bannerView.listener.bannerImageFailed();
	}
};
