/*
 * Deletes leftover files from the book download folder on a background task. A file is kept only
 * if it matches a known book whose download state justifies it. A static flag lets other code stop
 * the scan between files.
 */
package com.youdao.bisheng.service;

import android.os.AsyncTask;

import com.youdao.bisheng.database.BookDataBase;
import com.youdao.bisheng.database.BookItem;
import com.youdao.bisheng.database.DataProvider;
import com.youdao.bisheng.reader.constant.ReaderConfig;
import com.youdao.bisheng.utils.FileUtils;
import com.youdao.bisheng.web.download.DownloadInfo;
import com.youdao.common.log.YLog;

import java.io.File;
import java.util.Map;

/**
 * clear the garbage data
 * 
 */
public class GarbageClearService {

	/**
	 * The flag is read before each file in the scan and the task never resets it, so once set to
	 * true every later run returns at the first file until false is passed back in.
	 */
	private static volatile boolean isCancel = false;

	/**
	 * sets whether a running clear task should stop
	 * 
	 * @param clear
	 */
	public static void cancelClearTask(boolean clear) {
		isCancel = clear;
	}

	/**
	 * async task to clear garbage
	 */
	public static void clearBookGarbageAsync() {

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				try {
					long startTime = System.currentTimeMillis();

					// clear book
					clearBookGarbage();

					long clearBookTime = System.currentTimeMillis();
					YLog.d("GarbageClearService", ">>> delete all garabage books "
							+ (clearBookTime - startTime));

					// clear download book
					clearDownloadGarbage();

					long clearDownloadTime = System.currentTimeMillis();
					YLog.d("GarbageClearService", ">>> delete all garabage downloads "
							+ (clearDownloadTime - clearBookTime));
				} catch (Exception e) {
				}

				return null;
			}
		}.execute();
	}

	private static void clearBookGarbage() {
	}

	private static void deleteBookDir(File f, String id) {
		File dest = new File(ReaderConfig.getBookStoreDir() + File.separator + id + ".del");
		if (f.renameTo(dest)) {
			FileUtils.delete(dest);
		}
	}

	private static void clearDownloadGarbage() {
		YLog.d("GarbageClearService", "clear download garbage ...");

		Map<String, BookItem> primitiveBooks = DataProvider.getPrimitiveBooks();
		File libDir = new File(ReaderConfig.getBookDownloadDir());
		File[] bookFiles = libDir.listFiles();
		// listFiles gives null if the folder is missing or unreadable, and then nothing is
		// deleted.
		if (bookFiles == null) {
			return;
		}

		for (File f : bookFiles) {
			// clear up process
			if (isCancel == true) {
				return;
			}

			String locaFileName = f.getName();

			// download
			if (locaFileName.contains(".temp")) {

				// A partial download named X.temp maps back to a book id taken from X; the file is
				// deleted when no book record exists or its download state is NONE.
				String bookId = BookItem.getPureId(locaFileName.replace(".temp", ""));
				BookItem item = BookDataBase.getInstance().getBookItem(bookId);
				if (item == null || item.getDownload().getDownloadStatus() == DownloadInfo.DownStatus.NONE) {
					FileUtils.delete(f);
				}
			} else {
				// local garbage
				if (!primitiveBooks.containsKey(locaFileName)
						|| primitiveBooks.get(locaFileName).getDownload().getDownloadStatus() != DownloadInfo.DownStatus.FINISH) {
					// Any other file is kept only if its name is a key in the primitive book map
					// and that book's download is FINISH.
					FileUtils.delete(f);
				}
			}
		}
	}
}
