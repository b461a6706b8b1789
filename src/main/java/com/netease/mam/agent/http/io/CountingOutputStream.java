package com.netease.mam.agent.http.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Counts the bytes written to a stream and tells its listeners when it is closed or a write fails.
 */
public class CountingOutputStream extends OutputStream implements StreamCompleteListenerSource {
    private final OutputStream impl;
    private final StreamCompleteListenerManager listenerManager = new StreamCompleteListenerManager();
    private long count;

    public CountingOutputStream(OutputStream impl) {
        this.impl = impl;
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
    public void write(int b) throws IOException {
        try {
            impl.write(b);
            count++;
        } catch (IOException e) {
            notifyError(e);
            throw e;
        }
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        try {
            impl.write(b, off, len);
            count += len;
        } catch (IOException e) {
            notifyError(e);
            throw e;
        }
    }

    @Override
    public void flush() throws IOException {
        try {
            impl.flush();
        } catch (IOException e) {
            notifyError(e);
            throw e;
        }
    }

    @Override
    public void close() throws IOException {
        try {
            impl.close();
            if (!listenerManager.isComplete()) {
                listenerManager.notifyComplete(new StreamCompleteEvent(this, count));
            }
        } catch (IOException e) {
            notifyError(e);
            throw e;
        }
    }

    private void notifyError(Exception e) {
        if (!listenerManager.isComplete()) {
            listenerManager.notifyError(new StreamCompleteEvent(this, count, e));
        }
    }
}
