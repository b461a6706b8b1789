/*
 * Holds a BannerView and one YDBanner in two final fields the constructor sets.
 */
package com.youdao.dict.widget;

import com.youdao.dict.YDDict;

class BannerLoadHelper {
	final BannerView bannerView;
	final YDDict.YDBanner banner;
	
	BannerLoadHelper(BannerView bannerView, YDDict.YDBanner banner) {
		this.bannerView = bannerView;
		this.banner = banner;
	}
}
