// Stand-in for the maker's SDK (com.youdao.ysdk), which no registry serves.
// Replaces com.youdao.ysdk.network.OkHttpDownloader: a Downloader on OkHttp 2 (com.squareup.okhttp), the client
// type its callers hand in.
package com.youdao.ysdk.network;

import android.content.Context;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.Okio;

public class OkHttpDownloader implements Downloader {

    private final OkHttpClient mClient;

    public OkHttpDownloader(Context context) {
        this(new OkHttpClient());
    }

    public OkHttpDownloader(OkHttpClient client) {
        mClient = client;
    }

    @Override
    public void download(String url, File file) throws IOException {
        Response response = mClient.newCall(new Request.Builder().url(url).build()).execute();
        try {
            NetworkErrorDispatcher.dispatchException(response);
            File part = new File(file.getPath() + ".part");
            BufferedSink out = Okio.buffer(Okio.sink(part));
            try {
                out.writeAll(response.body().source());
            } finally {
                out.close();
            }
            if (!part.renameTo(file)) {
                part.delete();
                throw new IOException("cannot write " + file);
            }
        } finally {
            response.body().close();
        }
    }
}
