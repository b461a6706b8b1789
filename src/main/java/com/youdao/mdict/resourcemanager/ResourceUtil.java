package com.youdao.mdict.resourcemanager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

public final class ResourceUtil {
	
	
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
	
	public static void adjustFilesFromCahe(HashMap<String, String> fileNameMap) {
		for (String downFile : fileNameMap.keySet()) {
			String realFileName = fileNameMap.get(downFile);
			
			File f = new File(downFile);
			
			if (f.exists()) {
				// 组合该文件对应目标路径
				String realFileParent = f.getParent().replace(ResourceManager.DOWNLOAD_CACHE_DIR, ResourceManager.RESOURCE_DIR);
				String realFilePath = realFileParent + "/" + realFileName;
				if (!isInsideDir(new File(realFileParent), new File(realFilePath))) {
					continue;
				}
				File realDirs = new File(realFilePath).getParentFile();
				
				if (!realDirs.exists()) {
					realDirs.mkdirs();
				}
				
				File realFile = new File(realFilePath);
				
				if (realFile.exists()) {
					// 旧的直接删除
					realFile.delete();
				} 
				
				f.renameTo(realFile);
				
			}
			
		}
		
		
	}

	private static boolean isInsideDir(File dir, File file) {
		try {
			String dirPath = dir.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			return filePath.startsWith(dirPath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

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
}
