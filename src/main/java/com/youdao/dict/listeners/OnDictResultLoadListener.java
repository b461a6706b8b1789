package com.youdao.dict.listeners;

/**
 * onEveryDictResultLoaded may fire many times for one lookup, and onDictResultLoaded once.
 */
public interface OnDictResultLoadListener {

	/**
	 * 所有词典加载完成，load时回调
	 * 
	 * @param word
	 */
	void onDictResultLoaded(String word);
	
	/**
	 * 一个词典加载完成，load时回调
	 * 
	 * @param dict
	 */
	void onEveryDictResultLoaded(String dict);

}
