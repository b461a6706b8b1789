/*
 * Shared cache, reached through getInstance, that maps a key to an array of second-level index
 * entries. getDataOffset binary-searches that array for a word and returns the word's data offset.
 * WORD_NOT_FOUND covers both an uncached key and an absent word.
 */
package com.youdao.dict.offlinedict;

import java.util.HashMap;

//以第二个串为key缓存索引
//单例模式
public class DictL2IndexCache {
	public static final int WORD_NOT_FOUND = -1;//未找到单词
	
	private static DictL2IndexCache instance = null;
	private HashMap<String, DictFileReader.Index2[]> map = null;
	
	public DictL2IndexCache() {
		map = new HashMap<String, DictFileReader.Index2[]>();
	}
	
	public static DictL2IndexCache getInstance() {
		if (instance == null) instance = new DictL2IndexCache();
		return instance;
	}
	
	public  boolean isInCache(String pos){
		return (map.get(pos) != null);
	}
	
	public void addToCache(String pos, DictFileReader.Index2[] idx2){
		map.put(pos, idx2);
	}
	
	public int getDataOffset(String idx1Key, String word){
		if (!isInCache(idx1Key)){ 
			return WORD_NOT_FOUND;
		}
		else{
			int index = doBinarySearch(word, idx1Key);
			if ( index == WORD_NOT_FOUND) return WORD_NOT_FOUND;
			else return getIndex(idx1Key)[index].offset;
		}
	} 
	
	private DictFileReader.Index2[] getIndex(String pos){
		DictFileReader.Index2[] idx2 = map.get(pos);
		return idx2;
	}
	
	/**
	 * The array must be sorted ascending by String.compareTo, and r is exclusive. For example,
	 * searching "d" in a, c, e moves l to 1 and then r to 2; then c does not equal d, so the
	 * result is -1.
	 */
	private int doBinarySearch(String word, String pos){
		int index = WORD_NOT_FOUND;
		DictFileReader.Index2[] idx2 = getIndex(pos);
		
		int l = 0;
		int r = idx2.length;
		
		while ( l < r - 1){
			int mid = (l + r) / 2;
			int comparedResult = idx2[mid].word.compareTo(word);
			if (comparedResult == 0) return mid;
			else if (comparedResult < 0) l = mid;
			else if (comparedResult > 0 ) r = mid;
		}
		if(idx2[l].word.compareTo(word) != 0 ) 
			index = WORD_NOT_FOUND;
		else 
			index = l;
		return index;
	}
}
