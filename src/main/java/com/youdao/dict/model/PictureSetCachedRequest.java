package com.youdao.dict.model;

import android.text.TextUtils;

import com.youdao.common.network.NetworkTasks;
import com.youdao.dict.common.utils.UserTask;

import java.util.HashMap;

/**
 * Singleton that caches picture set request results by URL
 */
public class PictureSetCachedRequest {

	/**
	 * Created lazily with no locking. The map, listener and task fields are unguarded too, so use
	 * this from one thread.
	 */
	private static PictureSetCachedRequest sInstance = null;

	public interface PictureDataListener {
		public void onDataReceived(Items.PictureSetItem data);
		public void onFailed(String message);
	}

	private HashMap<String, Items.PictureSetItem> mCachedMap = null;
	private PictureDataListener mPictureSetListener = null;
	private PictureSetTask mPictureSetTask = null;

	public static PictureSetCachedRequest getInstance() {
		if (sInstance == null) {
			sInstance = new PictureSetCachedRequest();
		}
		return sInstance;
	}

	public void clear() {
		if (mCachedMap != null) {
			mCachedMap.clear();
		}
	}

	public void cancelRequest() {
	}

	/**
	 * An empty url fails at once, and a cached url answers synchronously. A request for an uncached
	 * url starts its own fetch unless the running one already fetches that url for the same
	 * listener; each task reports to its own listener.
	 */
	public void requestPictureData(String url, PictureDataListener listener) {
		if (listener == null) return;
		
		mPictureSetListener = listener;
		if (TextUtils.isEmpty(url)) {
			mPictureSetListener.onFailed("无法下载数据");
			return;
		}
		if (mCachedMap == null) {
			mCachedMap = new HashMap<String, Items.PictureSetItem>();
		}
		if (mCachedMap.containsKey(url)) {
			mPictureSetListener.onDataReceived(mCachedMap.get(url));
		} else {
			if (mPictureSetTask == null || mPictureSetTask.mListener != listener || !url.equals(mPictureSetTask.mUrl)) {
				mPictureSetTask = new PictureSetTask(url, listener);
				mPictureSetTask.execute();
			}
		}
	}

	class PictureSetTask extends UserTask<Void, Void, Items.PictureSetItem> {

		private String mUrl;
		private PictureDataListener mListener;

		PictureSetTask(String url, PictureDataListener listener) {
			this.mUrl = url;
			this.mListener = listener;
		}

		@Override
		public Items.PictureSetItem doInBackground(Void... voids) {
			Items.PictureSetItem data = null;
			try {
				data = new NetworkTasks.PictureSetNetTask(mUrl).execute();
			} catch (Exception e) {}
			return data;
		}

		@Override
		public void onCancelled() {
			super.onCancelled();
			mPictureSetTask = null;
		}

		@Override
		public void onPostExecute(Items.PictureSetItem pictureSetItem) {
			// Clearing the reference lets the next uncached request start a new fetch.
			mPictureSetTask = null;
			if (pictureSetItem == null) {
				mListener.onFailed("无法下载数据");
			} else {
				// Only successes are cached, so a failed url is fetched again on the next request.
				mCachedMap.put(mUrl, pictureSetItem);
				mListener.onDataReceived(pictureSetItem);
			}
		}
	}
}
