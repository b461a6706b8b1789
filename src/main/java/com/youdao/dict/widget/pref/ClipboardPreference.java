/*
 * A checkbox preference whose long-press handler can offer to put a home-screen shortcut for the
 * clipboard lookup feature on the launcher. When the user confirms, createClipboardShorcut builds
 * an install-shortcut broadcast and sends it.
 */
package com.youdao.dict.widget.pref;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;

import com.youdao.dict.R;
import com.youdao.dict.config.Config;

public class ClipboardPreference extends CheckBoxPreference implements
		View.OnLongClickListener {

	public ClipboardPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ClipboardPreference(Context context) {
		super(context);
	}

	@Override
	public boolean onLongClick(View v) {

		// When Config.enableClipboardWatcher is false no dialog appears, but true is still
		// returned, so the long press is consumed either way.
		if (Config.enableClipboardWatcher) {
			new AlertDialog.Builder(getContext())
					.setIcon(null)
					.setTitle("创建桌面快捷方式")
					.setMessage("确认在桌面创建“启动复制查词”的快捷方式？")
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									createClipboardShorcut(getContext());
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								// Cancel only dismisses the dialog.
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();
		}
		return true;
	}

	public static void createClipboardShorcut(Context context) {
		Intent addShortcutIntent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "启动跨软件查词");

		Intent i = new Intent("android.intent.action.VIEW",
				Uri.parse("dict://clipboard"));

		addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, i);

		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource
				.fromContext(context, R.drawable.icon);
		addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				iconRes);
		// Sent as a plain broadcast with no reply, so the caller cannot tell whether a launcher
		// added the shortcut.
		context.sendBroadcast(addShortcutIntent);
	}

}
