package com.netease.pris.book.core.filesystem;

import com.netease.pris.book.natives.NEFile;

import org.apache.commons.io.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * An entry of a zip archive, named "archivePath:entryName".
 */
public class NEArchiveEntryFile extends NEFile {
    private final String mArchivePath;
    private final String mEntryName;

    public NEArchiveEntryFile(String archivePath, String entryName) {
        super(archivePath + ":" + normalizeEntryName(entryName));
        mArchivePath = archivePath;
        mEntryName = normalizeEntryName(entryName);
    }

    /**
     * Drops "./" parts and folds "dir/../" so an href read from a book names the entry.
     */
    public static String normalizeEntryName(String entryName) {
        String prefix = "";
        int colon = entryName.indexOf(':');
        if (colon > 0) {
            prefix = entryName.substring(0, colon + 1);
            entryName = entryName.substring(colon + 1);
        }
        List<String> parts = new ArrayList<String>();
        for (String part : entryName.split("/")) {
            if (part.length() == 0 || ".".equals(part)) {
                continue;
            }
            if ("..".equals(part) && !parts.isEmpty() && !"..".equals(parts.get(parts.size() - 1))) {
                parts.remove(parts.size() - 1);
            } else {
                parts.add(part);
            }
        }
        StringBuilder sb = new StringBuilder(prefix);
        for (int i = 0; i < parts.size(); i++) {
            if (i > 0) {
                sb.append('/');
            }
            sb.append(parts.get(i));
        }
        return sb.toString();
    }

    @Override
    public String getLongName() {
        return mEntryName;
    }

    @Override
    public boolean isDirectory() {
        return false;
    }

    @Override
    public String getShortName() {
        int idx = mEntryName.lastIndexOf('/');
        return idx >= 0 ? mEntryName.substring(idx + 1) : mEntryName;
    }

    @Override
    public boolean exists() {
        ZipFile zip = null;
        try {
            zip = openArchive(mArchivePath);
            return zip.getEntry(mEntryName) != null;
        } catch (IOException e) {
            return false;
        } finally {
            if (zip != null) {
                releaseArchive(mArchivePath, zip);
            }
        }
    }

    @Override
    public long size() {
        ZipFile zip = null;
        try {
            zip = openArchive(mArchivePath);
            ZipEntry entry = zip.getEntry(mEntryName);
            return entry != null ? entry.getSize() : 0;
        } catch (IOException e) {
            return 0;
        } finally {
            if (zip != null) {
                releaseArchive(mArchivePath, zip);
            }
        }
    }

    /**
     * The entry's bytes, read whole so the stream outlives an archive that is not cached.
     */
    @Override
    public InputStream getInputStream() throws IOException {
        ZipFile zip = openArchive(mArchivePath);
        try {
            ZipEntry entry = zip.getEntry(mEntryName);
            if (entry == null) {
                throw new FileNotFoundException(mPath);
            }
            InputStream in = zip.getInputStream(entry);
            byte[] bytes = IOUtils.toByteArray(in);
            in.close();
            return new ByteArrayInputStream(bytes);
        } finally {
            releaseArchive(mArchivePath, zip);
        }
    }

    @Override
    public List<NEFile> children() {
        return new ArrayList<NEFile>();
    }
}
