package com.youdao.dict.widget.richtext;

import android.text.style.CharacterStyle;
import android.widget.TextView;

/**
 * A clickable word that opens the quick lookup: after the click the word keeps its pressed colours
 * until the listener calls clearBackgroundColor (when the lookup closes).
 */
public class YWordClickSpan extends ClickSpan {

    public interface OnWordClickListener {
        void onClick(YWordClickSpan span, TextView textView, CharSequence text, float rawX, float rawY);
    }

    private final OnWordClickListener mWordListener;
    private TextView mWidget;

    public YWordClickSpan(int normalTextColor, int pressedTextColor, int pressedBackgroundColor,
                          OnWordClickListener listener) {
        super(normalTextColor, pressedTextColor, pressedBackgroundColor, null);
        mWordListener = listener;
    }

    @Override
    public CharacterStyle getStyleSpan() {
        return new YWordClickSpan(mNormalTextColor, mPressedTextColor, mPressedBackgroundColor, mWordListener);
    }

    @Override
    public void setPressed(boolean pressed) {
        // a clicked word stays marked until clearBackgroundColor
        if (pressed || mWidget == null) {
            super.setPressed(pressed);
        }
    }

    @Override
    protected void onClick(TextView widget, CharSequence text, float rawX, float rawY) {
        mWidget = widget;
        mPressed = true;
        widget.invalidate();
        if (mWordListener != null) {
            mWordListener.onClick(this, widget, text, rawX, rawY);
        }
    }

    public void clearBackgroundColor() {
        mPressed = false;
        if (mWidget != null) {
            mWidget.invalidate();
            mWidget = null;
        }
    }
}
