package com.fenrarel.richtext;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

import com.fenrarel.richtext.typeface.TouchableSpan;

/**
 * Presses the touchable span under the finger and clicks it when the finger lifts on it, with
 * the screen position of the touch; a move off the span or a cancel releases it.
 */
public class LinkTouchMovementMethod extends LinkMovementMethod {

    private static LinkTouchMovementMethod sInstance;

    private TouchableSpan mPressedSpan;

    public static LinkTouchMovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new LinkTouchMovementMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        TouchableSpan span = getSpan(widget, buffer, event);
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            release(widget);
            if (span != null) {
                mPressedSpan = span;
                span.setPressed(true);
                widget.invalidate();
                return true;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (mPressedSpan != null && span != mPressedSpan) {
                release(widget);
            }
            return mPressedSpan != null || super.onTouchEvent(widget, buffer, event);
        case MotionEvent.ACTION_UP:
            if (mPressedSpan != null) {
                TouchableSpan clicked = mPressedSpan;
                release(widget);
                if (span == clicked) {
                    CharSequence text = buffer.subSequence(buffer.getSpanStart(clicked),
                            buffer.getSpanEnd(clicked));
                    clicked.onTouchClick(widget, text, event.getRawX(), event.getRawY());
                }
                return true;
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            release(widget);
            break;
        default:
            break;
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    private void release(TextView widget) {
        if (mPressedSpan != null) {
            mPressedSpan.setPressed(false);
            mPressedSpan = null;
            widget.invalidate();
        }
    }

    private TouchableSpan getSpan(TextView widget, Spannable buffer, MotionEvent event) {
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        if (layout == null) {
            return null;
        }
        int line = layout.getLineForVertical(y);
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return null;
        }
        int offset = layout.getOffsetForHorizontal(line, x);
        TouchableSpan[] spans = buffer.getSpans(offset, offset, TouchableSpan.class);
        for (TouchableSpan span : spans) {
            if (buffer.getSpanEnd(span) > offset || offset == buffer.length()) {
                return span;
            }
        }
        return null;
    }
}
