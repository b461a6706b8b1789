package com.netease.mam.agent.http.io;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Counts the bytes read from a stream and tells its listeners when the stream ends (read gives -1,
 * or it is closed) or a read fails. With buffering the underlying stream is read ahead in blocks.
 */
public class CountingInputStream extends InputStream implements StreamCompleteListenerSource {
    private final InputStream impl;
    private final StreamCompleteListenerManager listenerManager = new StreamCompleteListenerManager();
    private long count;

    public CountingInputStream(InputStream impl) {
        this(impl, false);
    }

    public CountingInputStream(InputStream impl, boolean enableBuffering) {
        if (impl == null) {
            throw new IllegalArgumentException("stream is null");
        }
        this.impl = enableBuffering ? new BufferedInputStream(impl) : impl;
    }

    @Override
    public void addStreamCompleteListener(StreamCompleteListener listener) {
        listenerManager.add(listener);
    }

    @Override
    public void removeStreamCompleteListener(StreamCompleteListener listener) {
        listenerManager.remove(listener);
    }

    public long getCount() {
        return count;
    }

    @Override
    public int read() throws IOException {
        try {
            int b = impl.read();
            if (b >= 0) {
                count++;
            } else {
                notifyComplete();
            }
            return b;
        } catch (IOException e) {
            notifyError(e);
            throw e;
        }
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        try {
            int n = impl.read(b, off, len);
            if (n >= 0) {
                count += n;
            } else {
                notifyComplete();
            }
            return n;
        } catch (IOException e) {
            notifyError(e);
            throw e;
        }
    }

    @Override
    public long skip(long n) throws IOException {
        try {
            long skipped = impl.skip(n);
            count += skipped;
            return skipped;
        } catch (IOException e) {
            notifyError(e);
            throw e;
        }
    }

    @Override
    public int available() throws IOException {
        return impl.available();
    }

    @Override
    public void close() throws IOException {
        try {
            impl.close();
            notifyComplete();
        } catch (IOException e) {
            notifyError(e);
            throw e;
        }
    }

    private void notifyComplete() {
        if (!listenerManager.isComplete()) {
            listenerManager.notifyComplete(new StreamCompleteEvent(this, count));
        }
    }

    private void notifyError(Exception e) {
        if (!listenerManager.isComplete()) {
            listenerManager.notifyError(new StreamCompleteEvent(this, count, e));
        }
    }
}
