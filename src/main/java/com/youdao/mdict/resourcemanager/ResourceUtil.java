/*
 * Static helpers that move downloaded files from a cache directory into the resource directory,
 * read and write text files, and pack and unpack zips. A cache path becomes its resource path by
 * replacing ResourceManager.DOWNLOAD_CACHE_DIR with RESOURCE_DIR inside the path string.
 * isInsideDir compares canonical paths to keep renamed files and unpacked zip entries within their
 * target directory. Zipping recurses into directories and names entries by relative path.
 * Unzipping streams each entry through copy, which closes the output stream.
 */
package com.youdao.mdict.resourcemanager;

import android.content.Context;

import com.youdao.dict.common.utils.NetworkUtils;

import org.apache.commons.io.IOUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public final class ResourceUtil {
	
	
	/**
	 * The file is created if missing and then overwritten, not appended to. A null path throws
	 * IllegalArgumentException before any file is touched.
	 */
	public static void writeToFile(String content, String filePath) throws IOException{
		if (null == filePath) {
			throw new IllegalArgumentException("ResourceUtil writeToFile : filePath is null");
		}
		
		File f = new File(filePath);
		if (!f.exists()) {
			f.createNewFile();
		}
		
		FileWriter fileWriter = new FileWriter(f, false);
		try {
			fileWriter.write(content);
			fileWriter.flush();
		} finally {
			fileWriter.close();
		}
		
	}
	
	/**
	 * Uses the platform default charset, and line breaks are dropped: a file holding "a\nb"
	 * returns "ab".
	 */
	public static String readFromFile(File file) throws FileNotFoundException, IOException{
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
		
		StringBuilder builder = new StringBuilder();
		
		try {
			String line = null;
			
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
		} finally {
			reader.close();
		}
		
		return builder.toString();
	}
	
	public static void buildFileStruct(String rootPath){
		return ;
	}
	
	/**
	 * Keys are cache file paths and values are target names. With cache dir C and resource dir R,
	 * key C/img/x and value a.png move the file to R/img/a.png. Keys whose file is missing are
	 * skipped.
	 */
	public static void adjustFilesFromCahe(HashMap<String, String> fileNameMap) {
		for (String downFile : fileNameMap.keySet()) {
			String realFileName = fileNameMap.get(downFile);
			
			File f = new File(downFile);
			
			if (f.exists()) {
				// 组合该文件对应目标路径
				String realFileParent = f.getParent().replace(ResourceManager.DOWNLOAD_CACHE_DIR, ResourceManager.RESOURCE_DIR);
				String realFilePath = realFileParent + "/" + realFileName;
				// A value such as "../a.png" resolves outside realFileParent, so that file stays
				// in the cache.
				if (!isInsideDir(new File(realFileParent), new File(realFilePath))) {
					continue;
				}
				File realDirs = new File(realFilePath).getParentFile();
				
				if (!realDirs.exists()) {
					realDirs.mkdirs();
				}
				
				File realFile = new File(realFilePath);
				
				// The old file is deleted first because whether renameTo replaces an existing
				// destination depends on the platform.
				if (realFile.exists()) {
					// 旧的直接删除
					realFile.delete();
				} 
				
				f.renameTo(realFile);
				
			}
			
		}
		
		
	}

	/**
	 * Canonical paths resolve ".." and symlinks. The trailing separator stops "/r/res2" from
	 * counting as inside "/r/res". The directory itself is not inside itself, and an IOException
	 * counts as outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String dirPath = dir.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			return filePath.startsWith(dirPath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * The destination is deleted even when the source is missing.
	 */
	public static void transFile(String sourcePath, String desPath) {
		File source = new File(sourcePath);
		File desFile = new File(desPath);
		
		if (desFile.exists()) {
			desFile.delete();
		} 
		
		if (source.exists()) {
			source.renameTo(desFile);
		}
		
	}

	private static final String ZIP_SUFFIX = ".zip";

	/** Paths of all files under dir, at any depth. */
	public static ArrayList<String> getAllFilesPath(File dir) {
		ArrayList<String> paths = new ArrayList<String>();
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					paths.addAll(getAllFilesPath(f));
				} else {
					paths.add(f.getPath());
				}
			}
		}
		return paths;
	}

	public static boolean isZipFile(File file) {
		// Only the name is checked, case-insensitively: "A.ZIP" passes.
		return file.getName().toLowerCase().endsWith(ZIP_SUFFIX);
	}

	/** The resource directory a downloaded zip unpacks into: its place among the resources, less ".zip". */
	public static String getDownloadZipDirInData(File downloadZip) {
		// C/pack/x.zip gives R/pack/x. The last four characters are cut whatever they are, so pass
		// only names accepted by isZipFile.
		String path = downloadZip.getPath().replace(ResourceManager.DOWNLOAD_CACHE_DIR, ResourceManager.RESOURCE_DIR);
		return path.substring(0, path.length() - ZIP_SUFFIX.length());
	}

	/** A zip unpacks beside itself. */
	public static String getZipFileDir(File zip) {
		return zip.getParent();
	}

	/** Moves a downloaded file to its place among the resources, replacing an older one. */
	public static File adjustFileFromCache(String downloadPath) {
		File realFile = new File(downloadPath.replace(ResourceManager.DOWNLOAD_CACHE_DIR, ResourceManager.RESOURCE_DIR));
		// renameTo does not create missing parent directories.
		realFile.getParentFile().mkdirs();
		transFile(downloadPath, realFile.getPath());
		return realFile;
	}

	/** Deletes everything inside dir; dir itself stays. */
	public static void clearDir(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		// Subdirectories are emptied before deletion because File.delete fails on a non-empty
		// directory.
		for (File f : files) {
			if (f.isDirectory()) {
				clearDir(f);
			}
			f.delete();
		}
	}

	/** Deletes dir with everything inside it. */
	public static void deleteDir(File dir) {
		clearDir(dir);
		dir.delete();
	}

	/** Whether the active network is Wi-Fi: resources are fetched only then. */
	public static boolean isConnectWifi(Context context) {
		return NetworkUtils.isConnectWifi(context);
	}

	/**
	 * The asset is written to desDir/fileName, creating desDir if needed. copy closes the file
	 * stream, and the finally block closes the asset stream.
	 */
	public static void copyAssetsFileToPath(Context context, String assetPath, String desDir, String fileName) throws IOException {
		File dir = new File(desDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		InputStream in = context.getAssets().open(assetPath);
		try {
			copy(in, new FileOutputStream(new File(dir, fileName)));
		} finally {
			in.close();
		}
	}

	/** Unpacks the zip into desDir; an entry that would land outside desDir is skipped. */
	public static void unzipFiles(File zip, String desDir) throws IOException {
		File dir = new File(desDir);
		ZipFile zipFile = new ZipFile(zip);
		try {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// Entry names may contain "..", which the check below catches.
				File out = new File(dir, entry.getName());
				if (!isInsideDir(dir, out)) {
					continue;
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// A zip may list a file without separate entries for its directories.
				out.getParentFile().mkdirs();
				InputStream in = zipFile.getInputStream(entry);
				try {
					copy(in, new FileOutputStream(out));
				} finally {
					in.close();
				}
			}
		} finally {
			zipFile.close();
		}
	}

	/** Packs the files, directories with all they hold, into zipFile. */
	public static void zipFiles(List<File> files, File zipFile) throws IOException {
		// Each top-level entry is named after its file alone. Two inputs with the same name make
		// putNextEntry throw ZipException.
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			for (File f : files) {
				zipFile(out, f, f.getName());
			}
		} finally {
			out.close();
		}
	}

	private static void zipFile(ZipOutputStream out, File file, String name) throws IOException {
		// An empty directory produces no entry.
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					zipFile(out, child, name + "/" + child.getName());
				}
			}
			return;
		}
		out.putNextEntry(new ZipEntry(name));
		InputStream in = new FileInputStream(file);
		try {
			IOUtils.copy(in, out);
		} finally {
			in.close();
		}
		out.closeEntry();
	}

	/**
	 * Only out is closed here; the caller closes in.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			IOUtils.copy(in, out);
		} finally {
			out.close();
		}
	}
}
