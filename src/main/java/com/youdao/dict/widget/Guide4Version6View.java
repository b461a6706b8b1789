/*
 * Drives the fourth guide page and chains it into the fifth, sixth and seventh steps.
 * p4translation is the entry point: after 300 ms it lifts the centre block. On API 12 and above it
 * then flips the middle image and swaps its drawable. After that it slides in the bottom image,
 * waits, and slides the page content left. When that slide ends the embedded page-5 view is
 * started; its exit callback starts the embedded page-6 view, whose exit callback is passed on to
 * the listener set through setOnStartPage7AnimListener. Each step is started from the end callback
 * of the one before, so the order is fixed by this listener chain.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.youdao.dict.R;
import com.youdao.dict.common.utils.Util;
import com.youdao.wordbook.widget.FlipAnimation;

/*
 * 功能说明：引导页第四页控件
 */
public class Guide4Version6View extends RelativeLayout implements Guide6Version6View.onExitPage6AnimListener,
		Guide5Version6View.onExitPage5AnimListener {

	/**
	 * Image that is flipped; its height also sets how far the centre block is lifted.
	 */
	private ImageView mImageViewElegant;// 中间翻页动画的图片
	private View mPage4; // 第四页view

	/**
	 * Centre block that is lifted in p4translation and slid left in playPage4ExitAnim.
	 */
	LinearLayout parent_center;
	ImageView mIvRedFrame; // 红色边框
	/**
	 * Made visible when the lift of the centre block starts.
	 */
	private ImageView mImageView4 = null;
	/**
	 * Only its right edge is read, to size the left slide of the page content.
	 */
	private ImageView mImageNewwords;// 新单词，用于计算左移距离
	private ImageView mNotStopView;

	/**
	 * Receives the final callback once page 6 has exited; if it is never set, the chain stops
	 * after page 6.
	 */
	private onStartPage7AnimListener mShowPage7Listener;

	private Guide5Version6View mPage5;// 语音拼读view

	private Guide6Version6View mP6View;// 练习发音Page6view

	public Guide4Version6View(Context context) {
		super(context);
	}

	public Guide4Version6View(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Guide4Version6View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		LayoutInflater localLayoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mPage4 = localLayoutInflater.inflate(R.layout.guide_page4, this, true);
		mIvRedFrame = (ImageView) mPage4.findViewById(R.id.iv_red_frame);
		parent_center = (LinearLayout) mPage4.findViewById(R.id.parent_center);
		mImageNewwords = (ImageView) mPage4.findViewById(R.id.newwords);// 新单词
		mImageViewElegant = (ImageView) mPage4.findViewById(R.id.imageview_en_ant);
		mImageView4 = (ImageView) mPage4.findViewById(R.id.imageview_en_ant2);
		mNotStopView = (ImageView) mPage4.findViewById(R.id.nostop_imageView);
		// Page 5 and page 6 are children of the inflated page-4 layout; registering this view as
		// their exit listener is what links page 5 to page 6 and page 6 to page 7.
		mPage5 = (Guide5Version6View) mPage4.findViewById(R.id.guide_page5);
		mPage5.setOnExitPage5AnimListener(this);
		mP6View = (Guide6Version6View) mPage4.findViewById(R.id.p6_view);
		mP6View.setOnExitPage6AnimListener(this);
	}

	/**
	 * 显示底部图片进入动画，结束后播放第四页退出动画
	 */
	private void p4NoStopViewEnter() {
		// Waits 600 ms, then shows the bottom image with the shared enter animation kept at its
		// end state. 800 ms after that animation ends it starts the page exit slide.
		mNotStopView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mNotStopView.setVisibility(View.VISIBLE);
				Animation enter = AnimationUtils.loadAnimation(getContext(), R.anim.guidep4_imageview_enter_in);
				enter.setFillAfter(true);
				enter.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						postDelayed(new Runnable() {

							@Override
							public void run() {
								playPage4ExitAnim();
							}
						}, 800);
					}
				});
				mNotStopView.clearAnimation();
				mNotStopView.startAnimation(enter);

			}
		}, 600);

	}

	private void playPage4ExitAnim() {
		// Slide distance is the new-words image's right edge plus 100 px, e.g. a right edge of 480
		// gives a 580 px slide to the left; all three views use the same distance so they move as
		// one.
		int dis = mImageNewwords.getRight() + 100;
		Animator animator1 = ObjectAnimator.ofFloat(mIvRedFrame, "translationX", 0, -dis);
		Animator animator2 = ObjectAnimator.ofFloat(parent_center, "translationX", 0, -dis);
		Animator animator3 = ObjectAnimator.ofFloat(mNotStopView, "translationX", 0, -dis);
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.setDuration(600);
		animatorSet.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				// Once the moved views are off to the left they are set to GONE, and page 5 is
				// started in their place.
				mIvRedFrame.setVisibility(View.GONE);
				parent_center.setVisibility(View.GONE);
				mNotStopView.setVisibility(View.GONE);
				slideToNext();
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
		animatorSet.playTogether(animator1, animator2, animator3);
		animatorSet.start();
	}

	/**
	 * 第四页中间整体上移
	 */
	public void p4translation() {
		postDelayed(new Runnable() {

			@Override
			public void run() {
				WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
				DisplayMetrics outMetrics = new DisplayMetrics();
				windowManager.getDefaultDisplay().getMetrics(outMetrics);
				int height = outMetrics.heightPixels;
				// Lift distance is the elegant image's height less 20 converted by Util.dip2px,
				// e.g. a 120 px image with a 40 px offset moves the block up 80 px over 300 ms.
				float dis = mImageViewElegant.getHeight() - Util.dip2px(getContext(), 20);
				Animator animator = ObjectAnimator.ofFloat(parent_center, "translationY", 0, -dis);
				animator.setDuration(300);
				animator.addListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator arg0) {
						// The second image appears as soon as the lift begins rather than when it
						// ends.
						mImageView4.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animator arg0) {
					}

					@Override
					public void onAnimationEnd(Animator arg0) {
						// Below API level 12 the flip is skipped and the page goes straight to its
						// closing steps, so both branches reach p4NoStopViewEnter.
						if (isCanPlayAnim())
							playFlipAnim(mImageViewElegant);
						else
							p4NoStopViewEnter();// 第四页结束动画
					}

					@Override
					public void onAnimationCancel(Animator arg0) {
					}
				});
				animator.start();
			}
		}, 300);

	}

	/**
	 * 播放翻页动画
	 */
	private void playFlipAnim(final ImageView view) {
		// The first half of the flip runs from 0 to 90; the drawable is replaced only when it
		// ends, so the new image is set between the two halves.
		FlipAnimation flipAinm = new FlipAnimation(0, 90);
		flipAinm.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setImageResource(R.drawable.guide_ch_elegant);
				playFlip2Anim(view);
			}
		});
		flipAinm.setInterpolator(new AccelerateInterpolator());
		flipAinm.setDuration(400);
		view.clearAnimation();
		view.startAnimation(flipAinm);

	}

	/**
	 * 翻页2
	 */
	private void playFlip2Anim(final ImageView view) {
		// The second half runs from 270 to 360 and keeps its end state; when it ends, the
		// bottom-image step starts.
		FlipAnimation flipAinm = new FlipAnimation(270, 360);
		flipAinm.setFillAfter(true);
		flipAinm.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				p4NoStopViewEnter();// 第四页结束动画
			}
		});
		flipAinm.setInterpolator(new AccelerateInterpolator());
		flipAinm.setDuration(400);
		view.clearAnimation();
		view.startAnimation(flipAinm);
	}

	private boolean isCanPlayAnim() {
		return (android.os.Build.VERSION.SDK_INT >= 12);
	}

	/**
	 * 开启滑动页动画
	 */
	private void slideToNext() {
		// Page 5 plays its own sequence and reports back through onExitPage5Listener.
		mPage5.playGuide5Enter();
	}

	private void playGuide6() {
		mP6View.playGuide6Enter();
	}

	@Override
	public void onExitPage6Listener() {
		// A null listener means nothing follows page 6.
		if (mShowPage7Listener != null)
			mShowPage7Listener.onStartPage7Listener();
	}

	@Override
	public void onExitPage5Listener() {
		playGuide6();
	}

	public interface onStartPage7AnimListener {
		public void onStartPage7Listener();
	}

	public void setOnStartPage7AnimListener(onStartPage7AnimListener listener) {
		this.mShowPage7Listener = listener;
	}
}
