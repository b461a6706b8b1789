// Stand-in for the maker's SDK (com.youdao.ysdk), which no registry serves.
// Replaces com.youdao.ysdk.media.AACPlayerCallback: what an AACPlayer reports.
package com.youdao.ysdk.media;

public interface AACPlayerCallback {
    void playerStarted();

    void playerPCMFeedBuffer(boolean isPlaying, int audioBufferSizeMs, int audioBufferCapacityMs);

    void playerStopped(int perf);

    void playerException(Throwable t);
}
