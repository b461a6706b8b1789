// Stand-in for the maker's SDK (com.youdao.ysdk), which no registry serves.
// Replaces com.youdao.ysdk.media.AACPlayerConfig: what to play (a URL when online, else a file path) and whom to tell.
package com.youdao.ysdk.media;

public class AACPlayerConfig {

    final String mTarget;
    final boolean mIsOnline;
    AACPlayerCallback mCallback;

    public AACPlayerConfig(String target, boolean isOnline) {
        mTarget = target;
        mIsOnline = isOnline;
    }

    public void setPlayerCallback(AACPlayerCallback callback) {
        mCallback = callback;
    }
}
