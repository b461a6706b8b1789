// Stand-in for the maker's SDK (com.youdao.ysdk), which no registry serves.
// Replaces com.youdao.ysdk.network.FetchImage: fetches an image URL to a local file, answering on the main thread.
package com.youdao.ysdk.network;

public interface FetchImage {

    interface Callback {
        void onSuccess(String path, Object tag);

        void onError(Exception e, Object tag);
    }

    void fetchImage(String url, Object tag, Callback callback);
}
