/*
 * Walks a directory tree with the commons-io DirectoryWalker. It deletes files last modified more
 * than a week ago and attempts to delete each subdirectory below the start directory.
 */
package com.youdao.common;

import com.youdao.common.log.YLog;

import org.apache.commons.io.DirectoryWalker;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

public class ImageCacheCleaner extends DirectoryWalker<String> {
	/**
	 * 7 × 24 × 3,600,000 ms = 604,800,000 ms, which is one week.
	 */
	public static final long MAX_EXPIRE = 7 * 24 * 3600000L;

	public void clean(File startDirectory) {
		try {
			// A null results collection is passed because nothing is collected. An IOException is
			// logged and not rethrown.
			walk(startDirectory, null);
		} catch (IOException e) {
			YLog.e(this, "error while doing walk" + startDirectory, e);
		}
	}

	@Override
	protected boolean handleDirectory(File directory, int depth,
			Collection<String> results) {
		if (depth != 0) {
			directory.delete();
			YLog.d(this, "delete directory : " + directory);
		}
		// Returning true makes the walker descend into every directory.
		return true;
	}

	@Override
	protected void handleFile(File file, int depth, Collection<String> results) {
		// A file modified 8 days ago has an age of 691,200,000 ms, which is above the limit, so it
		// is deleted. A file modified 6 days ago is kept.
		if (System.currentTimeMillis() - file.lastModified() > MAX_EXPIRE) {
			file.delete();
			YLog.d(this, "delete file : " + file);
		}
	}
}
