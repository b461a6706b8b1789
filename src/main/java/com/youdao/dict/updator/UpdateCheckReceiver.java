/*
 * Starts a background update check when a broadcast with this receiver's action arrives, unless
 * the task this receiver started earlier is still running.
 */
package com.youdao.dict.updator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.env.Env;

public class UpdateCheckReceiver extends BroadcastReceiver {

	public static final String ACTION = "com.youdao.dict.checkupdate";
    /**
     * Remembers the last task on this receiver instance, so a second broadcast during a run does
     * not start another.
     */
    private UserTask mTask = null;
	@Override
	public void onReceive(Context context, Intent intent) {
	    String action = intent.getAction();
        if (ACTION.equals(action)) {
            if (mTask == null || !mTask.getStatus().equals(UserTask.Status.RUNNING)) {
                mTask = new CheckUpdateTask().execute();
            }
        }
	}

	class CheckUpdateTask extends UserTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... params) {
            // Turns off the no-updates notice before asking SoftwareUpdater for a check.
            SoftwareUpdater.getInstance().setNotifyNoUpdates(false);
            SoftwareUpdater.getInstance().tryToUpdate(Env.context(), false, true);
            return null;
        }
    }
}
