/*
 * Records one space-separated line of timing and result data for each OCR attempt, in a single
 * shared instance. ocrStart closes any open event, then opens a new one. The new event is numbered
 * by the static counter and stamped with the milliseconds since the previous start. The setters
 * fill in the current event. ocrEnd logs it once, writes it to a file in test builds and advances
 * the counter.
 */
package com.youdao.dict.common.utils;

import android.text.TextUtils;

import com.youdao.common.log.YLog;
import com.youdao.dict.DictSetting;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RunTimeLogger {
	private static class OCREventLog {
		public int id;
		public int interval;
		public float quality;
		public String result1 = "#";
		public String result2 = "#";
		public String name = null;
		public boolean hasTrans = false;

		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer();
			// Spaces become # so each field stays one token; this also rewrites the stored fields
			// each time the event is printed.
			result1 = result1.replaceAll(" ", "#");
			result2 = result2.replaceAll(" ", "#");
			if (TextUtils.isEmpty(name)) {
				sb.append(id + " ");
			} else {
				sb.append(name + " ");
			}
			// Example: no name, id 3, interval 120, quality 0.8, result1 "a b", result2 unset and
			// no translation give "3 120 0.8 a#b # false ".
			sb.append(interval + " ").append(quality + " ")
					.append(TextUtils.isEmpty(result1) ? "# " : result1 + " ")
					.append(TextUtils.isEmpty(result2) ? "# " : result2 + " ")
					.append(hasTrans + " ");
			return sb.toString();
		}
	}

	public void setLogMode(LOG_MODE mode) {
		this.mode = mode;
	}

	public enum LOG_MODE {
		MODE_CAMERA, MODE_PICTURE
	}

	private LOG_MODE mode;
	private static RunTimeLogger instance;
	private OCREventLog currentEvent;
	private boolean currentEventEnded = false;
	private static int count = 1;
	private final List<OCREventLog> events = new ArrayList<OCREventLog>();

	long time;
	long time2;
	long succtime = 0;

	public static synchronized String getCount() {
		return String.valueOf(count);
	}

	public static RunTimeLogger getRunTimeLogger() {
		if (instance == null) {
			instance = new RunTimeLogger();
		}

		return instance;
	}

	public void ocrStart() {
		// Closing the previous event first means an event that never had ocrEnd called is still
		// logged and counted.
		ocrEnd();
		currentEvent = new OCREventLog();
		currentEventEnded = false;
		currentEvent.id = count;
		// time starts at 0, so the first event's interval is measured from the epoch, not from an
		// earlier start.
		currentEvent.interval = (int) (System.currentTimeMillis() - time);
		time = System.currentTimeMillis();
		events.add(currentEvent);
	}

	/**
	 * This and the other setters need ocrStart to have run first; before that, currentEvent is
	 * null.
	 */
	public void setResult1(String result) {
		currentEvent.result1 = result;
	}

	public void setResult2(String result) {
		currentEvent.result2 = result;
	}

	public void setQuality(float quality) {
		currentEvent.quality = quality;
	}

	public void setHasTrans(boolean b) {
		currentEvent.hasTrans = b;
		if (b) {
			succtime = System.currentTimeMillis();
			YLog.i("ocr", String.format("success_time:%d", succtime));
		}

	}

	public long timeElapFromSucc() {
		// Until some event reports a translation, succtime is 0, so this returns the current epoch
		// milliseconds.
		return System.currentTimeMillis() - succtime;
	}

	public void setName(String name) {
		currentEvent.name = name;
	}

	public void ocrEnd() {
		// The ended flag stops the same event from being logged or counted twice when ocrEnd is
		// followed by ocrStart.
		if (currentEvent != null && !currentEventEnded) {
			currentEventEnded = true;
			YLog.d(this, currentEvent.toString());
			if (DictSetting.isOnTest()) {
				writeLog(currentEvent.toString());
			}
			count++;
		}
	}

	private void writeLog(String string) {
		try {
			FileWriter fw;
			// MODE_CAMERA writes to ocr.txt; MODE_PICTURE or an unset mode writes to ocr_test.txt.
			// Both files are opened for appending.
			if (mode == LOG_MODE.MODE_CAMERA) {
				fw = new FileWriter(DictSetting.rootDir() + "log/ocr.txt",
						true);
			} else {
				fw = new FileWriter(DictSetting.rootDir() + "log/ocr_test.txt",
						true);
			}
			try {
				fw.append(string + "\n");
			} finally {
				fw.close();
			}
		} catch (IOException e) {
		}

	}

}
