package com.youdao.mdict.infoline.model;

/**
 * One thing the user bought: its id and its kind (e.g. a column style).
 */
public class SimplePurchaseItem {
    private String itemId;
    private String itemType;

    public SimplePurchaseItem(String itemId, String itemType) {
        this.itemId = itemId;
        this.itemType = itemType;
    }

    public String getItemId() {
        return itemId;
    }

    public String getItemType() {
        return itemType;
    }
}
