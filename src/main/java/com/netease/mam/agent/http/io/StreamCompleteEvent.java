package com.netease.mam.agent.http.io;

import java.util.EventObject;

/**
 * A counting stream came to its end or failed: how many bytes went through, and the failure.
 */
public class StreamCompleteEvent extends EventObject {
    private final long bytes;
    private final Exception exception;

    public StreamCompleteEvent(Object source, long bytes) {
        this(source, bytes, null);
    }

    public StreamCompleteEvent(Object source, long bytes, Exception exception) {
        super(source);
        this.bytes = bytes;
        this.exception = exception;
    }

    public long getBytes() {
        return bytes;
    }

    public Exception getException() {
        return exception;
    }
}
