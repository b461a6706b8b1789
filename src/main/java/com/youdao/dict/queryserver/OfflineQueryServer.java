/*
 * Declares offline lookups: suggestions from a numbered dictionary, and a word's entry as JSON or
 * as an entity.
 */
package com.youdao.dict.queryserver;

import com.youdao.dict.model.LocalDictSuggest;
import com.youdao.dict.model.YDLocalDictEntity;

import org.json.JSONObject;

public interface OfflineQueryServer {

    LocalDictSuggest[] querySuggest(String word, int dictId, boolean needSmart);

    JSONObject queryWord(int dictId, String word);
    
    YDLocalDictEntity queryWord(String word, int wordID);
}
