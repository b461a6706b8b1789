package com.youdao.dict.listeners;

/**
 * Outcome callbacks only; they carry no detail about the page or the cause of an error.
 */
public interface OnPageLoadFinishListener {

	/**
	 * 页面加载成功
	 */
	public void onPageFinish();
	
	/**
	 * 页面加载失败
	 */
	public void onPageError();
}
