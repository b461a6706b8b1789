package com.youdao.dict.model;

import java.io.Serializable;

/**
 * One bought item of the purchase list, read with Gson: the bought item's id, name and image, the
 * price paid in fen and the time of purchase in ms.
 */
public class MyPurchasedItem implements Serializable {
    private String itemId;
    private String name;
    private String image;
    private int price;
    private long time;

    public String getItemId() {
        return itemId;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public int getPrice() {
        return price;
    }

    public long getTime() {
        return time;
    }
}
