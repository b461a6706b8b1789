/*
 * Routes a yddict question URI to its screen by building an explicit Intent for the first matching
 * path, copying named URI parameters into it through UriIntent, and starting it. It returns true
 * only when a path matched; otherwise it starts nothing and returns false.
 */
package com.youdao.mdict.opener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.youdao.mdict.activities.QuestionEditActivity;
import com.youdao.mdict.activities.QuestionSearchActivity;
import com.youdao.mdict.activities.WendaPersonalCenterActivity;
import com.youdao.mdict.answerinfo.AnswerInfoActivity;

public class QuestionOpener {
	public static boolean open(Context context, UriIntent intent) {
		boolean handle = false;
		if (intent.checkUri("yddict://question/search")) {
			Intent it = new Intent(context, QuestionSearchActivity.class);
			intent.sendParamToIntent(it, "query");
			// Only an Activity can receive a result, so other contexts fall back to a plain start.
			if (context instanceof Activity) {
				((Activity) context).startActivityForResult(it, 2);
			} else {
				context.startActivity(it);
			}
			handle = true;
		} else if (intent.checkUri("yddict://question/edit")) {
			Intent it = new Intent(context, QuestionEditActivity.class);
			intent.sendParamToIntent(it, "question");
			intent.sendParamToIntent(it, "summary");
			// The edit screen uses request code 0, while search and profile share 2.
			if (context instanceof Activity) {
				((Activity) context).startActivityForResult(it, 0);
			} else {
				context.startActivity(it);
			}
			handle = true;
		} else if (intent.checkUri("yddict://question/answer")) {
			Intent it = new Intent(context, AnswerInfoActivity.class);
			// The qid parameter is passed as a long extra.
			intent.sendParamToIntentAsLong(it, "qid");
			context.startActivity(it);
			handle = true;
		} else if (intent.checkUri("yddict://question/profile")) {
			Intent it = new Intent(context, WendaPersonalCenterActivity.class);
			String uid = intent.getParam("uid");
			// A missing or empty uid becomes "default", so the profile screen always receives one.
			if (TextUtils.isEmpty(uid)) {
				uid = "default";
			}
			it.putExtra("uid", uid);
			if (context instanceof Activity) {
				((Activity) context).startActivityForResult(it, 2);
			} else {
				context.startActivity(it);
			}
			handle = true;
		}
		return handle;
	}

}
