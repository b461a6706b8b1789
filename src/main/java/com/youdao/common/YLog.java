/*
 * Writes log lines to logcat under one tag, each prefixed with the calling file and line. v, d, e
 * and exception pass their text as a string array to LOG, which finds the caller on the stack and
 * maps the level to a logcat priority. getFile lays out rotating per-level files under the path
 * set by SetLogFilePath, but SHOW_IN_LOG_FILE keeps file output off.
 */
package com.youdao.common;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class YLog {
	private static final String APP_TAG = "YoudaoTranslator";
	/**
	 * 只是一个前缀格式，实际上由两部分组成。<br>
	 * 0. 即[文件名(行号)]<br>1. 显示的信息
	 */
	private static final String LOG_FORMAT = "[%s(%d)]%s";
	private static final boolean SHOW_LOG = true;

	private static final boolean SHOW_IN_LOGCAT = true;
	private static final boolean SHOW_IN_LOG_FILE = false;
	
	public static void SetLogFilePath(String path) {
		mLogFilePath = path;
	}

	public static boolean v(String msg) {
		if (check(LOG_LEVEL_VERBOSE)) {
			LOG(msg, LOG_LEVEL_VERBOSE);
			return true;
		}
		return false;
	}

	public static boolean d(String msg) {
		if (check(LOG_LEVEL_DEBUG)) {
			LOG(msg, LOG_LEVEL_DEBUG);
		} else {
			return false;
		}
		return true;
	}
	
	public static boolean e(String msg) {
		if (check(LOG_LEVEL_ERROR)) {
			LOG(msg, LOG_LEVEL_ERROR);
		} else {
			return false;
		}
		return true;
	}
	
	public static boolean exception(Exception e, String addtionalInfo, int traceNum) {
		boolean ret = false;
		if (check(LOG_LEVEL_EXCEPTION)) {
			// There is one slot for the exception text, one per requested stack frame, and one
			// more when extra info is given; for example, traceNum 2 with extra info gives 4
			// slots.
			String[] info = new String[1 + traceNum + (addtionalInfo != null ? 1 : 0)];
			int index = 0;
			if (addtionalInfo != null) {
				info[index++] = addtionalInfo;
			}
			info[index++] = e.toString();
			if (traceNum > 0) {
				StackTraceElement[] STEs = e.getStackTrace();
				for (int i = 0; i < traceNum && i < STEs.length; i++) {
					info[index++] = STEs[i].toString();
				}
			}
			ret = LOG(info, LOG_LEVEL_EXCEPTION);
		}
		return ret;
	}
	
	/**
	 * 得到日志文件名，这个可以修改
	 */
	private static final String FILE_EXTENSION = ".txt";
	private static final String[] LOG_FILE_NAME = new String[]{"log_v", "log_d", "log_e", "exception"};
	/**
	 * 日志文件的循环数
	 */
	private static final int LOG_FILE_CYCLE = 10;
	/**
	 * 日志文件的大小限制
	 */
	private static final int FILE_LIMIT = 200;//k
	/**
	 * 存放日志文件的路径
	 */
	private static String mLogFilePath = null;

	/**
	 * 取得日志文件，如果不存在则创建一个
	 * @param level		标识日志级别
	 */
	private static File getFile(int level) {
		if (mLogFilePath == null || level < 0 || level >= LOG_FILE_NAME.length) {
			return null;
		}
		String fileName = mLogFilePath;
		// Adds a trailing slash so that file names can be appended directly to the path.
		fileName = fileName.charAt(fileName.length() - 1) == '/' ? fileName : (fileName + '/');
		File path = new File(fileName);
		if (!path.exists()) {
			path.mkdirs();
		}
		if (!path.exists()) {
			return null;
		}
		// Picks the first of names 0 to 9 for this level whose file is missing or below FILE_LIMIT
		// KB, that is 204800 bytes.
		int index = 0;
		for (; index < LOG_FILE_CYCLE; index++) {
			File tmp = new File(fileName + LOG_FILE_NAME[level] + String.format("%d", index) + FILE_EXTENSION);
			if (tmp.exists() == false || Utils.getFileLength(tmp) < FILE_LIMIT*1024/*转化成B*/) {
				break;
			}
		}
		// When all ten files are full, the cycle starts again at index 0, whose old file is
		// deleted first.
		if (index >= LOG_FILE_CYCLE) {
			fileName += LOG_FILE_NAME[level] + "0" + FILE_EXTENSION;
			File tmp = new File(fileName);
			tmp.delete();
		} else {
			fileName += LOG_FILE_NAME[level] + String.format("%d", index) + FILE_EXTENSION;
		}
		File ret = new File(fileName);
		if (ret.exists() == false) {
			try {
				ret.createNewFile();
			} catch (IOException e) {
				return null;
			}
		}
		return new File(fileName);
	}

	/**
	 * 检查日志级别
	 * @param level 预留参数
	 * @return	级别非负时为true
	 */
	private static boolean check(int level) {
		// Every level constant here is non-negative, so this check passes for each caller, and
		// LOG_LEVEL is not consulted.
		if (level >= 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * 日志最低级别
	 */
	private static final int LOG_LEVEL = 0;
	private static final int LOG_LEVEL_VERBOSE = 0;
	private static final int LOG_LEVEL_DEBUG = 1;
	private static final int LOG_LEVEL_ERROR = 2;
	private static final int LOG_LEVEL_EXCEPTION = 3;
	
	/**
	 * 输出日志
	 * @param msg	日志内容
	 * @param level 日志级别
	 */
	private static boolean LOG(String msg, int level) {
		String[] info = new String[1];
		info[0] = msg;
		return LOG(info, level);
	}
	
	private static boolean LOG(String[] info, int level) {
		// When SHOW_LOG is off, nothing is output, but callers still get true.
		if (SHOW_LOG == false) {
			return true;
		}
		int logNum = info.length;
		// Frames from YLog itself are skipped, so the prefix names the code that called v, d, e or
		// exception.
		StackTraceElement[] stes = new Throwable().getStackTrace();
		int pos = 0;
		while (stes[pos].getClassName().endsWith("com.youdao.common.YLog"))
			pos++;
		StackTraceElement ste = stes[pos];
		boolean saveLogFile = SHOW_IN_LOG_FILE;
		FileOutputStream fos = null;
		for (int index = 0; index < logNum; index++) {
			// The prefix takes the form [File.java(42)]message; each info entry becomes its own
			// line with the same prefix.
			String logString = String.format(LOG_FORMAT, ste.getFileName(), ste.getLineNumber(), info[index]);
			if(SHOW_IN_LOGCAT){
				switch (level) {
				case LOG_LEVEL_VERBOSE:
					//详细级别，使用Log.v写入日志
					Log.v(APP_TAG, logString);
					break;				
				case LOG_LEVEL_DEBUG:
					//Debug级别，使用Log.d写入日志
					Log.d(APP_TAG, logString);
					break;
				case LOG_LEVEL_ERROR:
					//错误级别，使用Log.w写入日志
					Log.w(APP_TAG, logString);
					break;
				case LOG_LEVEL_EXCEPTION:
					//异常级别，使用Log.e写入日志
					Log.e(APP_TAG, logString);
					
					break;
				default:
					//默认级别，使用Log.i写入日志
					Log.i(APP_TAG, logString + "(unkown level)");
					break;
				}
			}
			if (saveLogFile) 
			{
				String s = Utils.getCurrentTimeString("[yyyy-MM-dd hh:mm:ss]") + logString + "\n";
				try {
					fos.write(s.getBytes());
				} catch (IOException e) {
				}
			}
		}
		if (saveLogFile) {
			try {
				fos.close();
			} catch (IOException e) {
			}
		}
		return true;
	}
}
