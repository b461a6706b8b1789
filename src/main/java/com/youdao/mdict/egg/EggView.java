/*
 * A promotional panel that slides in from the right edge of a FrameLayout, driven entirely by the
 * view's translationX. In the closed position it is shifted right by mEggWidth minus
 * mOpenEggButtonWidth, so only a toggle strip shows; in the open position it sits at minus
 * mExtraRightMargin. For example, width 300, toggle 40 and extra margin 10 give 260 closed and -10
 * open. Any open animation schedules an automatic slide back out after five seconds through a
 * shared Runnable on the Handler. Clicks either toggle, or update the per-ad display flags in
 * EggManager, detach the view and optionally open the ad link stored in the view's tag.
 */
package com.youdao.mdict.egg;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.youdao.dict.R;
import com.youdao.mdict.tools.UrlUtils;

public class EggView extends RelativeLayout implements View.OnClickListener {

    /**
     * Callbacks are optional; every call site first copies mActionListener into a local and skips
     * the call when it is null.
     */
    public interface ActionListener {
        public void onToggle(boolean open);

        public void onClose();

        public void onJump(EggInfo.Ad ad);

        public void onShow();
    }

    /**
     * The no-argument Handler binds to the looper of the constructing thread, so delayed retracts
     * run on that thread.
     */
    private Handler mHandler = new Handler();

    private View mToggleButton;
    private ImageView mEggImage;
    private View mCloseButton;

    /**
     * Tracks whether this view currently sits in a parent, so that addEggTo adds it at most once
     * until removeEggFrom clears the flag.
     */
    private boolean mIsAdded;
    private int mEggWidth;
    private boolean mIsOpened;
    /**
     * Set for the length of every slide animation; toggle clicks are ignored while it is true so
     * two animations cannot overlap.
     */
    private boolean mIsPlayingAnim;

    private ActionListener mActionListener;
    private int mOpenEggButtonWidth;
    private int mExtraRightMargin;

    public EggView(Context context) {
        super(context);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.egg_layout, this, true);
        // Stays invisible until showEgg or the start of moveIn makes it visible, so nothing
        // flashes at its untranslated position.
        setVisibility(INVISIBLE);

        mOpenEggButtonWidth = getContext().getResources().getDimensionPixelSize(
                R.dimen.egg_toggle_button_width);
        mToggleButton = findViewById(R.id.egg_toggle_button);
        mEggImage = (ImageView) findViewById(R.id.egg_image);
        mCloseButton = findViewById(R.id.egg_close_button);

