package com.netease.pris.book.formats.umd;

import com.netease.pris.book.model.Book;

/**
 * 一个UMD文件：类型（1 文本，2 漫画）、正文长度、文件长度和书的信息
 */
public class Umd {

    /** 文件开头的标志 */
    public static final byte[] BEGIN = { (byte) 0x89, (byte) 0x9B, (byte) 0x9A, (byte) 0xDE };

    /** 文件最后的功能块（编号 12，文件长度）的头，后跟 4 字节的文件长度 */
    public static final byte[] END = { 0x23, 0x0C, 0x00, 0x01, 0x09 };

    private byte type;
    private int contentSize;
    private int mTotalSize;
    private final Book book = new Book();

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public int getContentSize() {
        return contentSize;
    }

    public void setContentSize(int contentSize) {
        this.contentSize = contentSize;
    }

    public void setmTotalSize(int totalSize) {
        this.mTotalSize = totalSize;
    }

    public Book getBook() {
        return book;
    }
}
