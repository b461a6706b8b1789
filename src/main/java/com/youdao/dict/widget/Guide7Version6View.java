/*
 * Shows the two choice buttons of the seventh guide page and forwards taps to a listener.
 * playGuide7 starts an XML-loaded animator for each button with a 1000 ms start delay. Each button
 * is made visible shortly after its animator starts and is marked clickable when the animator
 * ends. Taps call onGoToWordBook or onGuideFinish and record a statistics event.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorInflater;
import com.youdao.dict.R;
import com.youdao.dict.statistics.Stats;
import com.youdao.mdict.activities.base.Injector;
import com.youdao.mdict.annotation.ViewId;

/**
 * 
 * 功能说明：第七页选项页面
 */
public class Guide7Version6View extends RelativeLayout implements View.OnClickListener {

	@ViewId(R.id.guide7_button_test_vocabulary)
	private ImageButton mGuide7test;
	@ViewId(R.id.guide7_button_goto_6)
	private ImageButton mGuide7gotoDict6;

	private OnGuide7Listener listener;

	public Guide7Version6View(Context context) {
		super(context);
	}

	public Guide7Version6View(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Guide7Version6View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		LayoutInflater localLayoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		localLayoutInflater.inflate(R.layout.view_guide7_version_6, this, true);
		// The buttons are used straight after this call, so it has to fill the @ViewId fields
		// before the click listeners are attached.
		Injector.inject(this, this);
		mGuide7test.setOnClickListener(this);
		mGuide7gotoDict6.setOnClickListener(this);
	}

	public void playGuide7() {

		commonAnimatorAction(mGuide7test, R.anim.guide7_test_vocabulary_anim);
		commonAnimatorAction(mGuide7gotoDict6, R.anim.guide7_goto_dict_anim);
	}

	private void commonAnimatorAction(final View view, int animatorSet) {
		final Animator anim = AnimatorInflater.loadAnimator(getContext(), animatorSet);
		// The same delay also sets when the button becomes visible below.
		anim.setStartDelay(1000);
		anim.setTarget(view);
		anim.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {
				// Visibility is posted for the start delay plus 50 ms, i.e. 1050 ms after
				// onAnimationStart fires.
				view.postDelayed(new Runnable() {

					@Override
					public void run() {
						view.setVisibility(View.VISIBLE);
					}
				}, anim.getStartDelay() + 50);
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				// Each button's animator ends separately, so onFinishShown is called once per
				// button, which is twice per playGuide7.
				view.setClickable(true);
				if (listener != null)
					listener.onFinishShown();
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
		anim.start();
	}

	@Override
	public void onClick(View arg0) {

		// Without a listener a tap does nothing, and no statistics event is recorded.
		if (listener == null) {
			return;
		}

		switch (arg0.getId()) {
		case R.id.guide7_button_test_vocabulary:
			listener.onGoToWordBook();
			Stats.doEventStatistics("dict", "intro_open", "vocabulary_test");
			break;
		case R.id.guide7_button_goto_6:
			listener.onGuideFinish();
			Stats.doEventStatistics("dict", "intro_open", "dict");
			break;
		default:
			break;

		}
	}

	public static interface OnGuide7Listener {
		public void onGoToWordBook();

		public void onGuideFinish();

		public void onFinishShown();
	}

	public void setGuide7Listener(OnGuide7Listener listener) {
		this.listener = listener;
	}
}
