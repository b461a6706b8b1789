/*
 * Utility methods for files and storage on the device: reading, writing and hashing files,
 * choosing a storage volume and remembering it, and moving the app's data between volumes. Debug
 * files sit in a fixed subdirectory of the primary external storage. The chosen save path is kept
 * in the default shared preferences under "save_path_key". Any method that reads those preferences
 * or the app's private directories needs updateContext to have set the context first.
 * getDataPathNames and getDataPaths read the list built by the last updateDataPath call, so that
 * call must come first.
 */
package com.youdao.bisheng.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.youdao.bisheng.reader.ReaderManager;
import com.youdao.common.log.YLog;
import com.youdao.dict.common.utils.ApkDownloadUtil;
import com.youdao.dict.queryserver.offline.OfflineDictManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

	/**
	 * Set only by updateContext; every method that reads preferences or private directories uses
	 * it.
	 */
	private static Context mainContext;

	/**
	 * Primary external storage, captured once when the class loads; it is the fallback for every
	 * path lookup.
	 */
	private static final File defaultPath = Environment
			.getExternalStorageDirectory();

	/**
	 * Label shown for the app's private directory instead of that directory's own name.
	 */
	private static final String PHONE_DATA_PATH_NAME = "机身内存";

	/**
	 * Candidate volumes last built by updateDataPath; getDataPathNames and getDataPaths read it by
	 * the same index.
	 */
	private static List<File> dataPath;
	/**
	 * Snapshot of the save path taken by setOldPath; it stays null until that is called.
	 */
	private static String oldPath;

	/**
	 * Deletes depth-first: a directory's children are removed before the directory itself, since a
	 * non-empty directory cannot be deleted.
	 */
	public static void delete(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				if (files == null || files.length == 0) {
					file.delete();
				} else {
					for (int i = 0; i < files.length; i++) {
						delete(files[i]);
					}
					file.delete();
				}
			}
		}
	}

	/**
	 * Resolves the sub path under the debug directory, then reads the whole file as UTF-8; every
	 * line, the last one included, ends with a single newline.
	 */
	public static String readFromFile(String fileSubPathName) {
		String filePath = buildFilePathFromSubPathName(fileSubPathName);
		File file = new File(filePath);
		if (!file.exists()) {
			// Only the parent directories are created; the file does not exist, so the read below
			// fails and the method returns an empty string.
			file.getParentFile().mkdirs();
		}

		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "utf-8"));
			String tempString = null;
			StringBuilder sb = new StringBuilder();
			while ((tempString = reader.readLine()) != null) {
				sb.append(tempString);
				sb.append("\n");
			}
			String msg = sb.toString();
			return msg;
		} catch (Exception e1) {
			YLog.e("FileUtils", "", e1);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e1) {
					YLog.e("FileUtils", "", e1);
				}
			}
		}
		// Reached on any exception, so a missing or unreadable file and an empty file both give an
		// empty string.
		return "";
	}

	public static String readFromAbsoluteFilePath(String filePath) {
		File file = new File(filePath);

		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "utf-8"));
			String tempString = null;
			StringBuilder sb = new StringBuilder();
			while ((tempString = reader.readLine()) != null) {
				sb.append(tempString);
				sb.append("\n");
			}
			String msg = sb.toString();
			return msg;
		} catch (Exception e1) {
			YLog.e("FileUtils", "", e1);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e1) {
					YLog.e("FileUtils", "", e1);
				}
			}
		}
		return "";
	}

	/**
	 * Returns null when the file cannot be opened and also when it is empty, because readLine then
	 * yields null.
	 */
	public static String readFirstLineFromAbPath(String filePath) {
		File file = new File(filePath);

		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "utf-8"));
			String tempString = reader.readLine();
			return tempString;
		} catch (Exception e1) {
			YLog.e("FileUtils", "", e1);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e1) {
					YLog.e("FileUtils", "", e1);
				}
			}
		}
		return null;
	}

	/**
	 * Overwrites the file under the debug directory with the whole stream, copied 2048 bytes at a
	 * time; errors reach the caller, and the input stream is left open.
	 */
	public static void writeToFile(String fileSubPathName, InputStream stream)
			throws Exception {
		String fileFullPath = buildFilePathFromSubPathName(fileSubPathName);
		File file = new File(fileFullPath);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			byte[] buffer = new byte[2048];
			int count = -1;
			while ((count = stream.read(buffer)) != -1) {
				fos.write(buffer, 0, count);
			}
			fos.flush();
		} finally {
			try {
				fos.close();
			} catch (Exception e1) {

			}
		}
	}

	/**
	 * Appends UTF-8 text to a file under the debug directory, creating it if needed; failures are
	 * logged, not thrown.
	 */
	public static void appendToFile(String fileSubPathName, String content) {
		String fileFullPathName = buildFilePathFromSubPathName(fileSubPathName);
		File file = new File(fileFullPathName);
		BufferedWriter writer = null;
		try {
			try {
				writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8"), 8192);
				writer.append(content);
				writer.flush();
			} catch (Exception e) {
				YLog.e("FileUtils", "", e);
			}
		} finally {
			try {
				writer.close();
			} catch (Exception e2) {

			}
		}
	}

	/**
	 * Returns null for a null path, an unopenable file or a read error; otherwise it returns the
	 * lowercase hex of the digest, read as a positive number.
	 */
	public static String getFileMD5(String path) {
		String fileMD5 = null;
		if (path != null) {
			File file = new File(path);
			byte[] buffer = new byte[1024];
			int len;
			MessageDigest md;
			FileInputStream fis ;
			try {
				md = MessageDigest.getInstance("MD5");
				fis = new FileInputStream(file);
			} catch (Exception e) {
				return fileMD5;
			}
			try {
				while ((len = fis.read(buffer, 0, 1024)) != -1) {
					md.update(buffer, 0, len);
				}
				fis.close();
			}catch (Exception e) {
				try {
					fis.close();
				} catch (Exception e2) {
				}
				return fileMD5;
			}


			// Signum 1 makes the digest count as unsigned, so a first byte of 0xff does not turn
			// the value negative.
			BigInteger bigInt = new BigInteger(1, md.digest());
			fileMD5 = bigInt.toString(16);

		}
		return fileMD5;
	}

	private static String buildFilePathFromSubPathName(String fileSubPathName) {
		String rootFilePath = buildBaseFilePath();
		String fileFullPath = rootFilePath + File.separator + fileSubPathName;
		return fileFullPath;
	}

	/**
	 * Creates the debug directory on each call if it is absent, so callers can write into it
	 * straight away.
	 */
	private static String buildBaseFilePath() {
		File parentFile = Environment.getExternalStorageDirectory();
		String basePath = parentFile.getAbsolutePath() + File.separator
				+ "Youdao/Dict/debug";
		File baseFile = new File(basePath);
		if (!baseFile.exists()) {
			baseFile.mkdirs();
		}
		return baseFile.getAbsolutePath();
	}

	/**
	 * Treats each entry of /mnt/ as a volume if it holds at least 2,000,000,000 bytes in total and
	 * can be read and written. The primary storage always ends up in the list.
	 */
	@TargetApi(9)
	private static List<File> getExternalStorageDirectoriesBeyondApi8() {
		List<File> ret = new ArrayList<File>();
		String path = "/mnt/";
		File file = new File(path);
		File[] files = file.listFiles();
		if (files == null) {
			files = new File[0];
		}
		boolean isDefaultPathAdded = false;
		// Total and usable sizes serve as a fingerprint for spotting the primary storage under
		// another name.
		long dSpace = defaultPath.getTotalSpace();
		long dUsable = defaultPath.getUsableSpace();
		for (int i = 0; i < files.length; i++) {
			File fi = files[i];
			long space = fi.getTotalSpace();
			if (space >= 2000000000L) {
				if (fi.canRead() && fi.canWrite()) {
					long usable = fi.getUsableSpace();
					// the default storage may also be mounted under /mnt/
					if (dSpace == space && dUsable == usable) {
						// Reports the matched mount under the primary storage's own path, so the
						// same volume is not listed under two names.
						ret.add(defaultPath);
						isDefaultPathAdded = true;
					} else
						ret.add(fi);
				}
			}
		}
		// The primary storage is appended when no /mnt/ entry matched it, so the list is never
		// empty.
		if ((ret.size() == 0) || (isDefaultPathAdded == false)) {
			ret.add(defaultPath);
		}
		return ret;
	}

	private static List<File> getExternalStorageDirectories() {
		List<File> result = null;
		if (Build.VERSION.SDK_INT < 9) {
			result = new ArrayList<File>();
			result.add(Environment.getExternalStorageDirectory());
		} else {
			result = getExternalStorageDirectoriesBeyondApi8();
		}
		return result;
	}

	/**
	 * Runs only while no save path has been stored. Order of choice: the primary storage if the
	 * backup database is there, then the first listed volume that has it, else the primary
	 * storage.
	 */
	public static void checkDefaultDirectory(){
		SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(mainContext);
		if(!defaultPreferences.contains("save_path_key")){
			File file = null; 
			String path = defaultPath.getAbsolutePath() + "/Youdao/Dict/backup/books.db";
			file = new File(path);
			if(!file.exists()){
				path = null;
				List<File> files = FileUtils.getExternalStorageDirectories();
				for(File f : files){
					path = f.getAbsolutePath();
					file = new File(path + "/Youdao/Dict/backup/books.db");
					if(file.exists())break;
				}
				// The list always holds at least one volume, so path is set here; the file tested
				// is the one from the volume where the loop stopped.
				if(file.exists() && path != null){
					defaultPreferences.edit().putString("save_path_key",path).commit();
					return;
				}
			}
			defaultPreferences.edit().putString("save_path_key",defaultPath.getAbsolutePath()).commit();
		}
	}

	public static void updateContext(Context c) {
		mainContext = c;
	}

	/**
	 * Falls back to the primary storage when the stored directory is absent, for example after a
	 * removed volume.
	 */
	public static File getUserExternalStorageDirectory() {
		SharedPreferences defaultPreferences = PreferenceManager
				.getDefaultSharedPreferences(mainContext);
		String path = defaultPreferences.getString(
				"save_path_key", defaultPath.getAbsolutePath());
		File file = new File(path);
		if (!file.exists()) {
			file = defaultPath;
		}
		return file;
	}

	/**
	 * Matches either an entry named exactly id, or any entry whose name starts with "id-".
	 * For example, id 12 matches "12-a" but not "112-a".
	 */
	public static boolean isBookExist(String id) {
		// The exact name is tried first; the directory listing is scanned only when that fails.
		boolean ret = false;
		File file = getUserExternalStorageDirectory();
		if (file.exists()) {
			String dir = file.getAbsolutePath() + "/Youdao/Dict/bisheng.book/";
			String filePath = dir + id;
			file = new File(filePath);
			if (file.exists()) {
				ret = true;
			} else {
				file = new File(dir);
				if (file.exists()) {
					File files[] = file.listFiles();
					for (File f : files) {
						if (f.getName().startsWith(id + "-")) {
							ret = true;
							break;
						}
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Only builds the path; it returns null when the storage root is absent and does not check
	 * that the book exists.
	 */
	public static String getBookDir(String id) {
		String ret = null;
		File file = getUserExternalStorageDirectory();
		if (file.exists()) {
			ret = file.getAbsolutePath() + "/Youdao/Dict/bisheng.book/" + id;
		}
		return ret;
	}

	/**
	 * Call this before changing the save path, so getOldPath still gives the path the data was
	 * stored under.
	 */
	public static void setOldPath() {
		SharedPreferences defaultPreferences = PreferenceManager
				.getDefaultSharedPreferences(mainContext);
		oldPath = defaultPreferences.getString("save_path_key",
				defaultPath.getAbsolutePath());
	}

	public static String getOldPath() {
		return oldPath;
	}

	/**
	 * Example: usable 3,500,000,000 bytes is 3.2596 GB; times 100 is 325.96, cut to 325, giving
	 * 3.25. Truncation never rounds up.
	 */
	@TargetApi(9)
	private static String formPathNameBeyondApi8(File file, String name) {
		double totalSpace = file.getTotalSpace();
		double remainSpace = file.getUsableSpace();
		
		// sizes in GB, truncated to two decimals
		remainSpace = (remainSpace / (1024 * 1024 * 1024)) * 100;
		totalSpace = (totalSpace / (1024 * 1024 * 1024)) * 100;
		int temp = (int) remainSpace; 
		remainSpace = temp / 100.0;
		temp = (int) totalSpace; 
		totalSpace = temp / 100.0;
		return (name + " (剩余" + String.valueOf(remainSpace) + "G/" + String.valueOf(totalSpace) + "G)");
	}

	/**
	 * Below API 9 the size query is unavailable, so the bare name is shown.
	 */
	private static String formPathName(File file, String name) {
		String n = null;
		if (Build.VERSION.SDK_INT < 9) {
			n = name;
		} else {
			n = formPathNameBeyondApi8(file, name);
		}
		return n;
	}

	/**
	 * Must run before getDataPathNames or getDataPaths, which read the list it stores.
	 */
	public static void updateDataPath(){
		dataPath = getExternalStorageDirectories();
		if (dataPath.size() == 0) {
			dataPath.add(mainContext.getDir("",0));
		}
	}

	/**
	 * Entries line up by index with getDataPaths. The app's private directory gets the fixed
	 * label, and any other entry gets its directory name, each with its sizes appended.
	 */
	public static String[] getDataPathNames() {
		String[] ret = new String[dataPath.size()];
		for (int i = 0; i < dataPath.size(); i++) {
			if (dataPath.get(i).getAbsoluteFile().equals(mainContext.getDir("",0).getAbsoluteFile()))
				ret[i] = formPathName(dataPath.get(i), PHONE_DATA_PATH_NAME);
			else
				ret[i] = formPathName(dataPath.get(i), dataPath.get(i)
						.getName());
		}
		return ret;
	}

	public static String[] getDataPaths() {
		String[] ret = new String[dataPath.size()];
		for (int i = 0; i < dataPath.size(); i++) {
			ret[i] = dataPath.get(i).getAbsolutePath();
		}
		return ret;
	}

	public static File getDefaultPath() {
		return defaultPath;
	}

	/**
	 * Returns the parent of the files directory, that is the app's data directory; it returns the
	 * primary storage before a context is set.
	 */
	public static File getDataPath(){
		return mainContext==null ? defaultPath : mainContext.getFilesDir().getParentFile();
	}
	
	public static String testLogFile(){
		return getUserExternalStorageDirectory().getAbsolutePath() + File.separator + "Youdao/Dict/" + File.separator + "testlog.txt";
	}

	/**
	 * Called on the UI thread once the move task ends.
	 */
	public interface MoveDataCallback {
		/** moved is false when the copy failed and the data stayed at the old path. */
		public void moveDataDone(boolean moved);
	}

	/**
	 * Set by moveData and read by its background task when it runs, so another call must not
	 * reassign them before the task finishes.
	 */
	public static File src, destDir;
	public static MoveDataCallback moveDataCallback;

	/**
	 * Copies the data subtree from the old root to the new one on a background thread, then
	 * deletes the original. As an AsyncTask, it must be started from the UI thread.
	 */
	public static void moveData(String oldPath, String newPath,
			MoveDataCallback callback) {
		src = new File(oldPath + "/Youdao/Dict");
		destDir = new File(newPath + "/Youdao/Dict");
		moveDataCallback = callback;
		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				// With no data at the old path there is nothing to copy.
				boolean copied = !src.exists();
				// File dates are not preserved. If the source is missing, the copy throws and the
				// result keeps its initial true.
				try {
					org.apache.commons.io.FileUtils.copyDirectory(src,
							destDir, false);
					copied = true;
					// The dictionary is reloaded from the copy before the source is deleted.
					// A failed copy skips both and is told to the callback on the UI thread.
					OfflineDictManager.getInstance().reloadDict();
					org.apache.commons.io.FileUtils.deleteDirectory(src);
				} catch (Exception e) {

				}
				return copied;
			}

			@Override
			protected void onPostExecute(Boolean copied) {
				moveDataCallback.moveDataDone(copied);
			}

		};
		task.execute();
	}

	/**
	 * Installs the bundled app only when the book's native app path is an .apk file.
	 */
	public static void checkAppInstall(String bookId){
		File apkFile = ReaderManager.getNativeAppBookPath(ReaderManager.getBookPath(bookId));
		if(apkFile!=null && apkFile.getName().endsWith(".apk")){
			ApkDownloadUtil.installBundledApps(apkFile);
		}
	}
	
	/**
	 * Sizes the buffer from available() at open time and loops, because a single read may return
	 * fewer bytes; it stops early at end of file.
	 */
	public static byte[] readByte(File f) throws IOException{    
		FileInputStream fis=new FileInputStream(f);    
		try {
			byte b[]=new byte[fis.available()];    
			int off = 0;
			int n;
			while (off < b.length && (n = fis.read(b, off, b.length - off)) != -1) {
				off += n;
			}
			return b; 
		} finally {
			fis.close();
		}
	}

}
