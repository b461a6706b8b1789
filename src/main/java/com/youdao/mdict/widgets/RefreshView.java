/*
 * Shows a message overlay that fades in and out. The isShown flag makes show and dismiss do
 * nothing when the view is already in the requested state. Repeated calls therefore neither
 * replace the text nor restart an animation.
 */
package com.youdao.mdict.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.dict.R;

public class RefreshView extends RelativeLayout {
	/**
	 * Text used by the no-argument show().
	 */
	private static final String DEFAULT_MSG = "请稍候...";
	
	private Animation fadein;
	private Animation fadeout;
	
	private boolean isShown;
	private TextView message;
	
	public RefreshView(Context context) {
		super(context);
		loadView(context);
	}
	
	public RefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadView(context);
	}
	
	private void loadView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_refresh, this, true);
		message = (TextView) findViewById(R.id.text_view_message);
		// Both animations are loaded once here and reused by every show and dismiss.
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
		// While the overlay is shown, a new message is ignored; call dismiss first to change the
		// text.
		if (!isShown) {
			message.setText(msg);
			isShown = true;
			this.setVisibility(VISIBLE);
			clearAnimation(); // 不加这句下面的动画不生效
			startAnimation(fadein);
		}
	}
	
	public void dismiss() {
		if (isShown) {
			isShown = false;
			this.setVisibility(GONE);
			clearAnimation();
			startAnimation(fadeout);
		}
	}
	
}
