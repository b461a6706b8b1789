/*
 * Lazily created shared history bound to the name "queryvocabulary" and the
 * VocabularyHistoryElement element type.
 */
package com.youdao.dict.history;

import com.youdao.dict.model.VocabularyHistoryElement;

public class QueryVocabularyHistory extends BaseHistory {

    private static QueryVocabularyHistory instance;

    public QueryVocabularyHistory(String historyName) {
        super(historyName, VocabularyHistoryElement.class);
    }

    public static QueryVocabularyHistory getInstance() {
        if (instance == null)
            instance = new QueryVocabularyHistory(
                    "queryvocabulary");
        return instance;
    }

}
