package com.youdao.qanda.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.TypedValue;

import com.youdao.qanda.Qanda;
import com.youdao.qanda.db.SearchDb;
import com.youdao.qanda.entity.SearchBrowseItem;

public class QandaUtil {
    private static final long FAST_CLICK_INTERVAL = 500;
    private static long sLastClickTime;

    private QandaUtil() {

    }

    /**
     * True when this tap comes within FAST_CLICK_INTERVAL ms of the last one that went through.
     */
    public static synchronized boolean isFastClick() {
        long time = System.currentTimeMillis();
        if (time - sLastClickTime < FAST_CLICK_INTERVAL) {
            return true;
        }
        sLastClickTime = time;
        return false;
    }

    /**
     * True when the user is logged in; else the host's login is started and false returned.
     */
    public static boolean checkLogin(Context context) {
        if (Qanda.getInstance().isLogin()) {
            return true;
        }
        Qanda.getInstance().login(context, null);
        return false;
    }

    public static float convertDpToPixel(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Stores a viewed question or answer in the recently viewed list, in the background.
     */
    public static void saveBrowserHistory(final SearchDb searchDb, String type, String itemId, String title,
                                          String content, int agreeCount, int replyCount, int focusCount) {
        if (searchDb == null || itemId == null) {
            return;
        }
        final SearchBrowseItem item = new SearchBrowseItem();
        item.setType(type);
        item.setItemId(itemId);
        item.setTitle(title);
        item.setContent(content);
        item.setAgreeCount(agreeCount);
        item.setReplyCount(replyCount);
        item.setFocusCount(focusCount);
        item.setUpdateTime(System.currentTimeMillis());
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                searchDb.searchBrowseDao().insertAll(item);
                return null;
            }
        }.execute();
    }
}
