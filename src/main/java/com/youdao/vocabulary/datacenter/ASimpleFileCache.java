package com.youdao.vocabulary.datacenter;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Strings kept as files, one file a key, in a folder of the app's cache folder named after the
 * cache (here the user id), so each user has his own.
 */
public class ASimpleFileCache {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final File mDir;

    private ASimpleFileCache(File dir) {
        mDir = dir;
    }

    public static ASimpleFileCache get(Context context, String cacheName) {
        File dir = new File(context.getCacheDir(), String.valueOf(cacheName));
        dir.mkdirs();
        return new ASimpleFileCache(dir);
    }

    public void put(String key, String value) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(new File(mDir, key));
            out.write(value.getBytes(UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
            close(out);
            new File(mDir, key).delete();
        } finally {
            close(out);
        }
    }

    /**
     * The string stored under the key, null when there is none.
     */
    public String getAsString(String key) {
        File file = new File(mDir, key);
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int offset = 0;
            int read;
            while (offset < data.length && (read = in.read(data, offset, data.length - offset)) != -1) {
                offset += read;
            }
            return new String(data, 0, offset, UTF_8);
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * @return whether a stored string was deleted
     */
    public boolean remove(String key) {
        return new File(mDir, key).delete();
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
