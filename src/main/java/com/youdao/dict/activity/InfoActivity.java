/*
 * Shows one of three text pages, about, help or disclaimer, chosen from the intent action in
 * onCreate and filled into the title and content views in onResume. The disclaimer is opened for a
 * result. Accepting stores the "disclaimer" preference as true and returns RESULT_OK. Declining or
 * pressing Back returns RESULT_CANCELED with an ACTION_CANCEL intent. The activity finishes
 * whenever it pauses, so a page lasts only while it stays in front.
 */
package com.youdao.dict.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.youdao.dict.R;

public class InfoActivity extends Activity {
	
	public static final String TAG = "InfoActivity";

	private static final int INFO_TYPE_ABOUT = 0;
	private static final int INFO_TYPE_HELP = 1;
	private static final int INFO_TYPE_DISCLAIMER = 2;
	private static final String ACTION_ABOUT = "com.youdao.dict.action.About";
	private static final String ACTION_HELP = "com.youdao.dict.action.Help";
	private static final String ACTION_Disclaimer = "com.youdao.dict.action.Disclaimer";
	public static final String ACTION_CANCEL = "com.youdao.dict.action.Cancel";
	/**
	 * Stays the disclaimer when the intent is missing or carries an action other than the three
	 * known ones.
	 */
	private int type = INFO_TYPE_DISCLAIMER;

	public static void showAboutInfo(Context context) {
		Intent intent = new Intent(ACTION_ABOUT, null, context,
				InfoActivity.class);
		context.startActivity(intent);
	}

	public static void showHelpInfo(Context context) {
		Intent intent = new Intent(ACTION_HELP, null, context,
				InfoActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * The context is cast to Activity, because the outcome is delivered back to it under
	 * requestCode.
	 */
	public static void showDisclaimer(Context context, int requestCode) {		
		Intent intent = new Intent(ACTION_Disclaimer, null, context,
				InfoActivity.class);
		
		((Activity)context).startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = getIntent();

		if (data != null) {
			if (ACTION_HELP.equals(data.getAction())) {
				// The title bar is removed only for help; requestWindowFeature must run before
				// setContentView.
				requestWindowFeature(Window.FEATURE_NO_TITLE);
			}
		}

		setContentView(R.layout.info);

		if (data != null) {
			if (ACTION_ABOUT.equals(data.getAction())) {
				type = INFO_TYPE_ABOUT;
			} else if (ACTION_HELP.equals(data.getAction())) {
				type = INFO_TYPE_HELP;
			} else if (ACTION_Disclaimer.equals(data.getAction())) {
				type = INFO_TYPE_DISCLAIMER;
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back sets a cancel result only on the disclaimer page; the super call still runs
			// afterwards for every key.
			if (ACTION_Disclaimer.equals(getIntent().getAction())) {
				setResult(RESULT_CANCELED, new Intent(ACTION_CANCEL));
				finish();
			} 
		} 
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// Leaving the page closes it instead of keeping it on the back stack.
		finish();
		super.onPause();
	}

	@Override
	protected void onResume() {
		TextView title = (TextView) findViewById(R.id.info_title);
		TextView content = (TextView) findViewById(R.id.info_text);
		View toolBar = findViewById(R.id.toolbar);

		switch (type) {
		case INFO_TYPE_ABOUT:
			title.setText(R.string.about_title);
			// About text is centred, while help and disclaimer are left-aligned. Only the
			// disclaimer shows the toolbar with its accept and decline buttons.
			content.setGravity(Gravity.CENTER_HORIZONTAL);
			content.setText(R.string.about_content);
			toolBar.setVisibility(View.GONE);
			break;
		case INFO_TYPE_HELP:
			title.setText(R.string.help_title);
			content.setGravity(Gravity.LEFT);
			content.setText(R.string.help_content);
			toolBar.setVisibility(View.GONE);
			break;
		case INFO_TYPE_DISCLAIMER:
			title.setText(R.string.disclaimer_title);
			content.setGravity(Gravity.LEFT);
			content.setText(R.string.disclaimer);
			toolBar.setVisibility(View.VISIBLE);
			
			toolBar.findViewById(R.id.accept).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// commit writes synchronously, so the flag is stored before the result goes
					// back to the caller.
					PreferenceManager.getDefaultSharedPreferences(InfoActivity.this).edit().putBoolean("disclaimer", true).commit();
					setResult(RESULT_OK);
					finish();
				}
			});
			
			toolBar.findViewById(R.id.decline).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setResult(RESULT_CANCELED, new Intent(ACTION_CANCEL));
					finish();
				}
			});
			break;
		}

		super.onResume();
	}
}
