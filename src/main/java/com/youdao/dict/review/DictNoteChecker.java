/*
 * Decides whether a word-book note is due for review from its memory stage and the time it was
 * last marked. It uses a fixed ladder of intervals that grows from 5 minutes to 30 days.
 * isNeedReview filters out STATUS_NONE, isNeedNotify stops at STATUS_9, and getNotifyTimeGap
 * supplies the wait for each stage in between.
 */
package com.youdao.dict.review;

public class DictNoteChecker {

	public static class DictNote {
		public int remStatus;
		public int remSyncStatus;
		public long remTime;
		public String detail;
		public String word;

		public String toString() {

			return word + " " + detail + "  remStatus " + remStatus
					+ " remTime " + remTime + " remSyncStatus "
					+ remSyncStatus;
		}
	}

	public static class ReviewStatus {
		public static final int STATUS_NONE = 0;
		public static final int NOT_IN_REVIEW_PLAN = -1;
		public static final int STATUS_0 = 1;
		public static final int STATUS_1 = 2;
		public static final int STATUS_2 = 3;
		public static final int STATUS_3 = 4;
		public static final int STATUS_4 = 5;
		public static final int STATUS_5 = 6;
		public static final int STATUS_6 = 7;
		public static final int STATUS_7 = 8;
		public static final int STATUS_8 = 9;
		public static final int STATUS_9 = 10;
	}

	public static class ReviewSyncStatus {
		public static final int NONE = 0;
		public static final int ADDED = 1;
		public static final int DELETED = 2;
		public static final int SYNCED = 3;
		public static final int CHANGED = 4;
	}

	public static boolean isNeedReview(int remStatus, long remTime) {
		if (remStatus == ReviewStatus.STATUS_NONE) {
			return false;
		}

		// A remStatus of NOT_IN_REVIEW_PLAN (-1) is not filtered here; getNotifyTimeGap gives it 0
		// minutes, so it counts as due once any time has passed since remTime.
		return isNeedNotify(remStatus, remTime);
	}

	private static boolean isNeedNotify(int remStatus, long remTime) {
		if (remStatus >= ReviewStatus.STATUS_9) {
			return false;
		} else {
			long curTime = System.currentTimeMillis();
			long gap = curTime - remTime;
			// Example: STATUS_3 waits 1440 minutes, which is 86,400,000 ms, so a note marked 25
			// hours ago is due; the int product peaks at 2,592,000 before the 1000L widens it to
			// long.
			return (gap > getNotifyTimeGap(remStatus) * 60 * 1000L);
		}
	}

	private static int getNotifyTimeGap(int remStatus) {
		int minutes = 0;
		switch (remStatus) {
		case ReviewStatus.STATUS_0:
			minutes = 5;
			break;
		case ReviewStatus.STATUS_1:
			minutes = 30;
			break;
		case ReviewStatus.STATUS_2:
			minutes = 2 * 60;
			break;
		case ReviewStatus.STATUS_3:
			minutes = 24 * 60;
			break;
		case ReviewStatus.STATUS_4:
			minutes = 2 * 24 * 60;
			break;
		case ReviewStatus.STATUS_5:
			minutes = 4 * 24 * 60;
			break;
		case ReviewStatus.STATUS_6:
			minutes = 7 * 24 * 60;
			break;
		case ReviewStatus.STATUS_7:
			minutes = 15 * 24 * 60;
			break;
		case ReviewStatus.STATUS_8:
			minutes = 30 * 24 * 60;
			break;
		default:
			break;
		}

		return minutes;
	}
}
