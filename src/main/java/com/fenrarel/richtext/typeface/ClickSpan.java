package com.fenrarel.richtext.typeface;

import android.text.style.CharacterStyle;
import android.widget.TextView;

/**
 * Makes the tagged text clickable; the listener gets the text and the touch position.
 */
public class ClickSpan extends TouchableSpan {

    public interface OnClickListener {
        void onClick(TextView widget, CharSequence text, float touchX, float touchY);
    }

    private final OnClickListener mListener;

    public ClickSpan(int normalTextColor, int pressedTextColor, int pressedBackgroundColor,
            OnClickListener listener) {
        super(normalTextColor, pressedTextColor, pressedBackgroundColor);
        mListener = listener;
    }

    @Override
    public CharacterStyle getStyleSpan() {
        return new ClickSpan(mNormalTextColor, mPressedTextColor, mPressedBackgroundColor, mListener);
    }

    @Override
    public void onTouchClick(TextView widget, CharSequence text, float rawX, float rawY) {
        if (mListener != null) {
            mListener.onClick(widget, text, rawX, rawY);
        }
    }
}
