/*
 * Serializable value for one word card: the word, its remembered status and, optionally, its
 * position index and the total count. The two-argument constructor leaves index and total at 0
 * until setIndex and setTotal are called.
 */
package com.youdao.wordbook.model;

import java.io.Serializable;

public class CardWordModel implements Serializable {

    private static final long serialVersionUID = 1l;

    String word;
    int index;
    int total;
    int rem_status;

    public CardWordModel(String word, int rem_status) {
        this.word = word;
        this.rem_status = rem_status;
    }

    public CardWordModel(String word, int index, int total, int rem_status) {
        this.word = word;
        this.index = index;
        this.total = total;
        this.rem_status = rem_status;
    }

    public int getRem_status() {
        return rem_status;
    }

    public void setRem_status(int rem_status) {
        this.rem_status = rem_status;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getWord() {
        return word;
    }

    public int getIndex() {
        return index;
    }

    public int getTotal() {
        return total;
    }

}
