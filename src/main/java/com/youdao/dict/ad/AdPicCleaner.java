/*
 * Prunes a directory tree with the commons-io DirectoryWalker. Files last modified more than seven
 * days ago are deleted. Each subdirectory is deleted when first visited, before its files are
 * checked, which File.delete manages only while that directory is empty.
 */
package com.youdao.dict.ad;

import org.apache.commons.io.DirectoryWalker;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

public class AdPicCleaner extends DirectoryWalker<String> {
	
	public void clean(File file) {
		try {
			this.walk(file, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected boolean handleDirectory(File directory, int depth,
			Collection<String> results) {
		if (depth != 0) {
			directory.delete();
		}
		return true;
	}

	@Override
	protected void handleFile(File file, int depth, Collection<String> results) {
		long days = 7 * 24 * 3600 * 1000L;
		if (System.currentTimeMillis() - file.lastModified() > days) {
			file.delete();
		}
	}

}
