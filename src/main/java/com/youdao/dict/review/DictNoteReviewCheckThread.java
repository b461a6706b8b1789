/*
 * Counts the notes due for review on a background thread and posts the count to the handler given
 * at construction, as a message with what set to DICT_NOTE_REVIEW_PLAN_CHECK_FINISH_TOKEN and the
 * count boxed in obj.
 */
package com.youdao.dict.review;

import android.os.Handler;
import android.os.Message;

import com.youdao.dict.DictApplication;
import com.youdao.dict.db.ReviewPlanDataBaseOperator;

public class DictNoteReviewCheckThread extends Thread {

	public static final int DICT_NOTE_REVIEW_PLAN_CHECK_FINISH_TOKEN = 1;

	private Handler mainHandler = null;

	public DictNoteReviewCheckThread(Handler handler) {
		mainHandler = handler;
	}

	private void SendFinishMessage(int count) {
		Message msg = new Message();
		msg.what = DICT_NOTE_REVIEW_PLAN_CHECK_FINISH_TOKEN;
		msg.obj = count;
		mainHandler.sendMessage(msg);
	}

	@Override
	public void run() {
		ReviewPlanDataBaseOperator db = ReviewPlanDataBaseOperator.getInstance();

		int count = db.getNeedToReviewCount();
		// The database is closed before posting, so the receiver gets only the count.
		db.closeDataBase();

		SendFinishMessage(count);
		super.run();
	}

}
