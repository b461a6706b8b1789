/*
 * Press-and-hold button that reports a small touch state machine to a StateListener: press,
 * release, sliding the finger above the button past a threshold, sliding back, and releasing while
 * slid up. It swaps its text and text size for each state, vibrates on press and ignores touches
 * while disabled. Every touch goes through dispatchTouchEvent to the inner TouchListener, which
 * first checks the network and, when offline, only shows a toast on press. reset() lets the owner
 * end a gesture early, so the remaining move and up events of that gesture are ignored.
 */
package com.youdao.ydvoicetranslator.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.youdao.ydvoicetranslator.R;
import com.youdao.ydvoicetranslator.utils.Toaster;
import com.youdao.ydvoicetranslator.utils.Utils;

/**
 * A text button with three states: normal, pressed and slid up
 */
public class StateTextButton extends Button {

    private static final String TAG = StateTextButton.class.getSimpleName();

    private String mNormalStr;
    private String mPressedStr;
    private String mSlideUpStr;

    private StateListener mStateListener;
    private View.OnTouchListener touchListener;
    private Vibrator mVibrator;

    /**
     * Set by reset() and cleared on the next ACTION_DOWN; while it is true, move and up events of
     * the current gesture change neither the text nor the listener.
     */
    private boolean isReset;
    /**
     * Mirrors the enabled state; while it is false, dispatchTouchEvent swallows events without
     * handling them.
     */
    private boolean isActive = true;

    public StateTextButton(Context context) {
        super(context);
        init(context, null);
    }

    public StateTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public StateTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typed = context.obtainStyledAttributes(attrs, R.styleable.StateText);
            try {
                mNormalStr = typed.getString(R.styleable.StateText_textNormal);
                mPressedStr = typed.getString(R.styleable.StateText_textPressed);
                mSlideUpStr = typed.getString(R.styleable.StateText_textSlideUp);
                // Shows the normal text right after the attribute strings are read; a button built
                // in code without attributes keeps all three strings null until the setters run.
                setButton(true);
            } finally {
                typed.recycle();
            }
        }

        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        touchListener = new TouchListener();
        setOnTouchListener(touchListener);
    }

    /**
     * The setters only store the string; it appears on the next state change or reset().
     */
    public void setNormalStr(String normalStr) {
        mNormalStr = normalStr;
    }

    public void setPressedStr(String pressedStr) {
        mPressedStr = pressedStr;
    }

    public void setSlideUpStr(String slideUpStr) {
        mSlideUpStr = slideUpStr;
    }

    public void setStateListener(StateListener listener) {
        mStateListener = listener;
    }
    /**
     * Also re-enables the button, because setEnabled(true) sets isActive back to true.
     */
    public void reset() {
        isReset = true;
        setEnabled(true);
        setButton(true);
    }

    private void setButton(boolean isNormal) {
        // Drives the view's pressed drawable state: pressed in the held state, released in the
        // normal one.
        setPressed(!isNormal);
        if (isNormal) {
            setText(mNormalStr);
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_16sp));
        } else {
            setText(mPressedStr);
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_14sp));
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        isActive = enabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Stops parent views from intercepting this gesture, so a long upward slide stays with the
        // button.
        this.getParent().requestDisallowInterceptTouchEvent(true);
        if (isActive) {
            touchListener.onTouch(this, event);
        }
        // Always reports the event as consumed and never calls super, so Button's own touch and
        // click handling is skipped even while inactive.
        return true;
    }

    /**
     * a listener for the three state callback
     */
    public interface StateListener {
        void onPressed();
        void onPressedRelease();
        void onSlideUp();
        void onSlideUpAndDown();
        void onSlideUpRelease();
    }

    /**
     * touch event listener
     */
    private class TouchListener implements View.OnTouchListener {

        // flag, whether this is slide up
        private boolean isSlideUp = false;
        /**
         * Distance in pixels the finger must travel above the button's top edge; event Y is
         * relative to this view, so it turns negative above it.
         */
        private float mSlideUpSlop = StateTextButton.this.getContext().getResources().getDimension(R.dimen.pull_up_slop);

        public TouchListener() {
            super();
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Checked on every event; when offline the gesture is ignored entirely, and the toast
            // is shown only once, on ACTION_DOWN.
            if (!Utils.isNetworkAvailable(getContext())) {
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                    Toaster.show(getContext(), R.string.error_no_network);
                }
            } else {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // press vibrator
                        mVibrator.vibrate(50);
                        // A new press clears any earlier reset, so this gesture is handled
                        // normally.
                        isReset = false;
                        isSlideUp = false;

                        setButton(false);
                        if (mStateListener != null) {
                            mStateListener.onPressed();
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Without a listener, move events do nothing, so the slide-up text never
                        // shows.
                        if (!isReset && mStateListener != null) {
                            // if the upward slide reaches mSlideUpSlop
                            if (-event.getY() >= mSlideUpSlop && !isSlideUp) {
                                // isSlideUp makes each crossing fire once: with a 60 px slop, Y =
                                // -70 fires onSlideUp, further moves above do nothing, and Y = -30
                                // then fires onSlideUpAndDown.
                                isSlideUp = true;
                                mStateListener.onSlideUp();
                                setText(mSlideUpStr);
                                // if it slides back below mSlideUpSlop
                            } else if (-event.getY() < mSlideUpSlop && isSlideUp) {
                                isSlideUp = false;
                                mStateListener.onSlideUpAndDown();
                                setText(mPressedStr);
                            }
                        }
                        break;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // CANCEL is handled like UP, so an interrupted gesture still restores the
                        // normal text and reports a release.
                        if (!isReset) {
                            setButton(true);
                            if (mStateListener != null) {
                                if (isSlideUp) {
                                    mStateListener.onSlideUpRelease();
                                } else {
                                    mStateListener.onPressedRelease();
                                }
                            }
                        }
                        break;
                }
            }

            // The return value is ignored by dispatchTouchEvent.
            return false;
        }
    }
}
