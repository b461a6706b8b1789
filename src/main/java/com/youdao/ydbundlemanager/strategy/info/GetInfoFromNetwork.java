package com.youdao.ydbundlemanager.strategy.info;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.youdao.ydbundlemanager.model.BundleAppInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

/**
 * Fetches the list of bundled apps, a JSON array, from the info server.
 */
public class GetInfoFromNetwork implements GetInfoStrategy {
    private static final int TIMEOUT = 10000;

    private final String mInfoServer;

    public GetInfoFromNetwork(Context context, String infoServer) {
        mInfoServer = infoServer;
    }

    @Override
    public List<BundleAppInfo> getAppsInfo() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(mInfoServer).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("bundle info server answered " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            try {
                return Arrays.asList(new Gson().fromJson(new InputStreamReader(in, "UTF-8"), BundleAppInfo[].class));
            } catch (JsonParseException e) {
                throw new IOException(e);
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }
}
