/*
 * Decides when a wordbook entry is due for a review notification from its review stage and the
 * time it was last remembered. Each stage maps to a wait in minutes, converted to milliseconds. An
 * entry is due once more than that wait has passed since remTime.
 */
package com.youdao.dict.common.wordbook;

public class RemWordChecker {

    public static long getNotifyTimeGap(int status) {
        // Stays 0 for STATUS_NONE, NOT_IN_REVIEW_PLAN, STATUS_9 and any unknown value, so those
        // need no wait.
        long ret = 0;
        switch (status) {
            case ReviewStatus.STATUS_0:
                ret = 5;
                break;
            case ReviewStatus.STATUS_1:
                ret = 30;
                break;
            case ReviewStatus.STATUS_2:
                // 30 * 24 gives 720 minutes (12 hours), shorter than STATUS_3's 24 * 60 = 1440
                // minutes.
                ret = 30 * 24;
                break;
            case ReviewStatus.STATUS_3:
                ret = 24 * 60;
                break;
            case ReviewStatus.STATUS_4:
                ret = 2 * 24 * 60;
                break;
            case ReviewStatus.STATUS_5:
                ret = 4 * 24 * 60;
                break;
            case ReviewStatus.STATUS_6:
                ret = 7 * 24 * 60;
                break;
            case ReviewStatus.STATUS_7:
                ret = 15 * 24 * 60;
                break;
            case ReviewStatus.STATUS_8:
                ret = 30 * 24 * 60;
                break;
            default:
                break;
        }

        // 返回毫秒
        return ret * 60 * 1000;
    }

    public static boolean isNeedNotify(int status, long remTime) {
        // Statuses of 10 (STATUS_9) or more never notify. For example, status 2 (STATUS_1) has a
        // gap of 1,800,000 ms, so remTime 31 minutes ago (1,860,000 ms) returns true.
        return status < 10 && System.currentTimeMillis() - remTime > getNotifyTimeGap(status);
    }

    public static boolean isNeedReview(int status, long remTime) {
        // STATUS_NONE is excluded here, though isNeedNotify alone would report it due once any
        // time has passed.
        if (status == 0)
            return false;

        return isNeedNotify(status, remTime);
    }

    /**
     * Each STATUS_n has the value n + 1, which keeps 0 free for STATUS_NONE.
     */
    public static class ReviewStatus {
        public static final int NOT_IN_REVIEW_PLAN = -1;
        public static final int STATUS_NONE = 0;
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
}
