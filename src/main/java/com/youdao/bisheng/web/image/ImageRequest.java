package com.youdao.bisheng.web.image;

/**
 * A request for the image at url; the listener hears when it is loaded or failed.
 */
public class ImageRequest {

	private String url;
	private ImageListener listener;

	public ImageRequest(String url, ImageListener listener) {
		this.url = url;
		this.listener = listener;
	}

	public String getUrl() {
		return url;
	}

	public ImageListener getListener() {
		return listener;
	}
}
