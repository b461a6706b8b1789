/*
 * A splash-screen skip control made of a circular progress ring that fills over a countdown, an
 * optional tips label and a clickable text. startCountDown and setProgress reuse one
 * ValueAnimator, and each replaces its update listener, so only one listener drives the ring at a
 * time. The setters return the view for chaining, e.g. show().withTips(true).startCountDown(3).
 */
package com.youdao.dict.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import com.youdao.dict.R;

public class SplashSkipView extends RelativeLayout {

    private static final String TAG = "SplashSkinView";
    private CircleProgressView mSkinView;
    private TextView mSkinTips;
    private TextView mSkinText;
    private int mTotalSecond;
    /**
     * Runs from 0 to 100, the percent scale the ring is set with.
     */
    private ValueAnimator mAnimator = ValueAnimator.ofFloat(0, 100);

    public SplashSkipView(Context context) {
        super(context);
        init(context);
    }

    public SplashSkipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SplashSkipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The layout is inflated into this view itself, and the three children are looked up in
        // it.
        View parent = LayoutInflater.from(context).inflate(R.layout.splash_skin_view, this, true);
        mSkinView = (CircleProgressView) parent.findViewById(R.id.skin);
        mSkinTips = (TextView) parent.findViewById(R.id.skin_tips);
        mSkinText = (TextView) parent.findViewById(R.id.skin_text);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public SplashSkipView show() {
        setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(300);
        startAnimation(alphaAnimation);

        return this;
    }

    public SplashSkipView withTips(boolean showTips) {
        if (showTips) {
            mSkinTips.setVisibility(View.VISIBLE);
        } else {
            mSkinTips.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * Only the text label receives the click, not the whole view.
     */
    public void setOnSkinClinkListener(OnClickListener listener) {
        mSkinText.setOnClickListener(listener);
    }

    /**
     * Example: 3 seconds gives a 3000 ms run. The total is stored so that setProgress can scale a
     * later run.
     */
    public SplashSkipView startCountDown(int totalSeconds) {
        mTotalSecond = totalSeconds;
        mAnimator.setDuration(totalSeconds * 1000);
        mAnimator.removeAllUpdateListeners();
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (Float) animation.getAnimatedValue();
                mSkinView.setValue(progress);
            }
        });
        mAnimator.start();

        return this;
    }

    public int getTotalSecond() {
        return mTotalSecond;
    }

    public void resetProgress() {
        mSkinView.setValue(0);
    }

    /**
     * The animator still runs from 0 to 100, but its value is mapped onto the range progress..100.
     * Example: total 4 s and progress 25 give a 1000 ms duration, and an animated value of 50 sets
     * the ring to 25 + 50 * 75 / 100 = 62.5.
     */
    public void setProgress(final float progress) {
        mAnimator.setDuration((long) (mTotalSecond * 1000 * (progress / 100f)));
        mAnimator.removeAllUpdateListeners();
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animateProgress = (float) animation.getAnimatedValue();
                mSkinView.setValue(progress + animateProgress * (100f - progress) / 100f);
            }
        });
        mAnimator.start();
    }


    /**
     * Cancelling leaves the ring at its last value; resetProgress sets it back to 0.
     */
    public void stopCountDown() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }


}
