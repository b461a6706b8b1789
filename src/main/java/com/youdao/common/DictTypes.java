/*
 * Enumerates nine constants, each carrying a fixed lowercase string name that typeName() returns.
 */
package com.youdao.common;

public enum DictTypes {
    SIMPLE("simple"),
    EXAM_DICT("exam_dict"),
    FANYI("fanyi"),
    EC("ec"),
    CE("ce"),
    UGC("ugc"),
    LONGMAN("longman"),
    TYPOS("typos"),
    WENDA("wenda"),
    ;

    private String typeName;
    DictTypes(String typeName) {
        this.typeName = typeName;
    }

    public String typeName() {
        return typeName;
    }
}
