/*
 * Animates a three-position mode selector, LEFT, MIDDLE or RIGHT, by scrolling this LinearLayout
 * so that the RadioGroup held as its first child shifts sideways until the chosen button is in
 * place. onLayout derives the scroll distances from the width difference between this view and the
 * group. resetOrientation jumps straight to a position, while scrollChildSmoothly animates there
 * through ScrollerCompat and computeScroll. Every path shares the orientation and oldOrientation
 * fields, which changeOrientation updates together before notifying the listener. The animated
 * deltas are relative, so they assume the current scroll offset is the resting offset of
 * oldOrientation. During an animation computeScroll switches the buttons to flat colors and, near
 * the end, back to the pattern chosen by setupRadioButtonShader.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.support.v4.widget.ScrollerCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.youdao.common.log.YLog;
import com.youdao.dict.R;

public class OcrHorizontalScrollView extends LinearLayout {
    public static final String TAG = "MyHorizontalScrollView";
    public static final int LEFT = 1;
    public static final int MIDDLE = 2;
    public static final int RIGHT = 3;
    /**
     * Runs the animations started in scrollChildSmoothly; computeScroll advances it frame by
     * frame, and scrollChildToLeft/Right ignore requests until it has finished.
     */
    private ScrollerCompat scroller;
    private RadioGroup radioGroup;
    /**
     * Set in onLayout: rangeScroll is this view's width minus the group's width and separates the
     * LEFT and RIGHT offsets, while unitScroll is half of it and separates neighbouring positions.
     */
    private int unitScroll;
    private int rangeScroll;
    /**
     * Read from the first LinearGradientRadioButton; computeScroll compares scroll distances
     * against it to decide when to flatten and when to restore the button colors.
     */
    private float linearRange;
    /**
     * This flag and isClearedRadioButtonShader keep computeScroll from calling
     * setupRadioButtonShader or clearRadioButtonShader on every frame; each method resets the
     * other's flag, and scrollChildSmoothly re-arms the cleared flag at the start of each
     * animation.
     */
    private boolean isSetupedRadioButtonShader;
    private OnOrientationChangedListener listener;


    /**
     * Holds LEFT, MIDDLE or RIGHT, with -1 meaning no position yet; scrollChildSmoothly chooses
     * its delta from oldOrientation.
     */
    public int orientation = -1;
    public int oldOrientation = -1;
    /**
     * Animation length in milliseconds, passed to every startScroll call.
     */
    private int duration = 300;
    private boolean isClearedRadioButtonShader = false;

    public int getCurrOrientation() {
        return orientation;
    }
    public OcrHorizontalScrollView(Context context) {
        this(context, null);
    }

    public OcrHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OcrHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        scroller = ScrollerCompat.create(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only a RadioGroup first child is wired up, yet onLayout, getCheckedButton and the color
        // methods use radioGroup without a null check, so the layout has to supply one.
        View child = getChildAt(0);
        if (child instanceof RadioGroup) {
            radioGroup = (RadioGroup) child;
            // The first button has to be a LinearGradientRadioButton or this cast throws; its
            // linear range becomes the threshold used in computeScroll.
            LinearGradientRadioButton rd = (LinearGradientRadioButton) radioGroup.getChildAt(0);
            linearRange = rd.getLinearRange();
            // Takes the starting position from whichever button the layout checks; with none
            // checked, getCheckedButton yields LEFT.
            changeOrientation(getCheckedButton());
            for (int i = 0; i < radioGroup.getChildCount(); i++) {
                final RadioButton radioBt = (RadioButton) radioGroup.getChildAt(i);
                radioBt.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // CompoundButton toggles its checked state before onClick runs, so the
                        // group already holds the tapped button; tapping the current button does
                        // nothing.
                        int tempOrientation = getCheckedButton();
                        if(tempOrientation != orientation) {
                            changeOrientation(tempOrientation);
                            scrollChildSmoothly(orientation);
                        }
                        YLog.d(TAG, "onClick ：checkedId = " + v.getId());
                    }
                });
                radioBt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Checked buttons grow to 15sp and unchecked ones shrink to 13sp, so every
                        // check change, including those made by setCheckId and
                        // scrollChildSmoothly, resizes the text.
                        if (isChecked) {
                            buttonView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                        } else {
                            buttonView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        }
                    }
                });
            }
        }


        YLog.d(TAG, "onFinishInflate ：checkedId = " + radioGroup.getCheckedRadioButtonId() + "," + radioGroup.getChildAt(0).getId());
    }

    private void changeOrientation(int tempOrientation) {
        // The previous value is copied even when the new one is equal, so after a repeated call
        // oldOrientation equals orientation; the listener only hears real changes.
        oldOrientation = orientation;
        orientation = tempOrientation;
        if(listener != null && oldOrientation != orientation) {
            listener.onOrientationChanged(oldOrientation,orientation);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Example: a 1080 px view holding an 801 px group gives rangeScroll 279, unitScroll 139
        // and an offset of 1, which is the pixel lost to integer halving.
        rangeScroll = getWidth() - radioGroup.getWidth();
        unitScroll = (int) (1f * rangeScroll / 2);
        int offset = (int) (1f * (rangeScroll - 2 * unitScroll));
        YLog.d(TAG, "onLayout :  w = " + getWidth() + ",rw = " + radioGroup.getWidth() + ",rangeScroll = " + rangeScroll + ", unitScroll = " + unitScroll + ",chip = " + offset + ",orientation = " + orientation);
        // Moving the group to that leftover offset leaves exactly two unitScroll steps of free
        // space, so LEFT, MIDDLE and RIGHT are evenly spaced.
        radioGroup.layout(offset, radioGroup.getTop(), offset + radioGroup.getWidth(), radioGroup.getBottom());

        // Re-applies the resting offset for the current orientation with the freshly computed
        // distances, without animation.
        resetOrientation(orientation);
    }


    public void setCheckId(int currentOrientation) {
        RadioButton radioBt = null;
        // Maps LEFT, MIDDLE and RIGHT to the first three buttons; any other value, or a group with
        // fewer than three children, leaves the check unchanged.
        if (radioGroup != null && radioGroup.getChildCount() >= 3) {
            switch (currentOrientation) {
                case LEFT:
                        radioBt = (RadioButton) radioGroup.getChildAt(0);
                    break;
                case MIDDLE:
                        radioBt = (RadioButton) radioGroup.getChildAt(1);
                    break;
                case RIGHT:
                        radioBt = (RadioButton) radioGroup.getChildAt(2);
                    break;
                default:
                    break;
            }
        }
        if (radioBt != null) {
            radioBt.setChecked(true);
        }
    }

    private void resetOrientation(int orientation) {
        // A negative scroll x moves content rightward: LEFT shifts the group right by the full
        // range, MIDDLE by one unit and RIGHT not at all. Unknown values keep the current offset.
        switch (orientation) {
            case LEFT:
                scrollTo(-rangeScroll, 0);
                break;
            case MIDDLE:
                scrollTo(-unitScroll, 0);
                break;
            case RIGHT:
                scrollTo(0, 0);
                break;
            default:
                break;
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean b = super.onTouchEvent(event);
        YLog.d("wll", "scrollview : radioButton : onTouchEvent()  b = " + b + ", action = " + event.getAction());
        return b;
    }

    public void setCurrOrientation(int tempOrientation) {
        // Only updates the fields and notifies the listener; it neither checks a button nor
        // scrolls.
        changeOrientation(tempOrientation);
    }


    /**
     * 设置当前orientation
     *
     * @param tempOrientation
     */
    public void forceSetOrientation(int tempOrientation) {
        // Clearing both fields first makes changeOrientation see a change, so the listener is
        // notified for any position other than -1, even an unchanged one.
        orientation = -1;
        oldOrientation = -1;
        changeOrientation(tempOrientation);
        // Checks the matching button, jumps to its offset without animation and then applies the
        // colors for the new position.
        setCheckId(tempOrientation);
        resetOrientation(tempOrientation) ;
        setupRadioButtonShader();
    }

    /**
     * 检查后重置orientation
     */
    public void checkAndResetOrientation() {

        // Same reset as forceSetOrientation, but the position comes from the button the group
        // already has checked, and that check is left alone.
        orientation = -1;
        oldOrientation = -1;
        int currOrientationTop = getCheckedButton();
        changeOrientation(currOrientationTop);
        resetOrientation(currOrientationTop);
        setupRadioButtonShader();
    }

    private int getCheckedButton() {
        int checkedRadioButtonId = radioGroup.getCheckedRadioButtonId();
        // Defaults to LEFT, so an unknown id, or the -1 that RadioGroup reports when nothing is
        // checked, maps to the left position.
        int currOrientation = 1;
        switch (checkedRadioButtonId) {
            case R.id.ocr_rd_quick_pic:
                currOrientation = LEFT;
                break;
            case R.id.ocr_rd_take_pic:
                currOrientation = MIDDLE;
                break;
            case R.id.ocr_rd_take_trans:
                currOrientation = RIGHT;
                break;
            default:
                break;
        }
        return currOrientation;
    }

    /**
     * Steps one position toward RIGHT, moving the content left; does nothing while an animation
     * runs or when already at RIGHT. With no position yet (-1), the later scroll call matches no
     * case and nothing moves.
     */
    public void scrollChildToLeft() {
        if (scroller.isFinished()) {
            switch (orientation) {
                case LEFT:
                    changeOrientation(MIDDLE);
                    break;
                case MIDDLE:
                    changeOrientation(RIGHT);
                    break;
                case RIGHT:
                    return;
                default:
                    break;
            }
            scrollChildSmoothly(orientation);
        }
    }

    /**
     * Mirror of scrollChildToLeft: steps one position toward LEFT and stops there.
     */
    public void scrollChildToRight() {
        if (scroller.isFinished()) {
            switch (orientation) {
                case LEFT:
                    return;
                case MIDDLE:
                    changeOrientation(LEFT);
                    break;
                case RIGHT:
                    changeOrientation(MIDDLE);
                    break;
                default:
                    break;
            }
            scrollChildSmoothly(orientation);
        }
    }

    /**
     * orientation : 1 - left ; 2 -middle ; 3 - right
     *
     * @param orientation
     */
    public void scrollChildSmoothly(int orientation) {
        if (radioGroup != null) {
            View child = getChildAt(0);
            int width = getWidth();
            int childWidth = child.getWidth();
            // Animates only when this view is wider than the group; otherwise there is no room to
            // shift it and the call does nothing.
            if (width - childWidth > 0) {
                // A running animation is cut short and snapped to its end, so the relative delta
                // below starts from a resting offset.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                    scrollTo(scroller.getFinalX(), scroller.getFinalY());
                }
                switch (orientation) {
                    case LEFT:
                        YLog.d(TAG, "LEFT x = " + getScrollX() + " , y = " + getScrollY() + ",unitScroll = " + unitScroll);
                        // The delta depends on where the move starts: one unit from MIDDLE,
                        // otherwise the full range as if coming from RIGHT at offset 0. With
                        // rangeScroll 280 and unitScroll 140, MIDDLE to LEFT moves from -140 to
                        // -280.
                        if(oldOrientation == MIDDLE) {
                            scroller.startScroll(getScrollX(), getScrollY(), -unitScroll, getScrollY(), duration);
                        } else {
                            scroller.startScroll(getScrollX(), getScrollY(), -rangeScroll, getScrollY(), duration);
                        }

                        invalidate();
                        // Checking the button here keeps the group in step when the move was
                        // started by scrollChildToLeft/Right rather than by a tap.
                        radioGroup.check(R.id.ocr_rd_quick_pic);

                        // Re-arms computeScroll so the colors are flattened again during this
                        // animation.
                        isClearedRadioButtonShader = false;
                        break;
                    case MIDDLE:

                        YLog.d(TAG, "MIDDLE x = " + getScrollX() + " , y = " + getScrollY() + ",unitScroll = " + unitScroll);
                        // From LEFT the offset rises one unit (-280 to -140 in the example); from
                        // RIGHT it falls one unit (0 to -140).
                        if(oldOrientation == LEFT) {
                            scroller.startScroll(getScrollX(), getScrollY(), unitScroll, getScrollY(), duration);
                        } else {
                            scroller.startScroll(getScrollX(), getScrollY(), -unitScroll, getScrollY(), duration);
                        }
                        invalidate();
                        radioGroup.check(R.id.ocr_rd_take_pic);

                        isClearedRadioButtonShader = false;
                        break;
                    case RIGHT:
                        YLog.d(TAG, "RIGHT x = " + getScrollX() + " , y = " + getScrollY() + ",unitScroll = " + unitScroll);
                        // From MIDDLE one unit (-140 to 0), otherwise the full range as if from
                        // LEFT (-280 to 0).
                        if(oldOrientation == MIDDLE) {
                            scroller.startScroll(getScrollX(), getScrollY(), unitScroll, getScrollY(), duration);
                        } else {
                            scroller.startScroll(getScrollX(), getScrollY(), rangeScroll, getScrollY(), duration);
                        }
                        invalidate();
                        radioGroup.check(R.id.ocr_rd_take_trans);

                        isClearedRadioButtonShader = false;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void clearRadioButtonShader() {
        isClearedRadioButtonShader = true;
        isSetupedRadioButtonShader = false;
        // Gives each button one flat color for both values, B2 for the checked button and W5 for
        // the rest, and clears the setup flag so computeScroll can restore the pattern later.
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            LinearGradientRadioButton child = (LinearGradientRadioButton) radioGroup.getChildAt(i);
            if (child.isChecked()) {
                child.setColor(getResources().getColor(R.color.B2), getResources().getColor(R.color.B2));
            } else {
                child.setColor(getResources().getColor(R.color.W5), getResources().getColor(R.color.W5));
            }
        }

    }

    private void setupRadioButtonShader() {
        isSetupedRadioButtonShader = true;
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            LinearGradientRadioButton child = (LinearGradientRadioButton) radioGroup.getChildAt(i);
            // Indexes 0 to 2 stand for the LEFT, MIDDLE and RIGHT buttons. The button for the
            // current position gets B2 and the others W5, except that an end button gets a pair
            // including white_0_trans when the position is at the opposite end; the first button
            // is recolored only when its getOrientation returns LEFT.
            switch (i) {
                case 0:
                    if (getCurrOrientation() == LEFT) {
                        child.setColor(getResources().getColor(R.color.B2), getResources().getColor(R.color.B2));
                    } else {
                        if (child.getOrientation() == LEFT) {
                            if (getCurrOrientation() == RIGHT) {
                                child.setColor(getResources().getColor(R.color.white_0_trans), getResources().getColor(R.color.W5));
                            } else {
                                child.setColor(getResources().getColor(R.color.W5), getResources().getColor(R.color.W5));
                            }
                        }
                    }
                    break;
                case 1:
                    if (getCurrOrientation() == MIDDLE) {
                        child.setColor(getResources().getColor(R.color.B2), getResources().getColor(R.color.B2));
                    } else {
                        child.setColor(getResources().getColor(R.color.W5), getResources().getColor(R.color.W5));
                    }
                    break;
                case 2:
                    if (getCurrOrientation() == RIGHT) {
                        child.setColor(getResources().getColor(R.color.B2), getResources().getColor(R.color.B2));
                    } else {
                        if (getCurrOrientation() == LEFT) {
                            child.setColor(getResources().getColor(R.color.W5), getResources().getColor(R.color.white_0_trans));
                        } else {
                            child.setColor(getResources().getColor(R.color.W5), getResources().getColor(R.color.W5));
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    public void computeScroll() {
        // Called during drawing; each frame moves to the scroller's current x and invalidates
        // again until computeScrollOffset reports that the animation is over.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            YLog.d(TAG, " x = " + getScrollX() + " , y = " + getScrollY());
            // Flattens the colors once the magnitude of the scroll offset passes two thirds of
            // linearRange; with linearRange 60 that means beyond 40 px.
            if (!isClearedRadioButtonShader && Math.abs(scroller.getCurrX()) > 2f * this.linearRange / 3) {
                clearRadioButtonShader();
            }
            // Restores the pattern once the animation is within linearRange of its final x, for
            // example closer than 60 px; the flag stops repeats until clearRadioButtonShader runs
            // again.
            if (!isSetupedRadioButtonShader && Math.abs(scroller.getFinalX() - scroller.getCurrX()) < linearRange) {
                setupRadioButtonShader();
            }
            invalidate();
        }
    }
    public void setOnOrientationChangedListener(OnOrientationChangedListener _listener) {
        // Only one listener is kept; a later call replaces it, and null stops notifications.
        this.listener = _listener;
    }
    public static interface OnOrientationChangedListener {
        void onOrientationChanged(int oldOrientation, int newOrientation);
    }
    /**
     * True when no scroll animation is in progress.
     */
    public boolean isScrolledOver() {
        return scroller.isFinished();
    }
}
