/*
 * Plays the sixth guide page as a fixed three-step sequence and then reports its exit.
 * playGuide6Enter fades the page in over 800 ms. The end of that fade brings in the speaker image,
 * and the end of that image's animation brings in the practice image. 800 ms later the exit
 * listener is called. This class never hides the page, so it stays on screen while the next step
 * runs.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.youdao.dict.R;

public class Guide6Version6View extends RelativeLayout {

	private ImageView mVoiceView;// 大喇叭
	private ImageView mPracticePronView;

	private View mPage6; // 第6页view

	/**
	 * Context from whichever constructor ran; it is used to load the enter animations.
	 */
	private Context mContex = null;
	private onExitPage6AnimListener mExitPage6Listener;

	public Guide6Version6View(Context context) {
		super(context);
		mContex = context;
	}

	public Guide6Version6View(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContex = context;
	}

	public Guide6Version6View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContex = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		LayoutInflater localLayoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mPage6 = localLayoutInflater.inflate(R.layout.guide_page6, this, true);
		mVoiceView = (ImageView) mPage6.findViewById(R.id.guide_voice_imageView);
		mPracticePronView = (ImageView) mPage6.findViewById(R.id.practice_pron_imageview);
	}

	public void playGuide6Enter() {
		// The page is made visible before the fade so the 0-to-1 alpha animation has something to
		// draw.
		mPage6.setVisibility(View.VISIBLE);
		AlphaAnimation animation = new AlphaAnimation(0, 1);
		animation.setDuration(800);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				playVoiceScaleAnim();
			}
		});
		mPage6.clearAnimation();
		mPage6.startAnimation(animation);

	}

	private void playVoiceScaleAnim() {
		mVoiceView.setVisibility(View.VISIBLE);
		Animation mVoiceScaleAnim = AnimationUtils.loadAnimation(mContex, R.anim.guidep4_imageview_enter_in);
		// Fill-after keeps the speaker image at its enter end state once the animation is done.
		mVoiceScaleAnim.setFillAfter(true);
		mVoiceScaleAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				playPronunceImageViewEnterAnim();
			}
		});
		mVoiceView.clearAnimation();
		mVoiceView.startAnimation(mVoiceScaleAnim);
	}

	/**
	 * This is the last visible step; the 800 ms pause after it keeps the finished page in view
	 * before the exit callback.
	 */
	private void playPronunceImageViewEnterAnim() {
		mPracticePronView.setVisibility(View.VISIBLE);
		final Animation enter = AnimationUtils.loadAnimation(mContex, R.anim.guidep4_imageview_enter_in);
		enter.setFillAfter(true);
		enter.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				postDelayed(new Runnable() {

					@Override
					public void run() {
						playExitP6();
					}
				}, 800);
			}
		});
		mPracticePronView.clearAnimation();
		mPracticePronView.startAnimation(enter);
	}

	private void playExitP6() {
		// With no listener set, the sequence ends after page 6.
		if (mExitPage6Listener != null)
			mExitPage6Listener.onExitPage6Listener();
	}

	public void setOnExitPage6AnimListener(onExitPage6AnimListener listener) {
		this.mExitPage6Listener = listener;
	}

	public interface onExitPage6AnimListener {
		public void onExitPage6Listener();
	}

}
