/*
 * Holds debug helpers that write strings as lines to a file at the external storage root, and that
 * log a throwable with its whole cause chain. File writing is gated by the DEBUG_INTERNAL constant
 * through isDebugUtilsEnable. Exception logging always runs.
 */
package com.youdao.common;

import android.os.Environment;

import com.youdao.common.log.YLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

public class DebugUtils {
	
	//测试版本是否开启调试
	private static boolean isDebugUtilsEnable() {
		return DEBUG_INTERNAL;
	}
	
	public static final String MARK_UP = "【DebugUtils】";
	
	/**
	 * 本函数只为测试版本添加
	 * 
	 * 将字符串数组写入sd卡文件中，可以选择添加或替换
	 * 每个字符串写成一行
	 * 程序会占据当前线程直至调用完成才返回（因此，最好将程序放到后台线程中调用）
	 *
     * @param fileName 文件名，不需包含文件路径
     * 		  包括后缀名
	 * @param isAppended true-添加（在文件后面添加内容）false-替换（删除原文件重新创建）
	 * @param contents 待写入内容，每个字符串占一行
	 */
	public static void debugStrToFile(String TAG, String fileName, boolean isAppended, String... contents) {
		// DEBUG_INTERNAL is false, so every call returns here and nothing is written.
		if(!isDebugUtilsEnable()) {
			return;
		}
		if(contents == null) {
			return;
		}
		// 文件路径
		String filePath = null; 

		filePath = Environment.getExternalStorageDirectory() // sd卡路径
				+ File.separator + fileName; // 文件名
		
		YLog.d(TAG, MARK_UP + " : filePath = " + filePath);
		
		File file = new File(filePath);
		
		BufferedWriter bufferedWriter = null;
		
		try {
			bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, isAppended)));
			for (int i = 0; i < contents.length; i++) {
				if(contents[i] == null) {
					// A null entry is replaced in the caller's own array and is then written as
					// this placeholder line.
					contents[i] = "empty is null";
				}
				bufferedWriter.write(contents[i]);	// 将文本和换行符写入缓冲区
				bufferedWriter.newLine();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing flushes the buffered lines to the file. The null check covers a stream that
			// failed to open.
			if (bufferedWriter != null) {
				try {
					bufferedWriter.close();
				} catch (IOException e) {
					LogException(TAG, e);
				}
			}
		}
	}
	
	/**
	 * 调试开关
	 * */
	public static final boolean DEBUG_INTERNAL = false;
	
	/**
	 * 记录系统内部异常
	 */
	public static void LogException(String TAG, Throwable e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		Throwable cause = e;
		// Each cause is printed after its wrapper into one buffer, so the nested traces appear
		// outermost first in a single error log entry.
		while (cause != null) {
			cause.printStackTrace(pw);
			cause = cause.getCause();
		}
		YLog.e(TAG, MARK_UP + " : " + sw.toString());
	}
}
