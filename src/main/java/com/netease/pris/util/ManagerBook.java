/*
 * Reads and writes reader settings and bookmarks as strings in the shared KeyValueSQLiteDataBase.
 * Most keys are per book: a fixed prefix plus the id that parseIdFromBookPath takes from
 * BookModel's current book path, so those calls act on whichever book is open when they are made;
 * bookmarks use the bare id as their key. The open-file history, the last directory and the PDF
 * settings use fixed global keys. Values are stored as text, so getters parse them back, and most
 * return a default or null when nothing is stored.
 */
package com.netease.pris.util;

import android.content.Context;
import android.util.Log;

import com.netease.pris.book.model.BookCatalog;
import com.netease.pris.book.model.BookMark;
import com.netease.pris.book.model.BookModel;
import com.netease.pris.book.model.BookState;
import com.netease.pris.book.model.BookTag;
import com.youdao.bisheng.database.KeyValueSQLiteDataBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagerBook {
	/**
	 * context and sourceID are not read; each call returns a new default BookState.
	 */
	public static BookState getBook(Context context, String sourceID) {
		
		BookState book = new BookState();

		return book;
	}

	/**
	 * Returns null for every input, so callers must handle null.
	 */
	public static BookTag[] getBookTag(Context context, String sourceID) {
		return null;
	}

	/**
	 * Returns null for every input, so callers must handle null.
	 */
	public static BookCatalog[] getBookCatalog(Context context, String sourceID) {
		return null;
	}

	/**
	 * Keeps the history newest first with no duplicate of lastFile. The loop stops once the list
	 * holds 11 entries, so a stored history of 15 other files becomes lastFile plus the first 10
	 * of them. If the stored value cannot be parsed, the history is reset to lastFile alone.
	 * lastFile must be non-null because equals is called on it.
	 */
	public static void storeLastOpenedFile(String lastFile) {
		String key = "read_lastFile";

		String mHistoryListFile = getLastOpenedFile();

		if (mHistoryListFile != null) {
			try {
				JSONArray jsonArray = new JSONArray(mHistoryListFile);

				List<String> newHistory = new ArrayList<String>();
				newHistory.add(lastFile);
				for (int i = 0; i < jsonArray.length() && newHistory.size() <= 10; i++) {
					if(!lastFile.equals(jsonArray.get(i)))
						newHistory.add((String) jsonArray.get(i));
				}

				JSONArray newArray = new JSONArray();
				for (String s : newHistory) {
					newArray.put(s);
				}
				KeyValueSQLiteDataBase.getInstance().store(key,
						newArray.toString());

			} catch (JSONException e) {
				e.printStackTrace();

				JSONArray newArray = new JSONArray();
				newArray.put(lastFile);
				KeyValueSQLiteDataBase.getInstance().store(key,
						newArray.toString());
			}
		} else {
			JSONArray newArray = new JSONArray();
			newArray.put(lastFile);
			KeyValueSQLiteDataBase.getInstance().store(key, newArray.toString());
		}
	}

	/**
	 * Removes every entry equal to lastFile. When nothing is stored nothing is written, and when
	 * the value cannot be parsed the stored value is left unchanged.
	 */
	public static void deleteLastOpenedFile(String lastFile) {
		String key = "read_lastFile";

		String mHistoryListFile = getLastOpenedFile();

		if (mHistoryListFile != null) {
			try {
				JSONArray jsonArray = new JSONArray(mHistoryListFile);

				List<String> newHistory = new ArrayList<String>();
				for (int i = 0; i < jsonArray.length(); i++) {
					String file = (String) jsonArray.get(i);
					if (!lastFile.equals(file))
						newHistory.add((String) jsonArray.get(i));
				}

				JSONArray newArray = new JSONArray();
				for (String s : newHistory) {
					newArray.put(s);
				}
				KeyValueSQLiteDataBase.getInstance().store(key,
						newArray.toString());

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private static String getLastOpenedFile() {
		String key = "read_lastFile";
		String mHistoryListFile = KeyValueSQLiteDataBase.getInstance().getValue(
				key);
		// An empty stored string is treated the same as a missing one.
		if (mHistoryListFile == null || mHistoryListFile.length() <= 0) {
			mHistoryListFile = null;
		}

		return mHistoryListFile;
	}

	/**
	 * Returns an empty list when no history is stored or the stored value cannot be parsed.
	 */
	public static List<String> getLastOpenedFiles() {
		String historyPathListStr = getLastOpenedFile();
		List<String> newHistory = new ArrayList<String>();
		if (historyPathListStr != null) {
			try {
				JSONArray jsonArray = new JSONArray(historyPathListStr);
				for (int i = 0; i < jsonArray.length(); i++) {
					newHistory.add((String) jsonArray.get(i));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return newHistory;
	}

	public static void storeLastDir(String lastDir) {
		String key = "read_lastDir";
		KeyValueSQLiteDataBase.getInstance().store(key, lastDir);
	}

	public static String getLastDir() {
		String key = "read_lastDir";
		String mLastDirListFile = KeyValueSQLiteDataBase.getInstance().getValue(
				key);
		// An empty stored directory is reported as null.
		if (mLastDirListFile == null || mLastDirListFile.length() <= 0) {
			mLastDirListFile = null;
		}

		return mLastDirListFile;
	}

	public static void storeBackGround(int backgroud) {
		String id = parseIdFromBookPath(BookModel.Instance().getBookPath());
		String key = "readMode_background"
				+ id;
		KeyValueSQLiteDataBase.getInstance().store(key, String.valueOf(backgroud));
		// Storing any background other than -1 also clears this book's night flag, so the two
		// settings stay consistent.
		if(backgroud != -1){
			storeThemeIsNight(false);
		}
	}

	/**
	 * @return 默认为1
	 */
	public static int getBackGround() {
		String id = parseIdFromBookPath(BookModel.Instance().getBookPath());
		String key = "readMode_background"
				+ id;
		String strBackgroud = KeyValueSQLiteDataBase.getInstance().getValue(key);

		if (strBackgroud != null) {
			// A stored value that is not an integer falls through to the default of 1.
			try {
				int backgrond = Integer.parseInt(strBackgroud);
				return backgrond;
			} catch (Exception e) {
			}
		}
		return 1;
	}
	
	public static void storeThemeIsNight(boolean isNight){
		String id = parseIdFromBookPath(BookModel.Instance().getBookPath());
		String key = "readMode_themeIsNight"
				+ id;
		KeyValueSQLiteDataBase.getInstance().store(key, String.valueOf(isNight));
	}
	
	public static boolean getThemeIsNight(){
		String id = parseIdFromBookPath(BookModel.Instance().getBookPath());
		String key = "readMode_themeIsNight"
				+ id;
		String isNight = KeyValueSQLiteDataBase.getInstance().getValue(key);
		// Only a stored value ending in "true" counts as night, and a missing value gives false.
		if(isNight!=null && isNight.endsWith("true"))
			return true;
		else
			return false;
	}
	
	public static void storeTheme(int theme){
		String id = parseIdFromBookPath(BookModel.Instance().getBookPath());
		String key = "readMode_theme_int"
		+ id;
		KeyValueSQLiteDataBase.getInstance().store(key, String.valueOf(theme));
	}
	 /**
	 * @return 默认为1
	 */
	public static int getTheme(){
		String id = parseIdFromBookPath(BookModel.Instance().getBookPath());
		String key = "readMode_theme_int"
		+ id;
		String theme = KeyValueSQLiteDataBase.getInstance().getValue(key);
		// An empty or non-integer stored value gives the default of 1.
		if (theme != null && theme.length() > 0) {
			try {
				return Integer.parseInt(theme);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 1;
	}
	

	public static void storePageAnimation(int animation) {
		String id = parseIdFromBookPath(BookModel.Instance().getBookPath());
		String key = "readMode_PageAnimation"
				+ id;
		KeyValueSQLiteDataBase.getInstance().store(key, String.valueOf(animation));
	}

	/**
	 * 
	 * @return 默认为0
	 */
	public static int getPageAnimation() {
		String id = parseIdFromBookPath(BookModel.Instance().getBookPath());
		String key = "readMode_PageAnimation"
				+ id;
		String strBackgroud = KeyValueSQLiteDataBase.getInstance().getValue(key);

		// An empty or non-integer stored value gives the default of 0.
		if (strBackgroud != null && strBackgroud.length() > 0) {
			try {
				int backgrond = Integer.parseInt(strBackgroud);
				return backgrond;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}


	public static void storeIsNightForPDF(boolean theme) {
		// A global key shared by every PDF, unlike the per-book keys.
		String key = "readMode_isNight_pdf";
		KeyValueSQLiteDataBase.getInstance().store(key, String.valueOf(theme));
	}

	public static boolean getIsNightForPDF() {
		String key = "readMode_isNight_pdf";
		String strBackgroud = KeyValueSQLiteDataBase.getInstance().getValue(key);
		if (strBackgroud != null && strBackgroud.endsWith("true")) {
			return true;
		}
		return false;
	}

	public static void storeTextSize(int textSize) {
		String id = parseIdFromBookPath(BookModel.Instance().getBookPath());
		String key = "readMode_textSize"
				+ id;
		KeyValueSQLiteDataBase.getInstance().store(key, String.valueOf(textSize));
	}

	/**
	 * 
	 * @return 默认为3
	 */
	public static Integer getTextSize() {
		String id = parseIdFromBookPath(BookModel.Instance().getBookPath());
		String key = "readMode_textSize"
				+ id;
		String strTextSize = KeyValueSQLiteDataBase.getInstance().getValue(key);

		// There is no length or format check here, so an empty or non-integer stored value makes
		// parseInt throw NumberFormatException.
		if (strTextSize != null) {
			int textSize = Integer.parseInt(strTextSize);
			return textSize;
		} else {
			return 3;
		}
	}

	public static void storeScreenBrightness(float brightness) {
		String id = parseIdFromBookPath(BookModel.Instance().getBookPath());
		String key = "readMode_screenBrightness"
				+ id;
		KeyValueSQLiteDataBase.getInstance().store(key,
				String.valueOf(brightness));
	}

	/**
	 * 
	 * @return 未保存时为null
	 */
	public static Float getScreenBrightness() {
		String id = parseIdFromBookPath(BookModel.Instance().getBookPath());
		String key = "readMode_screenBrightness"
				+ id;
		String oid = KeyValueSQLiteDataBase.getInstance().getValue(key);
		// A stored value that is not a number makes parseFloat throw NumberFormatException.
		if (oid != null) {
			return Float.parseFloat(oid);
		}
		return null;
	}

	public static void storeScreenBrightnessForPDF(float brightness) {
		String key = "readMode_screenBrightness_pdf";
		KeyValueSQLiteDataBase.getInstance().store(key,
				String.valueOf(brightness));
	}

	/**
	 * 
	 * @return 未保存时为null
	 */
	public static Float getScreenBrightnessForPDF() {
		String key = "readMode_screenBrightness_pdf";
		String oid = KeyValueSQLiteDataBase.getInstance().getValue(key);
		if (oid != null) {
			return Float.parseFloat(oid);
		}
		return null;
	}

	public static List<BookMark> getBookMark() {
		List<BookMark> result = new ArrayList<BookMark>();
		String id = parseIdFromBookPath(BookModel.Instance().getBookPath());
		// Bookmarks are kept as a JSON array of strings under the bare book id, and each string
		// holds one bookmark's JSON.
		String jsonArrayStr = KeyValueSQLiteDataBase.getInstance().getValue(id);
		Log.d("viz","jsonArrayStr="+jsonArrayStr);
		if (jsonArrayStr != null) {
			// The try surrounds the whole loop, so a bad entry ends the read, but the bookmarks
			// already added are kept.
			try {
				JSONArray jsonArray = new JSONArray(jsonArrayStr);
				for (int i = 0; i < jsonArray.length(); i++) {
					String jsonObject = (String) jsonArray.get(i);
					BookMark bookMark = BookMark.buildFromJsonStr(jsonObject);
					if (bookMark != null) {
						result.add(bookMark);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static void addLastReadBookMark(BookMark bookMark) {
		String id = parseIdFromBookPath(BookModel.Instance().getBookPath());
		String key = "lastRead_"
				+ id;
		// A null bookmark is ignored. The value is bookMark.toString(), which getLastReadBookMark
		// reads back with buildFromJsonStr.
		if (bookMark != null) {
			KeyValueSQLiteDataBase.getInstance().store(key, bookMark.toString());
		}
	}

	public static BookMark getLastReadBookMark() {
		String id = parseIdFromBookPath(BookModel.Instance().getBookPath());
		String key = "lastRead_"
				+ id;
		String bookMarkStr = KeyValueSQLiteDataBase.getInstance().getValue(key);
		return BookMark.buildFromJsonStr(bookMarkStr);
	}

	public static boolean addBookMark(BookMark bookMark) {
		String jsonArrayStr = KeyValueSQLiteDataBase.getInstance().getValue(
				ManagerBook.parseIdFromBookPath(BookModel.Instance()
						.getBookPath()));
		JSONArray jsonArray = null;
		if (jsonArrayStr == null) {
			jsonArray = new JSONArray();
		}
		try {
			// A missing or unparseable value lands in the catch and starts an empty array. The new
			// mark is appended with no duplicate check, and bookMark must be non-null.
			jsonArray = new JSONArray(jsonArrayStr);
		} catch (Exception e) {
			jsonArray = new JSONArray();
		}
		jsonArray.put(bookMark.toString());

		boolean success = KeyValueSQLiteDataBase.getInstance()
				.store(
						ManagerBook.parseIdFromBookPath(BookModel.Instance()
								.getBookPath()), jsonArray.toString());

		// Returns whatever the database store call reports.
		return success;
	}

	/**
	 * Takes the file name after the last '/' and cuts it at the first '.', so
	 * "/sdcard/books/my.book.epub" gives "my", "name" gives "name" and a path ending in '/' gives
	 * "". Two paths with the same name before the first dot therefore share every per-book key.
	 * path must be non-null.
	 */
	private static String parseIdFromBookPath(String path) {
		String id = "";
		int lastInd = path.lastIndexOf("/");
		if (lastInd == -1) {
			id = path;
		} else {
			if ((lastInd + 1) < path.length()) {
				id = path.substring(lastInd + 1);
			}
		}
		int dotIndex = id.indexOf(".");
		if (dotIndex != -1) {
			id = id.substring(0, dotIndex);
		}

		return id;
	}

	/**
	 * Reads the same key as getBookMark and accepts string or object entries. Entries that fail
	 * the cast or parse are skipped one by one.
	 */
	public static List<BookMark> getAllBookMark() {
		List<BookMark> bookMarks = new ArrayList<BookMark>();
		String id = parseIdFromBookPath(BookModel.Instance().getBookPath());
		String jsonArrayStr = KeyValueSQLiteDataBase.getInstance().getValue(id);
		try {
			JSONArray jSONArray = new JSONArray(jsonArrayStr);
			for (int i = 0; i < jSONArray.length(); i++) {
				try {
					Object entry = jSONArray.get(i);
					BookMark bookMark = entry instanceof String
							? BookMark.buildFromJsonStr((String) entry)
							: BookMark.buildFromJson((JSONObject) entry);
					if (bookMark != null) {
						bookMarks.add(bookMark);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			// If the stored value cannot be parsed as an array, it is overwritten with an empty
			// array, so that content is lost for good.
			KeyValueSQLiteDataBase.getInstance().store(id, "[]");
		}

		return bookMarks;
	}

}
