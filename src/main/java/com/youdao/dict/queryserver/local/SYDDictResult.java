package com.youdao.dict.queryserver.local;

/**
 * One entry of a local dictionary: the word and its raw interpretation, which
 * YDLocalDictEntity.parseFromRaw reads.
 */
public class SYDDictResult {
    private final String strWord;
    private final String strInterp;

    public SYDDictResult(String strWord, String strInterp) {
        this.strWord = strWord;
        this.strInterp = strInterp;
    }

    public String getStrWord() {
        return strWord;
    }

    public String getStrInterp() {
        return strInterp;
    }
}
