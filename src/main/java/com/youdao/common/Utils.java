package com.youdao.common;

import android.media.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {
	/**
	 * Formats the current time with the default locale. A null format gives an empty string, never
	 * null.
	 */
	public static final String getCurrentTimeString(String format) {
		String ret = null;
		if (format != null) {
			SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
			Date curDate = new Date(System.currentTimeMillis());
			ret = formatter.format(curDate);
		}
		if (ret == null) {
			ret = "";
		}
		return ret;
	}
	
	/**
	 * Returns the byte count reported by available(), or 0 if the file cannot be opened or read.
	 */
	public static final long getFileLength(File fileName) {
		long s = 0;
		try { 
            FileInputStream fis = new FileInputStream(fileName); 
            s = fis.available();
            fis.close(); 
        }
        catch (FileNotFoundException e) { 
        }
        catch (IOException e) { 
        }
        return s;
	}
	
	/**
	 * 判断文本是否为空
	 * @param str 输入文本
	 * @return  true表示为空，false不为空
	 */
	public static final boolean textEmpty(String str) {
		if (str == null || str.length() == 0) {
			return true;
		}
		return false;
	}
	
	public static final boolean fileExists(String file) {
		if (file == null) {
			return false;
		}
		File tmp = new File(file);
		if (tmp.exists()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Ensures a trailing slash: null stays null, "" becomes "/", and "a/b" becomes "a/b/".
	 */
	public static final String formatPath(String path) {
		if (path == null) {
			return null;
		}
		if (path.length() == 0) {
			return "/";
		}
		if (path.charAt(path.length() - 1) != '/') {
			path = path + "/";
		}
		return path;
	}
	
	public static final void playBytes(File tmpPath, byte[] data) {
		try {
			// The data is written to a temp file so that MediaPlayer can read it through a file
			// descriptor.
			File tempMp3 = File.createTempFile("voice", ".mp3", tmpPath);
			tempMp3.deleteOnExit();
			FileOutputStream fos = new FileOutputStream(tempMp3);
			fos.write(data);
			fos.close();
			
			MediaPlayer mediaPlayer = new MediaPlayer();
			FileInputStream fis = new FileInputStream(tempMp3);
			mediaPlayer.setDataSource(fis.getFD());
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IOException e) {
			YLog.exception(e,null,0);
		}
	}
	/**
	 * Does nothing if outFile already exists. Copy errors are ignored.
	 */
	public static final void copyFile(InputStream inFile, String outFile) {
		File file = new File(outFile);
		if(file.exists()){
			return;
		}
		file.getParentFile().mkdirs();
		try {
			OutputStream out = new FileOutputStream(outFile);
			byte[] buf = new byte[1024];
			int len;
			while((len = inFile.read(buf)) > 0){
				out.write(buf, 0, len);
			}
			inFile.close();
			out.close();
		} catch (IOException e) {
		}
	}
	
	/**
	 * 将整型转换成浮点型显示
	 */
	public static String processCoin(int coin){
		double coinFloat;				//浮点型
		String s;						//字符串
		// Treats coin as hundredths: 1234 gives "12.34" and 5 gives "0.05".
		coinFloat = (double)coin / 100;
		s = String.format("%.2f", coinFloat);
		StringBuilder coinBuilder = new StringBuilder(s);
		return coinBuilder.toString();
	}
}
