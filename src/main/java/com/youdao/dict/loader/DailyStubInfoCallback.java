package com.youdao.dict.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Bridges LoaderManager callbacks to an optional listener, building a DailyStubInfoLoader for the
 * tag.
 */
public class DailyStubInfoCallback implements LoaderManager.LoaderCallbacks<ArrayList<JSONObject>> {

	private DailyStubInfoLoader mLoader;
	
	public interface OnLoadDailyStubFinishListener{
		void onLoadFinished(Loader<ArrayList<JSONObject>> loader, ArrayList<JSONObject> data);

		void onLoadFileReset(Loader<ArrayList<JSONObject>> loader);
	}

	private OnLoadDailyStubFinishListener mOnLoadFileFinishListener;
	private Context mContext;

	private String mTag;
	
	public void setLoadDailyStubListener(OnLoadDailyStubFinishListener listener){
		mOnLoadFileFinishListener = listener;
	}
	public DailyStubInfoCallback (Context context, String tag){
		this.mContext = context;
		this.mTag = tag;
	}

	@Override
	public Loader<ArrayList<JSONObject>> onCreateLoader(int id, Bundle arg1) {

		// Keeps the last loader created so that rest() and reStart() can drive it directly.
		mLoader = new DailyStubInfoLoader(mContext, mTag);
		return mLoader;
	}

	@Override
	public void onLoadFinished(Loader<ArrayList<JSONObject>> loader, ArrayList<JSONObject> data) {
		// With no listener set, the loaded data is dropped.
		if (mOnLoadFileFinishListener!=null) {
			mOnLoadFileFinishListener.onLoadFinished(loader, data);
		}
	}

	@Override
	public void onLoaderReset(Loader<ArrayList<JSONObject>> loader) {
		if (mOnLoadFileFinishListener!=null) {
			mOnLoadFileFinishListener.onLoadFileReset(loader);
		}

	}
	
	public void rest() {
		// Only a started loader is stopped and reset; otherwise nothing happens.
		if (mLoader!=null && mLoader.isStarted()) {
			mLoader.stopLoading();
			mLoader.reset();
		}
	}

	public void reStart() {
		if (mLoader!=null) {
			// startLoading forces a fresh load, as DailyStubInfoLoader.onStartLoading shows.
			mLoader.startLoading();
		}
	}

}
