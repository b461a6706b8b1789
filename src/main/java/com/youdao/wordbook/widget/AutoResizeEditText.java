package com.youdao.wordbook.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * The spelling input: on one line its text shrinks (down to a least size) so that the whole word
 * fits the width; with multi-line input on, the text wraps at its full size instead.
 */
public class AutoResizeEditText extends AppCompatEditText {
    private static final float MIN_TEXT_SIZE_SP = 12;

    private float mMaxTextSize;
    private float mMinTextSize;
    private boolean mMultiLine;

    public AutoResizeEditText(Context context) {
        super(context);
        init();
    }

    public AutoResizeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoResizeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mMaxTextSize = getTextSize();
        mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
    }

    public void enableMultiLineInput(boolean enable) {
        mMultiLine = enable;
        setSingleLine(!enable);
        if (enable) {
            setMaxLines(Integer.MAX_VALUE);
        }
        resizeText();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        resizeText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            resizeText();
        }
    }

    private void resizeText() {
        if (mMaxTextSize == 0) {
            // called from the super constructor, before init
            return;
        }
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (mMultiLine || width <= 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, mMaxTextSize);
            return;
        }
        CharSequence text = getText();
        float size = mMaxTextSize;
        android.graphics.Paint paint = new android.graphics.Paint(getPaint());
        paint.setTextSize(size);
        while (size > mMinTextSize && text != null && paint.measureText(text, 0, text.length()) > width) {
            size -= 1;
            paint.setTextSize(size);
        }
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
