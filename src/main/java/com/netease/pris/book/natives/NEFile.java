package com.netease.pris.book.natives;

import com.netease.pris.book.core.filesystem.NEArchiveEntryFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipFile;

/**
 * A file of a book: a file on disk, or an entry "archive:entry" inside a zip (epub) file.
 * A cached archive keeps its zip open until setCached(false).
 */
public class NEFile {
    private static final HashMap<String, ZipFile> sCachedArchives = new HashMap<String, ZipFile>();

    protected final String mPath;
    protected String mPassWord;

    protected NEFile(String path) {
        mPath = path;
    }

    public static NEFile createFileByPath(String path) {
        if (path == null) {
            return null;
        }
        int idx = path.indexOf(':');
        if (idx > 0 && new File(path.substring(0, idx)).isFile()) {
            return new NEArchiveEntryFile(path.substring(0, idx), path.substring(idx + 1));
        }
        return new NEFile(path);
    }

    public static boolean isCached(String path) {
        synchronized (sCachedArchives) {
            return sCachedArchives.containsKey(path);
        }
    }

    public void setCached(boolean cached) {
        synchronized (sCachedArchives) {
            if (cached) {
                if (!sCachedArchives.containsKey(mPath) && isArchive()) {
                    try {
                        sCachedArchives.put(mPath, new ZipFile(mPath));
                    } catch (IOException e) {
                        // not a zip: nothing to keep open
                    }
                }
            } else {
                ZipFile zip = sCachedArchives.remove(mPath);
                if (zip != null) {
                    try {
                        zip.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    protected static ZipFile openArchive(String path) throws IOException {
        synchronized (sCachedArchives) {
            ZipFile zip = sCachedArchives.get(path);
            return zip != null ? zip : new ZipFile(path);
        }
    }

    protected static void releaseArchive(String path, ZipFile zip) {
        synchronized (sCachedArchives) {
            if (sCachedArchives.get(path) != zip) {
                try {
                    zip.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public void setPassWord(String passWord) {
        mPassWord = passWord;
    }

    public String getPath() {
        return mPath;
    }

    public String getLongName() {
        return mPath;
    }

    public String getShortName() {
        return new File(mPath).getName();
    }

    public boolean isDirectory() {
        return new File(mPath).isDirectory();
    }

    public String getExtension() {
        String name = getShortName();
        int idx = name.lastIndexOf('.');
        return idx >= 0 ? name.substring(idx + 1) : "";
    }

    public boolean exists() {
        return new File(mPath).exists();
    }

    public long size() {
        return new File(mPath).length();
    }

    private boolean isArchive() {
        File file = new File(mPath);
        if (!file.isFile()) {
            return false;
        }
        String ext = getExtension();
        return !"txt".equals(ext) && !"umd".equals(ext) && !"pdf".equals(ext) && !"opf".equals(ext);
    }

    public InputStream getInputStream() throws IOException {
        return new FileInputStream(mPath);
    }

    /**
     * The entries of a zip file, or the files of a directory; empty for a plain file.
     */
    public List<NEFile> children() {
        List<NEFile> list = new ArrayList<NEFile>();
        File file = new File(mPath);
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    list.add(new NEFile(f.getPath()));
                }
            }
        } else if (isArchive()) {
            ZipFile zip = null;
            try {
                zip = openArchive(mPath);
                java.util.Enumeration<? extends java.util.zip.ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    java.util.zip.ZipEntry entry = entries.nextElement();
                    if (!entry.isDirectory()) {
                        NEArchiveEntryFile child = new NEArchiveEntryFile(mPath, entry.getName());
                        child.setPassWord(mPassWord);
                        list.add(child);
                    }
                }
            } catch (IOException e) {
                // not a zip: no children
            } finally {
                if (zip != null) {
                    releaseArchive(mPath, zip);
                }
            }
        }
        return list;
    }
}
