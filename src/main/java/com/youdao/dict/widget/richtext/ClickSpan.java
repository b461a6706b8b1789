package com.youdao.dict.widget.richtext;

import android.graphics.Color;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.fenrarel.richtext.typeface.IStyleSpan;

/**
 * Clickable text of a rich-text tag. This instance is the template given to RichText: each tag
 * found gets its own copy with the colours the template has at that moment, so the normal colour
 * can be changed before each parse. YLinkMovementMethod shows the pressed colours while a finger
 * is on the text and reports the click with the touch point on screen.
 */
public class ClickSpan extends ClickableSpan implements IStyleSpan {

    public interface OnClickListener {
        void onClick(TextView textView, CharSequence text, float rawX, float rawY);
    }

    protected int mNormalTextColor;
    protected final int mPressedTextColor;
    protected final int mPressedBackgroundColor;
    private final OnClickListener mListener;
    protected boolean mPressed;

    public ClickSpan(int normalTextColor, int pressedTextColor, int pressedBackgroundColor,
                     OnClickListener listener) {
        mNormalTextColor = normalTextColor;
        mPressedTextColor = pressedTextColor;
        mPressedBackgroundColor = pressedBackgroundColor;
        mListener = listener;
    }

    public void setNormalTextColor(int color) {
        mNormalTextColor = color;
    }

    @Override
    public CharacterStyle getStyleSpan() {
        return new ClickSpan(mNormalTextColor, mPressedTextColor, mPressedBackgroundColor, mListener);
    }

    public void setPressed(boolean pressed) {
        mPressed = pressed;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(mPressed ? mPressedTextColor : mNormalTextColor);
        ds.bgColor = mPressed ? mPressedBackgroundColor : Color.TRANSPARENT;
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        // clicks come through YLinkMovementMethod, which knows where the finger was
    }

    /** Called by YLinkMovementMethod when the finger lifts on this span. */
    public void onClick(TextView widget, float rawX, float rawY) {
        CharSequence text = widget.getText();
        if (text instanceof Spanned) {
            Spanned spanned = (Spanned) text;
            onClick(widget, spanned.subSequence(spanned.getSpanStart(this), spanned.getSpanEnd(this)), rawX, rawY);
        }
    }

    protected void onClick(TextView widget, CharSequence text, float rawX, float rawY) {
        if (mListener != null) {
            mListener.onClick(widget, text, rawX, rawY);
        }
    }
}
