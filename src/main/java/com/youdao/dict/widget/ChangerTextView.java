/*
 * Cycles a text view through the hot comments of an InfolineElement, fading the old line out and
 * the next one in every three seconds. postAnimate attaches the fade-out listener and showAnimate
 * plays the fade-out. When the fade-out ends, the listener sets the next formatted comment, starts
 * the fade-in, advances index and has scheduleNext post nextRunnable again 3000 ms later. Posting
 * happens only while the view is attached, and reattaching resumes a chain that was started.
 * setForceStop keeps the chain ticking but skips the animation.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.youdao.dict.R;
import com.youdao.mdict.models.InfolineElement;

public class ChangerTextView extends EllipsizingTextView {
    private Animation outAnimation;
    private Animation inAnimation;
    private InfolineElement element;
    /**
     * Position of the next comment to show. It is reset to 0 when a different element is set, and
     * it wraps to 0 after the last item.
     */
    private int index;
    private Handler handler;
    private boolean isForceStop;
    private boolean isStarted;
    private boolean isAttached;
    private final Runnable nextRunnable = new Runnable() {
        @Override
        public void run() {
            showAnimate();
        }
    };

    public ChangerTextView(Context context) {
        super(context);
        init();
    }

    public ChangerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        outAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.abc_fade_out);
        inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.abc_fade_in);
        handler = new Handler();
    }

    /**
     * Starts the 3-second chain, which pauses while the view is detached from its window, so call
     * this once per view.
     */
    public void postAnimate() {
        isStarted = true;
        outAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (shouldAnimate()) {
                    // With three comments and index 2, item 2 is shown and index wraps to 0. An
                    // empty trimmed comment is skipped, but index still advances.
                    String nextText = element.hotComments.get(index).trim();
                    if (!TextUtils.isEmpty(nextText)) {
                        nextText = getResources().getString(R.string.hot_comments_format, nextText);
                        inAnimation.setAnimationListener(new InAnimationListener());
                        // Stays hidden until InAnimationListener makes it visible at the end of
                        // the fade-in.
                        setVisibility(INVISIBLE);
                        startAnimation(inAnimation);
                        setText(nextText);
                    }
                    if (index >= element.hotComments.size() - 1) {
                        index = 0;
                    } else {
                        index++;
                    }
                }
                // Runs whether or not a new line was shown, so the chain keeps going after the
                // element changes.
                scheduleNext();
            }
        });
        showAnimate();
    }

    public void setForceStop(boolean forceStop) {
        isForceStop = forceStop;
    }

    private void showAnimate() {
        if (!isForceStop && shouldAnimate()) {
            startAnimation(outAnimation);
        } else {
            scheduleNext();
        }
    }

    /**
     * Needs at least two comments, so a single comment is never rotated, and also needs index to
     * fall inside the list.
     */
    private boolean shouldAnimate() {
        return element != null && element.hotComments != null && element.hotComments.size() > 1
                && index < element.hotComments.size();
    }

    public void setInfolineElement(InfolineElement element) {
        // An equal element keeps its place in the rotation. A different one clears the text and
        // restarts from the first comment.
        if (this.element == null || !this.element.equals(element)) {
            setText("");
            this.element = element;
            index = 0;
        }
    }

    public InfolineElement getElement() {
        return element;
    }

    private void scheduleNext() {
        // Removing first leaves a single pending nextRunnable, whichever path reaches
        // scheduleNext.
        handler.removeCallbacks(nextRunnable);
        if (isAttached) {
            handler.postDelayed(nextRunnable, 3000);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttached = true;
        // Resumes only a chain that postAnimate has started.
        if (isStarted) {
            scheduleNext();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        isAttached = false;
        handler.removeCallbacks(nextRunnable);
        super.onDetachedFromWindow();
    }

    private class InAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            setVisibility(VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
}
