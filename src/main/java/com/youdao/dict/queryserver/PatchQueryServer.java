/*
 * Interface for a word lookup and a suggestion array, both returned as local dictionary models.
 */
package com.youdao.dict.queryserver;

import com.youdao.dict.model.LocalDictSuggest;
import com.youdao.dict.model.YDLocalDictEntity;

/**
 * 如果不再联机模式基本解释／联机补丁
 */
public interface PatchQueryServer {

	public YDLocalDictEntity queryWord(String query);
	
	public LocalDictSuggest[] querySuggest(final String query);
	
}
