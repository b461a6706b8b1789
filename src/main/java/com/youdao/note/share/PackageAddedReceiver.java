package com.youdao.note.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.youdao.dict.updator.YNoteBundleHelper;
import com.youdao.note.statistics.BindStats;

/**
 * Reacts to package-installed broadcasts. When the note app's package is added, it records a
 * vendor flag if the app's share provider answers, logs stats, and announces the install both
 * globally and as a local broadcast on YNoteShareClient.SHARE, the action a pending share in
 * YNoteShareClient waits for. When the bound partner package is added, it starts that app's
 * service and logs a stat.
 */
public class PackageAddedReceiver extends BroadcastReceiver {
	private static final Uri SHARE_PREFERENCES_URI = Uri.parse("content://com.youdao.note.openapi.plugin.share/sharedpreference");
	private final String[] SHARE_PREFERENCES_PROJECTION = new String[] { "key", "value" };

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
			return;
		}
		if (intent.getDataString() == null) {
			return;
		}

		// The data string is the package URI, so the package is matched by name suffix.
		if (intent.getDataString().endsWith(YNoteBundleHelper.YNOTE_PACKAGE_NAME)) {
			//判断安装成功
			Cursor cursor = context.getContentResolver().query(SHARE_PREFERENCES_URI,
					SHARE_PREFERENCES_PROJECTION, "key = 'ynote_api_version'", null, null);
			// A non-null cursor is taken to mean the installed app's provider is reachable; the
			// row itself is never read.
			if (cursor != null) {
				YNoteBundleHelper.writeYNoteSubVendor();
				cursor.close();
			}


			BindStats.handleYnoteInstalled();
			context.sendBroadcast(new Intent("com.youdao.note.Intent.ACTION_YNOTE_INSTALLED"));
			Intent localIntent = new Intent(YNoteShareClient.SHARE);
			LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
		}else if (intent.getDataString().endsWith(BindStats.BIND_PACKAGE_NAME)) {
			Intent intent1 = new Intent("com.netease.cloudmusic.Intent.ACTION_CLOUDMUSIC_INSTALL");
			intent1.setClassName("com.netease.cloudmusic", "com.netease.cloudmusic.service.LogicService");
			context.startService(intent1);
			BindStats.actionInstallBindInstall();
		}
	}
}
