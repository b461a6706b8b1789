package com.youdao.dict.queryserver.localtemp.server;

import com.youdao.dict.model.LocalDictSuggest;

/**
 * In LocalSdDictHandler, queryWord returns an SYDDictResult or null.
 */
public interface LocalSdQueryServer {

    /**
     * query suggestes by input
     */
    LocalDictSuggest[] querySuggest(String input, boolean isExactMatch);

    /**
     * query the explain of input
     */
    Object queryWord(String word);
}
