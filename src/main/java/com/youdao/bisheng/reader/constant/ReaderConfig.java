/*
 * Works out where the reader keeps its files under the Youdao/Dict/ base folder. That folder sits
 * either on external storage, with a fixed subfolder, or on a mounted sdcard found in the mount
 * table and checked for writing. External storage is the fallback.
 */
package com.youdao.bisheng.reader.constant;

import android.content.Context;

import com.youdao.bisheng.utils.FileUtils;
import com.youdao.dict.DictApplication;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public class ReaderConfig {
	public static final String BASE_DIR = "Youdao/Dict/";
	public static final String BOOK_STORE_SUBPATH = "bisheng.book";
	public static final String BOOK_DOWNLOAD_SUBPATH = "bisheng.download";
	public static final String DIR_TEST_SUBPATH = "bishengTest";

	public static String getBookStoreDir() {
		return getExtendStorage(DictApplication.getInstance()
				.getApplicationContext(), BOOK_STORE_SUBPATH);
	}
	
	public static String getBookDownloadDir() {
		return getExtendStorage(DictApplication.getInstance()
				.getApplicationContext(), BOOK_DOWNLOAD_SUBPATH);
	}
	
	

	/**
	 * Scans the output of cat /proc/mounts for lines that mention sdcard and takes the second
	 * space-separated field as the mount point. A mount point of /mnt/sdcard/.android_secure
	 * becomes /mnt/sdcard/Youdao/Dict/. The last matching line wins, and an exception ends the
	 * scan while keeping what was found so far.
	 */
	public static String createDataDir(Context context, String subPath) {
		String result = null;
		String command = "cat /proc/mounts";
		Runtime run = Runtime.getRuntime();// get system run time
		Process proc = null;
		try {
			proc = run.exec(command);// start another process
			BufferedInputStream in = new BufferedInputStream(
					proc.getInputStream());// get system result input
			BufferedReader inBr = new BufferedReader(new InputStreamReader(in));
			String lineStr;
			String[] strArray;
			while ((lineStr = inBr.readLine()) != null) {
				if (lineStr.contains("sdcard")) {
					strArray = lineStr.split(" ");
					if (strArray != null && strArray.length >= 2) {
						result = strArray[1];
						result = result.replace("/.android_secure", "") + "/" + BASE_DIR;
					}
				}
				if (proc.waitFor() != 0) {
					if (proc.exitValue() == 1) {
					}
				}
			}
			inBr.close();
			in.close();
		} catch (Exception e) {
		} finally {
			if (proc != null) {
				proc.destroy();
			}
		}
		// The sdcard result, which carries no subPath, is kept only when a test folder can be made
		// there; otherwise the subPath folder on external storage is used.
		if (result == null || !isSdcardCouldWrite(result)) {
			result = getExtendStorage(context, subPath);
		}
		return result;
	}

	/**
	 * Probes by recreating a test folder under the path; an existing test folder must be deleted
	 * first, and File.delete refuses a folder that is not empty.
	 */
	private static boolean isSdcardCouldWrite(String sdCardPath) {
		boolean rlt = true;
		try {
			File outfile = new File(sdCardPath + "/"
					+ DIR_TEST_SUBPATH);
			if (outfile.exists()) {
				rlt = outfile.delete();
				if (rlt)
					rlt = outfile.mkdir();
			} else {
				// mkdir creates no parents, so this is false when the given path does not
				// exist.
				rlt = outfile.mkdir();
			}
		} catch (Exception e) {
			e.printStackTrace();
			rlt = false;
		}
		return rlt;
	}


	/**
	 * Creates the folder and its parents if absent, then returns the path whether or not creation
	 * worked.
	 */
	public static String getExtendStorage(Context context, String subPath) {
		String dir = FileUtils.getUserExternalStorageDirectory().getAbsolutePath()
		        + "/" + BASE_DIR + subPath;
		File outFile = new File(dir);
		if (!outFile.exists()) {
			outFile.mkdirs();
		}
		return dir;
	}
}
