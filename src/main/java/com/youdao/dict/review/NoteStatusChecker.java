/*
 * Holds the model for spaced review: constants for each word's review stage and sync state, a
 * plain note record, and static functions with no state that decide whether a stage is due and how
 * the stage changes after an answer. Stages 1 to 9 each wait longer than the one before, and stage
 * 10 stops reminders.
 */
package com.youdao.dict.review;

public class NoteStatusChecker {

    /**
     * Mutable record with public fields for one word, holding its review stage, time and sync
     * state; toString is used only for display.
     */
    public static class DictNote{
        public DictNote(){

        }
        public String word;
        public String detail;
        public int remStatus;
        public long remTime;
        public int remSyncStatus;
        @Override
        public String toString() {
            return word + " " + detail +"  remStatus " + remStatus + " remTime " + remTime + " remSyncStatus " + remSyncStatus;
        }
    }

    /**
     * Sync state: 0 none, 1 added, 2 deleted, 3 synced, 4 changed
   */
    public static class ReviewSyncStatus{
        public static final int NONE = 0;
        public static final int ADDED = 1;
        public static final int DELETED = 2;
        public static final int SYNCED = 3;
        public static final int CHANGED = 4;
    }


    public static class ReviewStatus{
        public static final int STATUS_NONE = 0;
        public static final int NOT_IN_REVIEW_PLAN = -1;  // 不在复习计划中
        public static final int STATUS_0 = 1;   // 初始
        public static final int STATUS_1 = 2; // 半小时之后
        public static final int STATUS_2 = 3; // 12小时之后
        public static final int STATUS_3 = 4; // 一天之后
        public static final int STATUS_4 = 5; // 两天之后
        public static final int STATUS_5 = 6; // 4天之后
        public static final int STATUS_6 = 7; // 7天之后
        public static final int STATUS_7 = 8; // 15天之后
        public static final int STATUS_8 = 9; // 30天之后
        public static final int STATUS_9 = 10; // 不再提醒
    }

    /**
     * Leaves out STATUS_NONE here, because isNeedNotify alone would treat it as due right away,
     * since its gap is zero.
     */
    public static boolean isNeedReview(int status, long remTime) {
        if (status == NoteStatusChecker.ReviewStatus.STATUS_NONE) return false;
        return isNeedNotify(status, remTime);
    }

    /**
     * A word is due when the time since remTime is strictly greater than its stage's gap. Values
     * with no case in the switch, such as NOT_IN_REVIEW_PLAN, get a gap of zero.
     */
    public static boolean isNeedNotify(int status, long remTime) {
        if (status == ReviewStatus.STATUS_9) return false;
        return (System.currentTimeMillis() - remTime) > getNotifyTimeGap(status);
    }

    /**
     * Returns the wait in milliseconds. For example, STATUS_3 is 1440 minutes, which becomes
     * 86,400,000 ms.
     */
    private static long getNotifyTimeGap(int status) {
        //in minutes

        long test = 0;
        switch (status) {
//不能复习或者等待第一次复习
            case ReviewStatus.STATUS_NONE:
            case ReviewStatus.STATUS_0:
                test = 0;
                break;
            case ReviewStatus.STATUS_1:
                test = 30;
                break;
            case ReviewStatus.STATUS_2:
                test = 60 * 12;
                break;
            case ReviewStatus.STATUS_3:
                test = 60 * 24;
                break;
            case ReviewStatus.STATUS_4:
                test = 60 * 24 * 2;
                break;
            case ReviewStatus.STATUS_5:
                test = 60 * 24 * 4;
                break;
            case ReviewStatus.STATUS_6:
                test = 60 * 24 * 7;
                break;
            case ReviewStatus.STATUS_7:
                test = 60 * 24 * 15;
                break;
            case ReviewStatus.STATUS_8:
                test = 60 * 24 * 30;
                break;
        }
        // test is a long, so the product is computed in long. The 30-day gap is 43,200 minutes, or
        // 2,592,000,000 ms, which is more than an int can hold.
        return 60 * test * 1000;
    }

    /**
     * A remembered word moves up one stage, capped at STATUS_9, and a forgotten one moves down
     * one, floored at STATUS_1. For example, 5 forgotten becomes 4, and STATUS_0 (1) forgotten
     * becomes STATUS_1 (2).
     */
    public static int getNewStatus(int oldStatus, boolean remembered) {
        int ret = ReviewStatus.STATUS_NONE;
        if (remembered) {
            ret = oldStatus < ReviewStatus.STATUS_9 ? oldStatus + 1 : ReviewStatus.STATUS_9;
        } else {
            ret = oldStatus <= ReviewStatus.STATUS_1 ? ReviewStatus.STATUS_1 : oldStatus - 1;
        }
        return ret;
    }
}
