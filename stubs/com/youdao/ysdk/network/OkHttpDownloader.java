// Stand-in for the maker's SDK (com.youdao.ysdk), which no registry serves.
// Replaces com.youdao.ysdk.network.OkHttpDownloader: a Downloader on OkHttp 2 (com.squareup.okhttp), the client
// type its callers hand in.
package com.youdao.ysdk.network;

import android.content.Context;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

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
            InputStream in = response.body().byteStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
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
