/*
 * Lists the kinds of item that can be bought; each constant carries the string that getValue
 * returns, for example COLUMN gives "column".
 */
package com.youdao.dict.model;

/**
 * 一些可以购买的物品项的类型
 */
public enum PurchaseItemType {
    COLUMN("column"), // 专栏

    ;

    private String mValue;

    private PurchaseItemType(String type) {
        mValue = type;
    }

    public String getValue() {
        return mValue;
    }
}
