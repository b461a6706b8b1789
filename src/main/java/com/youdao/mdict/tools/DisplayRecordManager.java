/*
 * Keeps a duplicate-free list of shown card ids and a position, stored in SharedPreferences as
 * JSON, behind a singleton. init() loads the saved list and position. show() adds an id only when
 * its position is past the stored one. setUploaded() records a new position, removes the uploaded
 * ids and clears the stored list if one was saved. save() writes both values. Every access locks
 * on the list.
 */
package com.youdao.mdict.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.youdao.dict.DictApplication;

import java.util.ArrayList;
import java.util.List;

public class DisplayRecordManager {
	
	private SharedPreferences mSharedPreferences;
	
	/**
	 * -1 means no position yet, so any pos of 0 or more passes the check in show().
	 */
	private int mPos = -1;
	private ArrayList<Long> mCardsId = new ArrayList<Long>(32);;
	
	private String PREFERENCE_KEY = "display_record_manager";
	private boolean saved = false;
	private String DATA_KEY = "cards"; 
	private String POS_KEY = "position";
	
	private DisplayRecordManager() {
		init();
	}
	
	private void init() {
		synchronized (mCardsId) {
			mSharedPreferences = DictApplication.getInstance().getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
			String cardsString = mSharedPreferences.getString(DATA_KEY, null);
			if (cardsString != null) {
				Gson gson = new Gson();
				ArrayList<Long> cards = gson.fromJson(cardsString, 
						new TypeToken<ArrayList<Long>> (){}.getType()); 
				if (cards != null) {
					for (long id : cards) {
						// Duplicate ids in the stored JSON are dropped on load.
						if (!mCardsId.contains(id)) {
							mCardsId.add(id);
						}
					}
					// The position is restored only when the stored list parsed to a non-null
					// value.
					mPos = mSharedPreferences.getInt(POS_KEY, -1);
					saved = true;
				}
			}
		}
	}
	
	public void save() {
		synchronized (mCardsId) {
			// Serializes a copy of the list.
			ArrayList<Long> tempCards = new ArrayList<Long>(mCardsId);
			mSharedPreferences.edit().putString(DATA_KEY, 
					new Gson().toJson(tempCards).toString()).putInt(POS_KEY, mPos).commit();
			saved = true;
		}
	}
	
	private void clean() {
		synchronized (mCardsId) {
			// Clears only the list key; the position key stays, and the in-memory list stays until
			// the next save().
			mSharedPreferences.edit().putString(DATA_KEY, null).commit();;
			saved = false;
		}
	}
	
	public List<Long> getCards() {
		synchronized (mCardsId) {
			int len = mCardsId.size();
			List<Long> ret = new ArrayList<Long>(len);
			for (int i = 0; i < len; ++i) {
				ret.add(mCardsId.get(i));
			}
			return ret;
		}
	}
	
	public void setUploaded(int pos, List<Long> cardsIds) {
		synchronized (mCardsId) {
			mPos = pos;
			if (cardsIds != null) {
				mCardsId.removeAll(cardsIds);
				if (saved) {
					clean();
				}
			}
		}
	}
	
	public void show(int pos, long id) {
		synchronized (mCardsId) {
			// Example: with mPos 5, show(5, id) is ignored and show(6, id) adds the id if it is
			// new.
			if (pos > mPos && !mCardsId.contains(id)) {
				mCardsId.add(id);
			}
		}
	}
	
	private static volatile DisplayRecordManager sInstance;
	
	/**
	 * The whole method is synchronized, so creation happens once even without double-checking.
	 */
	public static synchronized DisplayRecordManager getInstance(){
        if (sInstance == null){
            sInstance = new DisplayRecordManager();
        }
        return sInstance;
    }
}
