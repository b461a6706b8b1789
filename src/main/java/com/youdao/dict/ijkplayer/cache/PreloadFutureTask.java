/*
 * Wraps a preload runnable as a future that reports its item to a listener when the task finishes
 * or is cancelled, and the listener also serves as the future's result value.
 */
package com.youdao.dict.ijkplayer.cache;

import java.util.concurrent.FutureTask;

public class PreloadFutureTask extends FutureTask {
	private MediaCacheManager.PreloadListener mPreloadlistener;
	private PreloadItem mPreloadItem;

	public PreloadFutureTask(Runnable runnable, PreloadItem preloadItem, MediaCacheManager.PreloadListener result) {
		super(runnable, result);
		mPreloadlistener = result;
		mPreloadItem = preloadItem;
	}

	@Override
	protected void done() {
		super.done();
		notifyPreloadListener();
	}

	public PreloadItem getPreloadItem() {
		return mPreloadItem;
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		try {
			return super.cancel(mayInterruptIfRunning);
		} finally {
			notifyPreloadListener();
		}
	}

	/**
	 * The item's needPreload picks the outcome: if caching is still needed, the listener gets
	 * onPreloadCancel, otherwise onPreloadFinished. With no listener, nothing happens.
	 */
	private void notifyPreloadListener() {
		if(mPreloadlistener != null) {
			if(mPreloadItem.needPreload()) {
				mPreloadlistener.onPreloadCancel(mPreloadItem);
			} else {
				mPreloadlistener.onPreloadFinished(mPreloadItem);
			}
		}
	}
}
