/*
 * A timer task that, when it fires, posts to the fragment's activity UI thread and, if the
 * fragment says a login reminder is due, shows a dialog offering to log in. Either button records
 * the reminder time through the fragment.
 */
package com.youdao.dict.notes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.youdao.dict.R;
import com.youdao.dict.fragment.DictNotesListFragment;

import java.util.TimerTask;

public class SyncNotifyTask extends TimerTask {

	private DictNotesListFragment fragment;

	public SyncNotifyTask(DictNotesListFragment fragment){
		this.fragment = fragment;
	}

	@Override
	public void run() {
		// Timer threads run off the UI thread; with no fragment or attached activity there is
		// nothing to post to, so the run ends here.
		if (fragment == null || fragment.getActivity() == null) {
			return;
		}
		fragment.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Checked again because the fragment can detach between posting and this runnable
				// running.
				if (fragment == null || fragment.getActivity() == null) {
					return;
				}
				if (fragment.needNotifyLogin()) {
					Activity activity = fragment.getActivity();

					String title = activity.getString(R.string.dialog_sync_notify_title);
					String message = activity.getString(R.string.dialog_sync_notify_message);
					String ok = activity.getString(R.string.dialog_sync_notify_ok);
					String cancel = activity.getString(R.string.dialog_sync_notify_cancel);

					final Dialog dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
							.setPositiveButton(ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog, int which) {
									fragment.tryLogin(new DictNotesListFragment.OnLoginResult() {
										@Override
										public void loginResult(boolean isSuccess) {
											if (isSuccess) {
												dialog.dismiss();
											}
										}
									});
									// Saved as soon as login starts, without waiting for its
									// result.
									fragment.saveNotifyTime();
								}
							}).setNegativeButton(cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									fragment.saveNotifyTime();
								}
							}).create();
					// Showing a dialog for a finishing activity can fail, so it is skipped.
					if (!activity.isFinishing()) {
						dialog.show();
					}
				}
			}
		});
	}
}
