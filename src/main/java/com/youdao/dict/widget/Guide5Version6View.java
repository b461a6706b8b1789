/*
 * Plays the fifth guide page. The page enters, seven letter images appear one at a time, a
 * spelling image enters partway through, and the page then fades out and reports its exit.
 * playGuide5Enter is the only public start point. Everything after it is driven by animation end
 * callbacks and by delayed messages to mHandler, which sendMessage spaces out using the shared
 * delay counter. The exit listener is told only after the fade has finished and the page is set to
 * GONE.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.youdao.dict.R;

/**
 * 
 * 功能说明： 发音功能页面
 */
public class Guide5Version6View extends RelativeLayout {

	private View mPage5;
	private ImageView mElegant01;
	private ImageView mElegant02;
	private ImageView mElegant03;
	private ImageView mElegant04;
	private ImageView mElegant05;
	private ImageView mElegant06;
	private ImageView mElegant07;

	private ImageView mSpellView;

	private onExitPage5AnimListener mExitPage5Listener;

	private View mP5CenterView;

	public Guide5Version6View(Context context) {
		super(context);
	}

	public Guide5Version6View(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Guide5Version6View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		LayoutInflater localLayoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated into this view, and mPage5 is the root that is shown, animated
		// and hidden as a whole.
		mPage5 = localLayoutInflater.inflate(R.layout.guide_page5, this, true);
		mElegant01 = (ImageView) mPage5.findViewById(R.id.elegant_01);
		mElegant02 = (ImageView) mPage5.findViewById(R.id.elegant_02);
		mElegant03 = (ImageView) mPage5.findViewById(R.id.elegant_03);
		mElegant04 = (ImageView) mPage5.findViewById(R.id.elegant_04);
		mElegant05 = (ImageView) mPage5.findViewById(R.id.elegant_05);
		mElegant06 = (ImageView) mPage5.findViewById(R.id.elegant_06);
		mElegant07 = (ImageView) mPage5.findViewById(R.id.elegant_07);

		mSpellView = (ImageView) mPage5.findViewById(R.id.guide_spell);
		mP5CenterView = mPage5.findViewById(R.id.spell_center);

	}

	public void playGuide5Enter() {
		// After a 600 ms wait the page enters with fill-after, so it holds the enter animation's
		// end state; the letters start only once that animation has ended.
		mPage5.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPage5.setVisibility(View.VISIBLE);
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
						showSpellWord();

					}
				});
				mPage5.clearAnimation();
				mPage5.startAnimation(enter);

			}
		}, 600);

	}

	/**
	 * 逐个显示字母的累计延迟
	 */
	private int delay = 0;

	/**
	 * Each call queues a message carrying the view and then adds 300 ms, so calls are spaced 300
	 * ms apart; on a first run the seven letters get 0, 300, up to 1800 ms, and delay ends at
	 * 2100.
	 */
	private void sendMessage(ImageView view, int what) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.obj = view;
		mHandler.sendMessageDelayed(msg, delay);
		delay += 300;
	}

	/**
	 * 依次显示拼读字母
	 */
	private void showSpellWord() {
		sendMessage(mElegant01, 1);
		sendMessage(mElegant02, 2);
		sendMessage(mElegant03, 3);
		sendMessage(mElegant04, 4);
		sendMessage(mElegant05, 5);
		sendMessage(mElegant06, 6);
		sendMessage(mElegant07, 7);
	}

	/**
	 * 播放拼读图片进入动画
	 */
	private void playEnerSpellImage() {
		// Starts 600 ms after being called, then waits 800 ms after its enter animation before
		// fading the page out.
		mSpellView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mSpellView.setVisibility(View.VISIBLE);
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
								playExitP5();
							}
						}, 800);
					}
				});
				mSpellView.clearAnimation();
				mSpellView.startAnimation(enter);

			}
		}, 600);
	}

	public void setOnExitPage5AnimListener(onExitPage5AnimListener listener) {
		this.mExitPage5Listener = listener;
	}

	public interface onExitPage5AnimListener {
		public void onExitPage5Listener();
	}

	/**
	 * Built with the no-argument constructor, so it handles messages on the looper of the thread
	 * that creates the view.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			((ImageView) msg.obj).setVisibility(View.VISIBLE);
			// Every message shows its letter. The fourth, queued 900 ms after the first on a first
			// run, also starts the spelling image, so that image overlaps the remaining letters.
			switch (msg.what) {
			case 4:
				playEnerSpellImage();
				break;
			}
		}
	};

	private void playExitP5() {
		// Fades from full to no opacity over 600 ms without fill-after, so the page is hidden by
		// GONE in the end callback rather than held transparent.
		AlphaAnimation animation = new AlphaAnimation(1, 0);
		animation.setDuration(600);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mPage5.clearAnimation();
				mPage5.setVisibility(View.GONE);
				// The listener set by the page-4 view starts page 6; if none is set the sequence
				// ends here.
				if (mExitPage5Listener != null)
					mExitPage5Listener.onExitPage5Listener();
			}
		});
		mPage5.clearAnimation();
		mPage5.startAnimation(animation);
	}

}
