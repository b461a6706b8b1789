/*
 * Keeps one BannerView with one YDBanner as two final fields fixed at construction.
 */
package com.youdao.dict.widget;

import com.youdao.dict.YDDict;

class BannerUpdateHelper {
	final BannerView bannerView;
	final YDDict.YDBanner banner;
	
	BannerUpdateHelper(BannerView bannerView, YDDict.YDBanner banner) {
		this.bannerView = bannerView;
		this.banner = banner;
	}
}
