/*
 * UMD content block whose block type is always PREFIX. The second constructor also records the
 * block id, offset and length.
 */
package com.netease.pris.book.formats.umd;

/**
 * UMD内容块
 */
public class UmdBlockData extends UmdBlockBase {

    public static final byte PREFIX = 0x24;

    public UmdBlockData() {
        this.blockType = PREFIX;
    }

    public UmdBlockData(int blockId, int offset, int length) {
        this.blockType = PREFIX;
        this.blockId = blockId;
        this.offset = offset;
        this.length = length;
    }
}
