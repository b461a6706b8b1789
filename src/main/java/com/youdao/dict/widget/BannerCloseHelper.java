/*
 * Binds a BannerView to one YDBanner through two final fields set by the constructor.
 */
package com.youdao.dict.widget;

import com.youdao.dict.YDDict;

class BannerCloseHelper {
	final BannerView bannerView;
	final YDDict.YDBanner banner;
	
	BannerCloseHelper(BannerView bannerView, YDDict.YDBanner banner) {
		this.bannerView = bannerView;
		this.banner = banner;
	}
}
