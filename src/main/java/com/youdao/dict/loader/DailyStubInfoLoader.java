package com.youdao.dict.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.youdao.dict.common.utils.HomeDatabaseStore;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Reads the JSON items stored for one style tag from the home database, off the main thread.
 */
public class DailyStubInfoLoader extends AsyncTaskLoader<ArrayList<JSONObject>>{

	private Context mContext;

	private String mStyleTag;
	
	public DailyStubInfoLoader(Context context, String type) {
		super(context);
		this.mContext = context;
		this.mStyleTag = type;
	}

	@Override
	public ArrayList<JSONObject> loadInBackground() {
		
		ArrayList<JSONObject> items = HomeDatabaseStore.getInstance(mContext).getJSONByType(mStyleTag);
		return items;
	}
	
	@Override
	protected void onStartLoading() {
		// No result is kept, so every start queries the database again.
		forceLoad();
		super.onStartLoading();
	}
	


}
