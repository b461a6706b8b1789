/*
 * Lazily created shared history bound to the name "querytranslations" and the TranslationHistory
 * element type.
 */
package com.youdao.dict.history;

import com.youdao.dict.model.TranslationHistory;

public class QueryTransHistory extends BaseHistory {

    private static QueryTransHistory instance;

    public QueryTransHistory(String historyName) {
        super(historyName, TranslationHistory.class);
    }

    public static QueryTransHistory getInstance() {
        if (instance == null)
            instance = new QueryTransHistory("querytranslations");
        return instance;
    }
}
