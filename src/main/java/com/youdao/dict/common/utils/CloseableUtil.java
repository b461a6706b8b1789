package com.youdao.dict.common.utils;

import java.io.Closeable;

public class CloseableUtil {

    /**
     * Closes what is given, if anything; an error while closing is ignored.
     */
    public static void closeSilently(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            // nothing left to do with it
        }
    }
}
