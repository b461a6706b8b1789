package com.netease.mam.agent.http.io;

import java.util.ArrayList;
import java.util.List;

/**
 * The listeners of one counting stream; the stream ends once, so each is told once.
 */
class StreamCompleteListenerManager {
    private final List<StreamCompleteListener> listeners = new ArrayList<StreamCompleteListener>();
    private boolean complete;

    synchronized void add(StreamCompleteListener listener) {
        listeners.add(listener);
    }

    synchronized void remove(StreamCompleteListener listener) {
        listeners.remove(listener);
    }

    boolean isComplete() {
        return complete;
    }

    void notifyComplete(StreamCompleteEvent e) {
        for (StreamCompleteListener listener : takeListeners()) {
            listener.streamComplete(e);
        }
    }

    void notifyError(StreamCompleteEvent e) {
        for (StreamCompleteListener listener : takeListeners()) {
            listener.streamError(e);
        }
    }

    private synchronized List<StreamCompleteListener> takeListeners() {
        if (complete) {
            return new ArrayList<StreamCompleteListener>();
        }
        complete = true;
        return new ArrayList<StreamCompleteListener>(listeners);
    }
}
