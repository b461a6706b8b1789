/*
 * Reads UTF-16LE text for its base reader by finding line breaks in a byte buffer and decoding
 * bytes to a string.
 */
package com.netease.pris.book.manager;

import java.io.UnsupportedEncodingException;

class Utf16LeReader extends TxtReader {

    /**
     * Constructor of Utf16LeReader.
     */
    public Utf16LeReader(String path, int size) {
        super(path, size);
    }

    @Override
    protected long getSegmentOffset(byte[] temp, long tempLen) {
        for (int i = 0; i < tempLen - 1; ++i) {
            // CR (13) and LF (10) are stored low byte first, so a zero byte follows; stopping at
            // tempLen - 1 keeps i + 1 in range.
            if ((temp[i] == 13 || temp[i] == 10) && temp[i + 1] == 0) return i;
        }
        return -1;
    }

    @Override
    protected String decode(byte[] temp) {
        String ret = null;
        if (temp != null) {
            try {
                ret = new String(temp, ("UTF-16LE"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
}
