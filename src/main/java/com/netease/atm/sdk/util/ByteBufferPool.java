package com.netease.atm.sdk.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Reuses the byte buffers of downloads: obtain hands out a recycled buffer of at least the size
 * asked for, or a new one.
 */
public class ByteBufferPool {
    private static final int MAX_POOLED = 8;
    private static final List<byte[]> sPool = new ArrayList<byte[]>();

    public static synchronized byte[] obtain(int size) {
        for (int i = 0; i < sPool.size(); i++) {
            if (sPool.get(i).length >= size) {
                return sPool.remove(i);
            }
        }
        return new byte[size];
    }

    public static synchronized void recycle(byte[] buffer) {
        if (buffer != null && sPool.size() < MAX_POOLED) {
            sPool.add(buffer);
        }
    }
}
