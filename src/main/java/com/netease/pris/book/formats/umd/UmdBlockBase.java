package com.netease.pris.book.formats.umd;

/**
 * UMD块：类型（'#' 功能块或 '$' 内容块）、编号，以及内容块在文件中的位置和长度
 */
public class UmdBlockBase {

    protected byte blockType;
    protected int blockId;
    protected int offset;
    protected int length;

    public int getBlockId() {
        return blockId;
    }

    public int getOffset() {
        return offset;
    }

    public int getLength() {
        return length;
    }
}
