/*
 * Prompts the user, at most four times across app runs, to open the offline dictionary download
 * list when OfflineDictManager reports an update. run executes on a Timer thread and gets the
 * current activity from DictActivityManager. tryNotifyOfflineDictUpdated then runs on that
 * activity's UI thread, where it reads and bumps a counter in the default SharedPreferences before
 * building the dialog.
 */
package com.youdao.dict.queryserver.offline;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.youdao.dict.R;
import com.youdao.dict.activity.DictActivityManager;
import com.youdao.dict.activity.OfflineDictDownloadManageListActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时提示用户离线词典有新版本的更新
 */
public class OfflineDictUpdateNotifyTask extends TimerTask {
	public static final long NOTIFY_INTERVEL = 5000;

	private static final String PREF_NOTIFY_OFFLINE_DICT_TIME = "pref_notify_offline_dict_update_times";

	private static final Timer RETRY_TIMER = new Timer();

	@Override
	public void run() {
		final Activity activity = DictActivityManager.getInstance()
				.getCurrentActivity();
		// With no live activity, the task reschedules itself on a shared Timer every 5 s until one
		// appears.
		if (activity == null || activity.isFinishing()) {
			RETRY_TIMER.schedule(new OfflineDictUpdateNotifyTask(),
					NOTIFY_INTERVEL);
			return;
		}
		// The dialog is built and shown on the activity's UI thread, not the Timer thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				tryNotifyOfflineDictUpdated(activity);
			}
		});
	}

	public void tryNotifyOfflineDictUpdated(final Activity activity) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(activity);
		int notifyTimes = prefs.getInt(PREF_NOTIFY_OFFLINE_DICT_TIME, 0);
		// The check uses the stored count before the increment, so counts 0, 1, 2 and 3 show the
		// dialog and a stored 4 stops further prompts.
		if (!OfflineDictManager.getInstance().checkOfflineDictUpdated()
				|| notifyTimes > 3) {
			return;
		}
		++notifyTimes;
		// The prompt is counted even when the activity is finishing and the dialog is never shown.
		prefs.edit().putInt(PREF_NOTIFY_OFFLINE_DICT_TIME, notifyTimes)
				.commit();
		// Not cancelable, so the back key cannot dismiss the dialog and the user must press a
		// button.
		Dialog dialog = new AlertDialog.Builder(activity)
				.setTitle(R.string.dialog_dict_update_notify_title)
				.setMessage(R.string.dialog_dict_update_notify_message)
				.setCancelable(false)
				.setPositiveButton(R.string.dialog_dict_update_notify_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(activity,
										OfflineDictDownloadManageListActivity.class);
								activity.startActivity(intent);
							}
						})
				.setNegativeButton(R.string.dialog_dict_update_notify_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								return;
							}
						}).create();
		if (!activity.isFinishing()) {
			dialog.show();
		}
	}
}
