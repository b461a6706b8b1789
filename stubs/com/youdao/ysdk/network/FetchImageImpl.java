// Stand-in for the maker's SDK (com.youdao.ysdk), which no registry serves.
// Replaces com.youdao.ysdk.network.FetchImageImpl: FetchImage through a Downloader, one FetchImageTask a call.
package com.youdao.ysdk.network;

public class FetchImageImpl implements FetchImage {

    private final Downloader mDownloader;

    public FetchImageImpl(Downloader downloader) {
        mDownloader = downloader;
    }

    @Override
    public void fetchImage(String url, Object tag, Callback callback) {
        new FetchImageTask(mDownloader, url, tag, callback).execute();
    }
}
