/*
 * Shortens its own text when the layout yields more lines than a stored limit, and ends the last
 * allowed line with three dots. Platform ellipsizing is switched off, and the mode and limit are
 * kept in fields instead. After each measure pass, tryEllipsize inspects the layout and, in end
 * mode, sets a cut copy of the text. mIsResetText marks that internal setText so that mRawText
 * keeps the caller's full text, and mIsEllipsized reports whether the shown text was cut.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * ellipsize text view
 */
public class EllipsizingTextView extends TextView {

    private boolean mIsEllipsized;
    /**
     * Raised just before the internal setText in ellipsizeEnd so that call leaves mRawText alone;
     * setText lowers it again.
     */
    private boolean mIsResetText = false;
    private CharSequence mRawText;
    private TextUtils.TruncateAt mEllipsize = null;
    private int mMaxLines = -1;

    private static final String ELLIPSIS = "...";
    private static final int ELLIPSIS_LENGTH = ELLIPSIS.length();
    private static final int[] ATTRS_ARRAY_NEEDED = new int[]{
            android.R.attr.ellipsize,
            android.R.attr.maxLines,
    };

    public EllipsizingTextView(final Context context) {
        super(context);
    }

    public EllipsizingTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        if (isInEditMode()) {
            return;
        }

        super.setEllipsize(null);
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS_ARRAY_NEEDED);

        // Indexes follow ATTRS_ARRAY_NEEDED order: 0 is ellipsize and 1 is maxLines. A missing
        // maxLines becomes Integer.MAX_VALUE, which no line count can exceed, so truncation never
        // triggers.
        setEllipsizeInternal(a.getInt(0, -1));
        setMaxLines(a.getInt(1, Integer.MAX_VALUE));

        a.recycle();
    }

    public boolean isEllipsized() {
        return mIsEllipsized;
    }

    /**
     * Keeps the limit here instead of passing it to the base class, so the layout keeps every line
     * and tryEllipsize can count them. requestLayout leads to onMeasure, where truncation runs.
     */
    @Override
    public void setMaxLines(final int maxLines) {
        mMaxLines = maxLines;
        requestLayout();
        invalidate();
    }

    @Override
    public int getMaxLines() {
        return mMaxLines;
    }

    boolean isResetText() {
        return mIsResetText;
    }

    public CharSequence getRawText() {
        return mRawText;
    }

    @Override
    public void setText(final CharSequence text, final BufferType type) {
        if (!mIsResetText) {
            mRawText = text;
        } else {
            mIsResetText = false;
        }
        mIsEllipsized = false;
        super.setText(text, type);
    }

    protected int getFinalEndByMatcher(CharSequence text, int finalEnd, int endOfLastLine) {
        return finalEnd;
    }

    private void ellipsizeStart() {

    }

    private void ellipsizeMiddle() {

    }

    private void ellipsizeEnd(final Layout layout) {
        final CharSequence text = getText();
        // The limit is 1-based, so the last visible line has index mMaxLines - 1. tryEllipsize has
        // already checked that the layout holds more lines than that.
        final int startOfLastLine = layout.getLineStart(mMaxLines - 1);
        final int endOfLastLine = layout.getLineEnd(mMaxLines - 1);

        // If the last line is shorter than the dots, cutting three characters could reach into the
        // previous line, so the cut stays at the line end. Example: a line spanning 40..50 gives a
        // finalEnd of 47, while a line spanning 40..42 keeps 42.
        boolean charLengthLessThanThree = (endOfLastLine - startOfLastLine) < ELLIPSIS_LENGTH;

        int finalEnd = getFinalEndByMatcher(text,
                charLengthLessThanThree ?
                        endOfLastLine
                        :
                        endOfLastLine - ELLIPSIS_LENGTH, endOfLastLine);
        mIsResetText = true;
        // The EDITABLE buffer type lets append add the dots to this same text.
        setText(text.subSequence(0, finalEnd), BufferType.EDITABLE);

        append(ELLIPSIS);
        mIsEllipsized = true;
    }

    private void tryEllipsize() {
        // Empty text, a limit of zero or below, or no ellipsize mode means there is nothing to
        // truncate.
        if (TextUtils.isEmpty(getText()) || (mMaxLines <= 0) || (mEllipsize == null)) {
            return;
        }
        final Layout layout = getLayout();
        // A missing layout or zero width means there are no usable lines yet; text within the
        // limit needs no change.
        if (layout == null || (layout.getWidth() <= 0) || (layout.getLineCount() <= mMaxLines)) {
            return;
        }
        switch (mEllipsize) {
            case START:
                ellipsizeStart();
                break;
            case MIDDLE:
                ellipsizeMiddle();
                break;
            case END:
                ellipsizeEnd(layout);
                break;
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        tryEllipsize();
    }

    @Override
    public void setEllipsize(final TextUtils.TruncateAt where) {
        mEllipsize = where;
    }

    /**
     * Maps the attribute's integer to a mode. Any other value, including the -1 default, leaves
     * mEllipsize as it was.
     */
    private void setEllipsizeInternal(final int i) {
        switch (i) {
            case 1:
                setEllipsize(TextUtils.TruncateAt.START);
                break;
            case 2:
                setEllipsize(TextUtils.TruncateAt.MIDDLE);
                break;
            case 3:
                setEllipsize(TextUtils.TruncateAt.END);
                break;
        }
    }
}
