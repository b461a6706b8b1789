package com.youdao.ydbundlemanager.strategy.info;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.youdao.ydbundlemanager.model.BundleAppInfo;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the list of bundled apps shipped in the assets as a JSON array, BUNDLE_INFO_ASSET; none
 * when the app ships no such file.
 */
public class GetInfoFromLocal implements GetInfoStrategy {
    public static final String BUNDLE_INFO_ASSET = "bundle/bundle_apps.json";

    private WeakReference<Context> mContextReference;

    public GetInfoFromLocal(Context context) {
        this.mContextReference = new WeakReference<>(context);
    }

    @Override
    public List<BundleAppInfo> getAppsInfo() throws IOException {
        Context context = mContextReference.get();
        if (context == null) {
            return null;
        }
        InputStream in;
        try {
            in = context.getAssets().open(BUNDLE_INFO_ASSET);
        } catch (FileNotFoundException e) {
            return null;
        }
        try {
            return Arrays.asList(new Gson().fromJson(new InputStreamReader(in, "UTF-8"), BundleAppInfo[].class));
        } catch (JsonParseException e) {
            throw new IOException(e);
        } finally {
            in.close();
        }
    }
}
