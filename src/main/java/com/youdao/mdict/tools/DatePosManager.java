/*
 * Holds a selected day as a Date. It is set by parsing a yyyy-MM-dd string and moved back or
 * forward in fixed steps of 86,400,000 ms (24 hours).
 */
package com.youdao.mdict.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DatePosManager {
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
			Locale.getDefault());

	private Date datePos = new Date();

	public String getTodayFormatString() {
		final Date date = new Date();
		return sdf.format(date);
	}

	public void setDatePos(String pos) {
		try {
			datePos = sdf.parse(pos);
		} catch (ParseException e) {
			// If the string does not parse, the selection falls back to the current time.
			datePos = new Date();
		    e.printStackTrace();
		}
	}

	public Date getPosPreDate() {
		Date theDay = new Date();
		// Builds a new Date one day earlier and leaves datePos unchanged, unlike setToPreDate,
		// which moves datePos itself.
		theDay.setTime(datePos.getTime() - 86400000);
		return theDay;
	}

	/**
	 * 当前选中退回到前一天
	 */
	public void setToPreDate() {
		datePos.setTime(datePos.getTime() - 86400000);
	}

	/**
	 * 当前选中设置到后一天
	 */
	public void setToNextDate() {
		datePos.setTime(datePos.getTime() + 86400000);
	}
}
