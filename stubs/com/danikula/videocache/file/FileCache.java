// Stand-in for AndroidVideoCache (com.danikula.videocache.file.FileCache, not served by any registry): the cache file
// of one video. A finished download is the file itself; an unfinished one is the same name with ".download" added.
package com.danikula.videocache.file;

import com.danikula.videocache.ProxyCacheException;

import java.io.File;

public class FileCache {
    private static final String TEMP_POSTFIX = ".download";

    private final File file;

    public FileCache(File file) throws ProxyCacheException {
        File directory = file.getParentFile();
        if (directory != null && !directory.exists() && !directory.mkdirs()) {
            throw new ProxyCacheException("Can't create directory " + directory);
        }
        this.file = file.exists() ? file : new File(file.getParentFile(), file.getName() + TEMP_POSTFIX);
    }

    public File getFile() {
        return file;
    }
}
