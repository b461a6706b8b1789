package com.youdao.dict.model;

import java.io.Serializable;

/**
 * The product a payment is for, read with Gson from the product-info answer: its id, sent with
 * the payment, and its price in fen.
 */
public class PayProductInfo implements Serializable {
    private String itemId;
    private long price;

    public String getItemId() {
        return itemId;
    }

    public long getPrice() {
        return price;
    }
}
