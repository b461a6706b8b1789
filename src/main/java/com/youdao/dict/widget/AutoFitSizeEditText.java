package com.youdao.dict.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

/**
 * One-line EditText that makes its text smaller, down to half the size it was given, while the
 * text is wider than the box, and back up to that size as the text gets shorter.
 */
public class AutoFitSizeEditText extends EditText {
    private float mMaxTextSize;
    private final Paint mTestPaint = new Paint();

    public AutoFitSizeEditText(Context context) {
        super(context);
        mMaxTextSize = getTextSize();
    }

    public AutoFitSizeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaxTextSize = getTextSize();
    }

    public AutoFitSizeEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mMaxTextSize = getTextSize();
    }

    private void refitText(String text, int boxWidth) {
        if (boxWidth <= 0 || mMaxTextSize <= 0) {
            return;
        }
        int available = boxWidth - getPaddingLeft() - getPaddingRight();
        float minTextSize = mMaxTextSize / 2;
        float size = mMaxTextSize;
        mTestPaint.set(getPaint());
        mTestPaint.setTextSize(size);
        while (size > minTextSize && mTestPaint.measureText(text) > available) {
            size -= 1;
            mTestPaint.setTextSize(size);
        }
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText(text.toString(), getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            refitText(getText().toString(), w);
        }
    }
}
