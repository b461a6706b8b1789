/*
 * Shows the string from the "text" extra in a scrollable TextView on a full-screen window. The
 * activity registers itself with DictActivityManager in onCreate and unregisters in onDestroy, and
 * it checks orientation on each resume.
 */
package com.youdao.dict.activity;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.WindowManager;
import android.widget.TextView;

import com.youdao.dict.DictApplication;
import com.youdao.dict.R;

public class FullScreenTextActivity extends DictBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DictActivityManager.getInstance().onCreate(this);
		// The full-screen flag is set before setContentView.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.full_screen_text);
		TextView textView = (TextView) findViewById(R.id.text);
		String text = getIntent().getStringExtra("text");
		textView.setText(text);
		// The TextView scrolls its own text, with no ScrollView around it.
		textView.setMovementMethod(ScrollingMovementMethod.getInstance());
	}

	@Override
    protected void onResume() {
        super.onResume();
        DictApplication.getInstance().checkOrientation(this, 0);
    }

	@Override
	protected void onDestroy() {
		DictActivityManager.getInstance().onDestroy(this);
		super.onDestroy();
	}
}
