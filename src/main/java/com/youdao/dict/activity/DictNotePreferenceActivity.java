/*
 * Manages the note preferences, mainly the daily limit stored as a string under
 * "note_rem_plan_limit" with default "30". A stored value of -1 means the user asked for a custom
 * number. setLimitSummary then puts back the previous value held in dailyNewRemLimit and opens a
 * dialog for free entry. That dialog saves the parsed number, capped at 200. The change listener
 * is registered only between onResume and onPause, so the summary updates only while the screen is
 * in front.
 */
package com.youdao.dict.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.youdao.dict.R;
import com.youdao.dict.common.utils.Util;

public class DictNotePreferenceActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	private static final int DLG_SET_REM_LIMIT = 1;

	/**
	 * Runs every time before the dialog is shown. It refills the field with the stored value and
	 * puts the cursor at the end.
	 */
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		switch (id) {
		case DLG_SET_REM_LIMIT:
			EditText limit = (EditText) dialog.findViewById(R.id.rem_limit);
			String value = getPreferenceScreen().getSharedPreferences()
					.getString("note_rem_plan_limit", "30");
			limit.setText(value);
			limit.setSelection(value.length());
			break;
		default:
			break;
		}
		super.onPrepareDialog(id, dialog, args);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DLG_SET_REM_LIMIT:
			View textEntryView = LayoutInflater.from(this).inflate(
					R.layout.dialog_set_rem_limit, null);
			final EditText limit = (EditText) textEntryView
					.findViewById(R.id.rem_limit);
			dialog = new AlertDialog.Builder(this)
					.setIcon(null)
					.setTitle(R.string.note_rem_limit)
					.setPositiveButton(R.string.note_rem_limit_done,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {// 按下确定键后的事件
									String text = limit.getText().toString();
									// Text that does not parse falls back to 30, and values above
									// 200 are cut to 200. For example, "abc" saves "30" and "500"
									// saves "200". An entry of -1 writes nothing, so the
									// previously restored value stays.
									int newLimit = 30;
									try {
										newLimit = Integer.parseInt(text);
									} catch (NumberFormatException e) {

									}
									if (newLimit > 200) {
										newLimit = 200;
									}

									if (newLimit != -1) {
										getPreferenceScreen()
												.getSharedPreferences()
												.edit()
												.putString(
														"note_rem_plan_limit",
														String.valueOf(newLimit))
												.commit();
									}
								}
							}).setView(textEntryView).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences sp = this.getPreferenceScreen()
				.getSharedPreferences();
		sp.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.notepreferences);
		String limit = getPreferenceScreen().getSharedPreferences().getString(
				"note_rem_plan_limit", "30");
		getPreferenceScreen()
				.findPreference("note_rem_plan_limit")
				.setSummary(
						String.format(
								Util.getString(R.string.daliy_new_rem_word_limit),
								limit));
		getPreferenceScreen().findPreference("note_rem_plan_limit")
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					public boolean onPreferenceClick(Preference preference) {
						String limitStr = getPreferenceScreen()
								.getSharedPreferences().getString(
										"note_rem_plan_limit", "30");
						// Takes the stored value at click time, so it holds the value from before
						// the user's new choice. The -1 branch in setLimitSummary relies on this.
						dailyNewRemLimit = Integer.parseInt(limitStr);
						return true;
					}
				});
	}

	private int dailyNewRemLimit = 30;

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		if (key.equals("note_rem_plan_limit")) {
			setLimitSummary(sharedPreferences);
		}
	}

	protected void setLimitSummary(SharedPreferences sharedPreferences) {
		if (sharedPreferences.contains("note_rem_plan_limit")) {
			// The allowed list values come from the array resource.
			String[] values = this.getResources().getStringArray(R.array.note_rem_per_day_value_list);
			int limit = Integer.parseInt(sharedPreferences.getString(
					"note_rem_plan_limit", "30"));

			// Writing the restored value triggers onSharedPreferenceChanged again. That second
			// call goes through the else branch and sets the summary.
			if (limit == -1) {
				getPreferenceScreen().getSharedPreferences().edit()
						.putString("note_rem_plan_limit", String.valueOf(dailyNewRemLimit))
						.commit();
				showDialog(DLG_SET_REM_LIMIT);
			} else {
				boolean isMatched = false;
				// A value found in the list uses the array's string for the summary. A value not
				// in the list, such as a custom 45, falls through to the plain number below.
				for (int i = 0; i < values.length; i++) {
					if (limit == Integer.parseInt(values[i])) {
						isMatched = true;
						getPreferenceScreen()
								.findPreference("note_rem_plan_limit")
								.setSummary(
										String.format(
												Util.getString(R.string.daliy_new_rem_word_limit),
												values[i]));
					}
				}

				if (!isMatched) {
					getPreferenceScreen()
					.findPreference("note_rem_plan_limit")
					.setSummary(
							String.format(
									Util.getString(R.string.daliy_new_rem_word_limit),
									limit));
				}
			}
		}
	}
}
