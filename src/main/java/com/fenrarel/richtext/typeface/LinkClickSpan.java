package com.fenrarel.richtext.typeface;

import android.text.style.CharacterStyle;
import android.widget.TextView;

/**
 * A link: the text of an a tag, which opens the tag's href.
 */
public class LinkClickSpan extends TouchableSpan {

    public interface OnLinkClickListener {
        void onClick(TextView widget, String url);
    }

    private final OnLinkClickListener mListener;
    private String mUrl;

    public LinkClickSpan(int normalTextColor, int pressedTextColor, int pressedBackgroundColor,
            OnLinkClickListener listener) {
        super(normalTextColor, pressedTextColor, pressedBackgroundColor);
        mListener = listener;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    @Override
    public CharacterStyle getStyleSpan() {
        return new LinkClickSpan(mNormalTextColor, mPressedTextColor, mPressedBackgroundColor, mListener);
    }

    @Override
    public void onTouchClick(TextView widget, CharSequence text, float rawX, float rawY) {
        if (mListener != null) {
            mListener.onClick(widget, mUrl);
        }
    }
}
