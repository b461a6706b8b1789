/*
 * Contract for local lookups: one method returns a word's entry, the other an array of
 * suggestions.
 */
package com.youdao.dict.queryserver;

import com.youdao.dict.model.LocalDictSuggest;
import com.youdao.dict.model.YDLocalDictEntity;

/**
 * local dict query interface
 *
 */
public interface LocalQueryServer {
    public YDLocalDictEntity queryWord(String word);
    public LocalDictSuggest[] querySuggest(String word, boolean withCamelCase);    
}
