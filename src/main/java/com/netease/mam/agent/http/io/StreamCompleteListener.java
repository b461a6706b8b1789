package com.netease.mam.agent.http.io;

public interface StreamCompleteListener {
    void streamComplete(StreamCompleteEvent e);

    void streamError(StreamCompleteEvent e);
}
