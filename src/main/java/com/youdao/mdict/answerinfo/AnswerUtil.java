/*
 * Formats how long ago an epoch-millisecond timestamp was as a Chinese relative-time label. The
 * answer and question variants run the same arithmetic and differ only in the suffix after the
 * seconds.
 */
package com.youdao.mdict.answerinfo;

public final class AnswerUtil {
	
	public static String getDescriptionForAnswer(long datetime){
		long thisTime = System.currentTimeMillis();
		long diff = thisTime - datetime;
		// Each unit is the total at its scale minus what the larger units already cover. For
		// example, a diff of 125,000 ms gives day 0, hour 0, minute 2 and seconds 5, producing
		// "2分5秒前回答". Any day or hour count suppresses the minutes and seconds.
		long day = Long.valueOf(diff / (24*60*60*1000));
		long hour = Long.valueOf(diff / (60*60*1000) - 24*day);
		long minute = Long.valueOf(diff / (60*1000) - 24*day*60 - 60*hour);
		long seconds = Long.valueOf(diff/ 1000 - 24*day*60*60 - 60*hour*60 - 60*minute);
		StringBuilder result = new StringBuilder();
		boolean isbefore = false;
		if(day > 0) {
			result.append(day+"天");
			isbefore = true;
		}
		if(hour > 0) {
			result.append(hour+"小时");
			isbefore = true;
		}
		if(minute > 0 & !isbefore) {
			result.append(minute+"分");
		} 
		// A future timestamp makes diff negative, so only a negative seconds count is appended.
		if (!isbefore) {
			result.append(seconds+"秒前回答");
		}
		
		return result.toString();
	}
	
	public static String getDescriptionForQuestion (long datetime) {
		long thisTime = System.currentTimeMillis();
		long diff = thisTime - datetime;
		long day = Long.valueOf(diff / (24*60*60*1000));
		long hour = Long.valueOf(diff / (60*60*1000) - 24*day);
		long minute = Long.valueOf(diff / (60*1000) - 24*day*60 - 60*hour);
		long seconds = Long.valueOf(diff/ 1000 - 24*day*60*60 - 60*hour*60 - 60*minute);
		StringBuilder result = new StringBuilder();
		boolean isbefore = false;
		if(day > 0) {
			result.append(day+"天");
			isbefore = true;
		}
		if(hour > 0) {
			result.append(hour+"小时");
			isbefore = true;
		}
		if(minute > 0 & !isbefore) {
			result.append(minute+"分");
		} 
		if (!isbefore) {
			result.append(seconds+"秒前提问");
		}
		
		return result.toString();
	}
}
