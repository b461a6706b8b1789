package com.youdao.luna.cache.disklrucache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A cache of string values on disk, valueCount values a key, each value in its own file
 * "key.index" of the directory. Entries are kept in least-recently-used order; when the files pass
 * maxSize bytes the least recently used entries are removed. A directory written by another
 * appVersion is emptied on open. Keys must be valid file names.
 */
public final class DiskLruCache {
    private static final String VERSION_FILE = "version";
    private static final String UTF_8 = "UTF-8";

    private final File directory;
    private final int valueCount;
    private final long maxSize;
    private final LinkedHashMap<String, Long> entries = new LinkedHashMap<String, Long>(16, 0.75f, true);
    private long size;

    private DiskLruCache(File directory, int valueCount, long maxSize) {
        this.directory = directory;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize)
            throws IOException {
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        File versionFile = new File(directory, VERSION_FILE);
        String version = versionFile.exists() ? readFile(versionFile) : null;
        if (version != null && !version.equals(String.valueOf(appVersion))) {
            File[] files = directory.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
        writeFile(versionFile, String.valueOf(appVersion));
        DiskLruCache cache = new DiskLruCache(directory, valueCount, maxSize);
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                int dot = name.lastIndexOf('.');
                if (dot > 0) {
                    String key = name.substring(0, dot);
                    Long length = cache.entries.get(key);
                    cache.entries.put(key, (length == null ? 0 : length) + file.length());
                    cache.size += file.length();
                }
            }
        }
        return cache;
    }

    private File valueFile(String key, int index) {
        return new File(directory, key + "." + index);
    }

    /**
     * The values of key, or null when there is no such entry.
     */
    public synchronized Snapshot get(String key) throws IOException {
        if (entries.get(key) == null) {
            return null;
        }
        String[] values = new String[valueCount];
        for (int i = 0; i < valueCount; i++) {
            File file = valueFile(key, i);
            values[i] = file.exists() ? readFile(file) : null;
        }
        return new Snapshot(values);
    }

    public synchronized Editor edit(String key) {
        return new Editor(key);
    }

    public synchronized boolean remove(String key) {
        Long length = entries.remove(key);
        if (length == null) {
            return false;
        }
        for (int i = 0; i < valueCount; i++) {
            valueFile(key, i).delete();
        }
        size -= length;
        return true;
    }

    /**
     * A copy of the keys, least recently used first, so entries can be removed while it is walked.
     */
    public synchronized List<String> getCloneKeys() {
        return new ArrayList<String>(entries.keySet());
    }

    private synchronized void commit(String key, String[] values) throws IOException {
        Long old = entries.get(key);
        long length = 0;
        for (int i = 0; i < valueCount; i++) {
            File file = valueFile(key, i);
            if (values[i] != null) {
                writeFile(file, values[i]);
            }
            length += file.exists() ? file.length() : 0;
        }
        entries.put(key, length);
        size += length - (old == null ? 0 : old);
        Iterator<Map.Entry<String, Long>> it = entries.entrySet().iterator();
        while (size > maxSize && it.hasNext()) {
            Map.Entry<String, Long> eldest = it.next();
            if (eldest.getKey().equals(key)) {
                continue;
            }
            for (int i = 0; i < valueCount; i++) {
                valueFile(eldest.getKey(), i).delete();
            }
            size -= eldest.getValue();
            it.remove();
        }
    }

    private static String readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, UTF_8);
        } finally {
            in.close();
        }
    }

    private static void writeFile(File file, String value) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(value.getBytes(UTF_8));
        } finally {
            out.close();
        }
    }

    /** The values of one entry as they were when read. */
    public static final class Snapshot {
        private final String[] values;

        private Snapshot(String[] values) {
            this.values = values;
        }

        public String getString(int index) {
            return values[index];
        }
    }

    /** New values of one entry; values not set keep what was stored. */
    public final class Editor {
        private final String key;
        private final String[] values = new String[valueCount];

        private Editor(String key) {
            this.key = key;
        }

        public void set(int index, String value) {
            values[index] = value;
        }

        public void commit() throws IOException {
            DiskLruCache.this.commit(key, values);
        }
    }
}
