package com.fenrarel.richtext.typeface;

import android.text.style.CharacterStyle;
import android.widget.TextView;

/**
 * A clickable word: the word stays highlighted after the click until clearBackgroundColor, and
 * the listener gets the span itself to end the highlight.
 */
public class WordClickSpan extends TouchableSpan {

    public interface OnWordClickListener {
        void onClick(WordClickSpan span, TextView widget, CharSequence word, float screenX,
                float screenY);
    }

    private final OnWordClickListener mListener;

    public WordClickSpan(int normalTextColor, int pressedTextColor, int pressedBackgroundColor,
            OnWordClickListener listener) {
        super(normalTextColor, pressedTextColor, pressedBackgroundColor);
        mListener = listener;
    }

    @Override
    public CharacterStyle getStyleSpan() {
        return new WordClickSpan(mNormalTextColor, mPressedTextColor, mPressedBackgroundColor, mListener);
    }

    @Override
    public void onTouchClick(TextView widget, CharSequence text, float rawX, float rawY) {
        keepBackground();
        widget.invalidate();
        if (mListener != null) {
            mListener.onClick(this, widget, text, rawX, rawY);
        }
    }
}
