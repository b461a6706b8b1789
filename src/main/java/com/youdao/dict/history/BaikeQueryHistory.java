/*
 * Lazily created shared history bound to the name "baikequerywords" and the WordHistory element
 * type.
 */
package com.youdao.dict.history;

import com.youdao.dict.model.WordHistory;

public class BaikeQueryHistory extends BaseHistory {

    private static BaikeQueryHistory instance;

    public BaikeQueryHistory(String historyName) {
        super(historyName, WordHistory.class);
    }

    public static BaikeQueryHistory getInstance() {
        if (instance == null)
            instance = new BaikeQueryHistory("baikequerywords");
        return instance;
    }
}
