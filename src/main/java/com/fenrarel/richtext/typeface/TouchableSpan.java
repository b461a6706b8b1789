package com.fenrarel.richtext.typeface;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/**
 * A clickable span that shows a pressed state: LinkTouchMovementMethod presses it on touch down
 * and clicks it on touch up, with the screen position of the touch. A pressed text colour of -1
 * keeps the normal colour.
 */
public abstract class TouchableSpan extends ClickableSpan implements IStyleSpan {
    protected final int mNormalTextColor;
    protected final int mPressedTextColor;
    protected final int mPressedBackgroundColor;
    private boolean mPressed;
    private boolean mKeepBackground;

    protected TouchableSpan(int normalTextColor, int pressedTextColor, int pressedBackgroundColor) {
        mNormalTextColor = normalTextColor;
        mPressedTextColor = pressedTextColor;
        mPressedBackgroundColor = pressedBackgroundColor;
    }

    public void setPressed(boolean pressed) {
        mPressed = pressed;
    }

    /**
     * Ends the highlight kept after a click, e.g. when the popup the click opened closes.
     */
    public void clearBackgroundColor() {
        mKeepBackground = false;
        mPressed = false;
    }

    /**
     * Keeps the pressed background after the touch ends, until clearBackgroundColor.
     */
    protected void keepBackground() {
        mKeepBackground = true;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        boolean pressed = mPressed || mKeepBackground;
        ds.setColor(pressed && mPressedTextColor != -1 ? mPressedTextColor : mNormalTextColor);
        ds.bgColor = pressed ? mPressedBackgroundColor : Color.TRANSPARENT;
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        // clicks come through onTouchClick, which knows where the touch was
    }

    /**
     * A click on text at screen position (rawX, rawY).
     */
    public abstract void onTouchClick(TextView widget, CharSequence text, float rawX, float rawY);
}
