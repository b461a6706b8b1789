/*
 * A relative-layout overlay that inflates its layout, shows a text message and fades in or out.
 * The isShown flag makes a repeated show or dismiss call do nothing, so the text can only change
 * while the overlay is hidden.
 */
package com.youdao.bisheng.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.dict.R;

public class RefreshView extends RelativeLayout {

	/**
	 * Text shown when show() is called without a message.
	 */
	private static final String DEFAULT_MSG = "\u8bf7\u7a0d\u5019...";

	private TextView message;

	private Animation fadein;
	private Animation fadeout;

	private boolean isShown;

	public RefreshView(Context context) {
		super(context);

		LayoutInflater.from(context).inflate(R.layout.view_refresh, this, true);
		message = (TextView) findViewById(R.id.text_view_message);
		initializeAnimation();
	}

	private void initializeAnimation() {
		fadein = AnimationUtils.loadAnimation(getContext(),
				android.R.anim.fade_in);
		fadeout = AnimationUtils.loadAnimation(getContext(),
				android.R.anim.fade_out);
	}

	public void show() {
		show(DEFAULT_MSG);
	}

	public void show(String msg) {
		if (isShown)
			return;
		message.setText(msg);
		isShown = true;
		setVisibility(View.VISIBLE);
		// Stops any fade still running, so the new fade starts from its beginning.
		clearAnimation();
		startAnimation(fadein);
	}

	public void dismiss() {
		if (!isShown)
			return;
		isShown = false;
		setVisibility(View.GONE);
		clearAnimation();
		startAnimation(fadeout);
	}

}
