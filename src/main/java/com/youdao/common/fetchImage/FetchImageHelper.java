/*
 * Holds one shared image fetcher: at class load it builds an OkHttpDownloader over the
 * OkHttpClient from NetWorkManager.getInstance() and wraps it in a FetchImageImpl. Both static
 * getters hand out these same instances.
 */
package com.youdao.common.fetchImage;

import com.youdao.common.network.NetWorkManager;
import com.youdao.ysdk.network.Downloader;
import com.youdao.ysdk.network.FetchImage;
import com.youdao.ysdk.network.FetchImageImpl;
import com.youdao.ysdk.network.OkHttpDownloader;

/**
 * Helpful class for getting bitmap from server
 * 
 */
public class FetchImageHelper {

	private static Downloader sOkHttpDownloader = new OkHttpDownloader(NetWorkManager.getInstance().getOkHttpClient());
	/**
	 * Declared after the downloader because static fields initialize in textual order; if the two
	 * lines were swapped, FetchImageImpl would receive null.
	 */
	private static FetchImage sFetchImage = new FetchImageImpl(sOkHttpDownloader);

	private FetchImageHelper() {

	}

	public static Downloader getOkHttpDownloader() {
		return sOkHttpDownloader;
	}

	public static FetchImage getFetchImage() {
		return sFetchImage;
	}
}
