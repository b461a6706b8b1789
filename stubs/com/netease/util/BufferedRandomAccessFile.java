// Stand-in for com.netease.util.BufferedRandomAccessFile (a library no registry serves).
// A RandomAccessFile that answers single-byte reads at a position from a buffered window of the file.
package com.netease.util;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class BufferedRandomAccessFile extends RandomAccessFile {

    private static final int BUFFER_SIZE = 8192;

    private final byte[] mBuffer = new byte[BUFFER_SIZE];
    private long mBufferStart;
    private int mBufferLength;

    public BufferedRandomAccessFile(File file, String mode) throws IOException {
        super(file, mode);
    }

    /** The byte at pos; moves the file pointer. */
    public byte read(long pos) throws IOException {
        if (pos < mBufferStart || pos >= mBufferStart + mBufferLength) {
            seek(pos);
            int n = read(mBuffer, 0, BUFFER_SIZE);
            if (n <= 0) {
                throw new EOFException("No byte at " + pos);
            }
            mBufferStart = pos;
            mBufferLength = n;
        }
        return mBuffer[(int) (pos - mBufferStart)];
    }
}