        mCloseButton.setOnClickListener(this);
        mEggImage.setOnClickListener(this);
        mToggleButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ActionListener l = mActionListener;
        if (v == mToggleButton) {
            // The listener receives the state being switched to, which is the negation of the
            // current open state.
            if (!mIsPlayingAnim) {
                if (l != null) {
                    l.onToggle(!mIsOpened);
                }
                if (mIsOpened) {
                    // The pending automatic retract is cancelled before the view is detached, so
                    // moveOut is not run on a removed view.
                    cancelMoveOutAnim();
                    closeEgg();
                    removeEggFrom((FrameLayout) getParent());
                    openWebView();
                } else {
                    moveIn();
                }
            }
        } else if (v == mCloseButton) {
            closeEgg();
            removeEggFrom((FrameLayout) getParent());
            if (l != null) {
                l.onClose();
            }
        } else if (v == mEggImage) {
            closeEgg();
            removeEggFrom((FrameLayout) getParent());
            openWebView();
        }
    }

    /**
     * Clears at most one flag per call: the first-time flag when it is still set, otherwise the
     * reappearance flag. Both are keyed by the ad's start and end time. Does nothing when the tag
     * is not an EggInfo.Ad.
     */
    private void closeEgg() {
        final Object tag = getTag();
        if (tag != null && tag instanceof EggInfo.Ad) {
            EggInfo.Ad ad = (EggInfo.Ad) tag;
            if (EggManager.isFirstTime(ad.startTime, ad.endTime)) {
                EggManager.setFirstTime(ad.startTime, ad.endTime, false);
            } else if (EggManager.isReappearanceCount(ad.startTime, ad.endTime)) {
                EggManager.setReappearanceCount(ad.startTime, ad.endTime, false);
            }
        }
    }

    public void addEggTo(FrameLayout parent, int width, int height) {
        if (parent != null) {
            // The width is stored even when the view is already added, because every animation's
            // translation range is derived from it.
            mEggWidth = width;
            if (!mIsAdded) {
                parent.addView(this, width, height);
                mIsAdded = true;
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
                // Gravity is set on the parameters only on the first add, so the panel hugs the
                // parent's right edge.
                layoutParams.gravity = Gravity.RIGHT;
            }
        }
    }

    public void setEggTopMargin(int top) {
        // Ignored while the view is not in a parent, because there are no FrameLayout parameters
        // to change yet.
        if (mIsAdded) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
            layoutParams.topMargin = top;
        }
    }

    public void setEggExtraRightMargin(int right) {
        // Only read when an animation is built, so it must be set before showEgg, moveIn or
        // moveOut to take effect.
        mExtraRightMargin = right;
    }

    public void addEggTo(FrameLayout parent) {
        final int width = getContext().getResources().getDimensionPixelSize(R.dimen.egg_width);
        final int height = getContext().getResources().getDimensionPixelSize(R.dimen.egg_height);
        addEggTo(parent, width, height);
    }

    public void removeEggFrom(FrameLayout parent) {
        if (parent != null) {
            parent.removeView(this);
            // With a null parent nothing is removed and mIsAdded keeps its old value.
            mIsAdded = false;
        }
    }

    /**
     * A single instance is kept so that cancelMoveOutAnim can remove exactly the posted retract.
     */
    private Runnable mMoveOutRunnable = new Runnable() {
        @Override
        public void run() {
            moveOut();
        }
    };

    public void showEgg() {
        // The very first display slides in from fully off-screen (translationX equal to mEggWidth)
        // over one second and then opens; every later display jumps instantly to the closed
        // position.
        if (EggManager.isFirstTimeShowing()) {
            EggManager.setFirstTimeShowing(false);
            ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationX", mEggWidth,
                    0 - mExtraRightMargin);
            animator.setDuration(1000);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    setVisibility(VISIBLE);
                    mIsPlayingAnim = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mIsPlayingAnim = false;
                    mIsOpened = true;
                    moveOutDelayed(5000);
                }
            });
            animator.start();
        } else {
            ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationX", mEggWidth,
                    mEggWidth - mOpenEggButtonWidth);
            // A zero duration places the view at the closed offset immediately, without animation
            // callbacks.
            animator.setDuration(0);
            setVisibility(VISIBLE);
            mIsOpened = false;
            animator.start();
        }
        ActionListener l = mActionListener;
        if (l != null) {
            l.onShow();
        }
    }

    public void moveIn() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationX", mEggWidth
                - mOpenEggButtonWidth, 0 - mExtraRightMargin);
        animator.setDuration(1000);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                setVisibility(VISIBLE);
                mIsPlayingAnim = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsPlayingAnim = false;
                mIsOpened = true;
                moveOutDelayed(5000);
            }
        });
        animator.start();
    }

    public void moveOut() {
        // Only runs when the panel is open, so a retract that fires after the user closed it does
        // nothing.
        if (mIsOpened) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationX", 0
                    - mExtraRightMargin, mEggWidth - mOpenEggButtonWidth);
            animator.setDuration(1000);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mIsPlayingAnim = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mIsPlayingAnim = false;
                    mIsOpened = false;
                }
            });
            animator.start();
        }
    }

    public void moveOutDelayed(int delayMillis) {
        // Each call posts the same Runnable again; removeCallbacks in cancelMoveOutAnim removes
        // every pending post of it.
        mHandler.postDelayed(mMoveOutRunnable, delayMillis);
    }

    public ImageView imageView() {
        return mEggImage;
    }

    public void cancelMoveOutAnim() {
        mHandler.removeCallbacks(mMoveOutRunnable);
    }

    private void openWebView() {
        final Object tag = getTag();
        if (tag != null && tag instanceof EggInfo.Ad) {
            final EggInfo.Ad ad = (EggInfo.Ad) tag;
            // The link is opened and onJump is reported only for an ad tag with a non-empty link;
            // otherwise the click just closes the egg.
            if (!TextUtils.isEmpty(ad.link)) {
                UrlUtils.openUrl(getContext(), ad.link);
                ActionListener l = mActionListener;
                if (l != null) {
                    l.onJump(ad);
                }
            }
        }
    }

    public void setActionListener(ActionListener listener) {
        mActionListener = listener;
    }
}
