/*
 * Onboarding guide made of a cover with an animated arrow, then pages 1, 4 and 7, each revealed by
 * a chain of slide animations. The cover is dismissed by tapping the arrow or swiping up. Its exit
 * animation brings up page 1, whose own sequence starts once it has fully slid in. Page 1's view
 * calls onStartPage4Listener, which after 500 ms slides the guide page out and page 4 in. Page 4's
 * view calls onStartPage7Listener, which swaps page 4 for page 7. Page 7's outcomes, and the skip
 * button, are forwarded to the hosting activity's OnGuideFragmentListener.
 */
package com.youdao.dict.fragment;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.youdao.dict.R;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.Guide2Version6View;
import com.youdao.dict.widget.Guide4Version6View;
import com.youdao.dict.widget.Guide7Version6View;

public class GuideVersion6Fragment extends Fragment implements
		View.OnClickListener, View.OnTouchListener, Guide2Version6View.onStartPage4AnimListener,
		Guide4Version6View.onStartPage7AnimListener, Guide7Version6View.OnGuide7Listener{
	private View mCoverView;

	private ImageView mArrowImageView;
	private ImageButton mSkipButton;

	/**
	 * Background frame animation of the arrow. It is assigned in initUI and started in
	 * onActivityCreated, so it relies on onViewCreated running first.
	 */
	private AnimationDrawable mAniDrawable = null;

	private View mGuidepage;
	private Guide2Version6View guide_page1;
	private Guide4Version6View mPage4;
	private Guide7Version6View mPage7;

	/**
	 * The host activity, set in onAttach and cleared in onDetach; every use checks it for null.
	 */
	private OnGuideFragmentListener mListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_cover_guide, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initUI(view);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mAniDrawable.start();
	}

	private View initUI(View view) {
		mGuidepage = view.findViewById(R.id.guide_page);
		mCoverView = view.findViewById(R.id.guide_cover);
		mCoverView.setOnTouchListener(this);

		mSkipButton = (ImageButton) view.findViewById(R.id.skipButton);
		mSkipButton.setOnClickListener(this);

		mArrowImageView = (ImageView) view.findViewById(R.id.imageView_arrow);
		mArrowImageView.setOnClickListener(this);

		// The cast requires the arrow's background in the layout to be an AnimationDrawable;
		// otherwise it throws ClassCastException.
		mAniDrawable = (AnimationDrawable) mArrowImageView.getBackground();
		
		guide_page1 = (Guide2Version6View) view.findViewById(R.id.guide_page1);
		guide_page1.setOnStartPage4AnimListener(this);
		
		mPage4 = (Guide4Version6View) view.findViewById(R.id.guide_page4);
		mPage4.setOnStartPage7AnimListener(this);
		
		mPage7 = (Guide7Version6View) view.findViewById(R.id.guide_page7);
		mPage7.setGuide7Listener(this);
		return view;
	}

	private void playExitAnim() {
		if (getActivity() != null) {
			Animation guidepage_anim = AnimationUtils.loadAnimation(
					getActivity(), R.anim.anim_slide_out_from_top);
			guidepage_anim.setInterpolator(new DecelerateInterpolator());
			guidepage_anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
					// Page 1 starts rising as the cover starts leaving, and the arrow stays
					// disabled until the end so a tap cannot restart the exit halfway.
					mArrowImageView.setEnabled(false);
					showPage1();
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					mArrowImageView.setEnabled(true);
					// Once the cover is hidden, onTouch returns false for every later touch.
					mCoverView.setVisibility(View.GONE);
				}
			});
			mCoverView.clearAnimation();
			mCoverView.startAnimation(guidepage_anim);
			Stats.doEventStatistics("dict", "intro_pull_start", null);

		}
	}

	private void showPage1() {
		guide_page1.setVisibility(View.VISIBLE);
		if (getActivity() != null) {
			Animation guidepage_anim = AnimationUtils.loadAnimation(
					getActivity(), R.anim.slide_up);
			guidepage_anim.setInterpolator(new DecelerateInterpolator());
			// setAnimation plus start schedules the slide for the page's next draw, which is why
			// the page is made visible first.
			guide_page1.setAnimation(guidepage_anim);
			guidepage_anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					// Page 1's own sequence begins only after its slide-in has finished.
					guide_page1.playGuide2();
				}
			});
			guidepage_anim.start();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.imageView_arrow:
			playExitAnim();
			break;
		case R.id.skipButton:
			// Skipping needs both a host listener and an attached activity; otherwise the tap does
			// nothing.
			if (mListener != null && getActivity() != null) {
				Fragment fragment = this;
				FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
				// The fragment removes itself before telling the host, which receives isWordBook
				// false and isSkip true.
				fragmentTransaction.remove(fragment).commit();
				mListener.onFinishGuide(false, true);
			}
			break;
		}
	}

	/**
	 * Holds the up-minus-down difference from onTouch; a negative value means the finger moved up.
	 */
	int detaY = 0;
	/**
	 * Y position recorded at ACTION_DOWN.
	 */
	int y = 0;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (mCoverView.getVisibility() == View.VISIBLE) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				y = (int) event.getY();
				// The down event must be consumed, or this listener never receives the matching
				// ACTION_UP.
				return true;
			}
			case MotionEvent.ACTION_UP: {
				// An upward swipe of more than 40px dismisses the cover
				detaY = (int) event.getY() - y;
				// For example, down at 300 and up at 250 gives -50, which is past the limit and
				// exits. Up at 270 gives -30, which is ignored.
				if (detaY < 0 && Math.abs(detaY) > 40) {
					playExitAnim();
					return true;
				}
				return false;
			}
			default:
				break;
			}
			return false;
		} else {
			return false;
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement OnGuideFragmentListener, or attaching fails with a
			// ClassCastException.
			mListener = (OnGuideFragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	/**
	 * This interface must be implemented by activities that contain this
	 * fragment to allow an interaction in this fragment to be communicated to
	 * the activity.
	 */
	public interface OnGuideFragmentListener {
		/**
		 * The callers pass (false, true) for skip, (true, false) for going to the word book, and
		 * (false, false) for a normal finish.
		 */
		void onFinishGuide(boolean isWordBook, boolean isSkip);
		void onLastPageShown();
	}

	@Override
	public void onStartPage4Listener() {
		// Waits 500 ms before sliding the guide page out; the runnable runs on the UI thread
		// through the view's handler.
		mGuidepage.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				playExitP2Animation();
			}
		}, 500);
	}

	private void playExitP2Animation() {
		if (getActivity() != null) {
			Animation guidepage_anim = AnimationUtils.loadAnimation(
					getActivity(), R.anim.anim_slide_out_from_top);
			guidepage_anim.setInterpolator(new DecelerateInterpolator());
			guidepage_anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					// Page 1 is hidden, and page 4 shown, only after the guide page has finished
					// sliding out.
					guide_page1.setVisibility(View.GONE);
					showPage4();
				}
			});
			mGuidepage.clearAnimation();
			mGuidepage.startAnimation(guidepage_anim);
		}
	}

	private void showPage4() {
		mPage4.setVisibility(View.VISIBLE);
		if (getActivity() != null) {
			Animation guidepage_anim = AnimationUtils.loadAnimation(
					getActivity(), R.anim.slide_up);
			guidepage_anim.setInterpolator(new DecelerateInterpolator());
			guidepage_anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					// Page 4's own motion starts only once it has fully slid in.
					mPage4.p4translation();
				}
			});
			mPage4.clearAnimation();
			mPage4.startAnimation(guidepage_anim);
		}
	}

	@Override
	public void onStartPage7Listener() {
		if (getActivity() != null) {
			Animation guidepage_anim = AnimationUtils.loadAnimation(
					getActivity(), R.anim.anim_slide_out_from_top);
			guidepage_anim.setInterpolator(new DecelerateInterpolator());
			guidepage_anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
					// Page 7 starts rising as page 4 starts leaving, so the two transitions
					// overlap.
					showPage7();
					
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					// The animation is cleared before hiding, so page 4 does not stay drawn in its
					// final animated position.
					mPage4.clearAnimation();
					mPage4.setVisibility(View.GONE);
				}
			});
			mPage4.clearAnimation();
			mPage4.startAnimation(guidepage_anim);
		}
	}

	private void showPage7() {
		mPage7.setVisibility(View.VISIBLE);
		if (getActivity() != null) {
			Animation guidepage_anim = AnimationUtils.loadAnimation(
					getActivity(), R.anim.slide_up);
			guidepage_anim.setInterpolator(new DecelerateInterpolator());
			mPage7.setAnimation(guidepage_anim);
			guidepage_anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					mPage7.playGuide7();
					// The skip button is hidden once page 7 has finished sliding in, so page 7's
					// listener callbacks end the guide from then on.
					mSkipButton.setVisibility(View.INVISIBLE);
				}
			});
			guidepage_anim.start();
		}
	}

	@Override
	public void onGoToWordBook() {
		if(mListener != null){
			mListener.onFinishGuide(true, false);
		}
	}

	@Override
	public void onGuideFinish() {
		if(mListener != null){
			mListener.onFinishGuide(false, false);
		}
	}

	@Override
	public void onFinishShown() {
		if(mListener != null){
			mListener.onLastPageShown();
		}
	}
}
