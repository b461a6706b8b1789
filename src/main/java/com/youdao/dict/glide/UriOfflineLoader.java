package com.youdao.dict.glide;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads a uri from Glide's disk cache only: the fetch from the source always fails, so an image
 * that was not downloaded before is not fetched now.
 */
public class UriOfflineLoader implements StreamModelLoader<Uri> {

    public UriOfflineLoader(Context context) {
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(final Uri model, int width, int height) {
        return new DataFetcher<InputStream>() {
            @Override
            public InputStream loadData(Priority priority) throws Exception {
                throw new IOException("offline: not in the cache " + model);
            }

            @Override
            public void cleanup() {
            }

            @Override
            public String getId() {
                return model.toString();
            }

            @Override
            public void cancel() {
            }
        };
    }
}
