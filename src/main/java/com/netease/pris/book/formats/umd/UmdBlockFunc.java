package com.netease.pris.book.formats.umd;

import java.util.ArrayList;
import java.util.List;

/**
 * UMD功能块：编号、块内容和跟在它后面的内容块
 */
public class UmdBlockFunc extends UmdBlockBase {

    public static final byte PREFIX = 0x23;

    private final byte[] content;
    private final List<UmdBlockData> datas = new ArrayList<UmdBlockData>();

    public UmdBlockFunc(int blockId, byte[] content) {
        this.blockType = PREFIX;
        this.blockId = blockId;
        this.content = content;
    }

    public byte[] getContent() {
        return content;
    }

    public void addData(UmdBlockData data) {
        datas.add(data);
    }

    public UmdBlockData getData(int index) {
        return datas.get(index);
    }

    public int sizeOfDatas() {
        return datas.size();
    }
}
