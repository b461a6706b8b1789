/*
 * Holds a wordbook tag with its count, both set by the constructor.
 */
package com.youdao.dict.common.wordbook;

class Wordbook {
    String tag;
    int count;

    public Wordbook(String tag, int count) {
        super();
        this.tag = tag;
        this.count = count;
    }
}
