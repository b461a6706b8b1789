package com.youdao.dict.widget.richtext;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Movement method for texts with ClickSpans: the span under the finger shows its pressed colours,
 * and lifting the finger on it clicks it with the touch point on screen. A cancel (or a finger
 * that leaves the span) only clears the pressed state. Other spans behave as with
 * LinkMovementMethod.
 */
public class YLinkMovementMethod extends LinkMovementMethod {
    private static YLinkMovementMethod sInstance;

    private ClickSpan mPressedSpan;

    public static YLinkMovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new YLinkMovementMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getActionMasked();
        ClickSpan span = action == MotionEvent.ACTION_CANCEL ? null : findSpan(widget, buffer, event);
        if (action == MotionEvent.ACTION_DOWN) {
            setPressedSpan(widget, span);
            if (span != null) {
                Selection.setSelection(buffer, buffer.getSpanStart(span), buffer.getSpanEnd(span));
                return true;
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (mPressedSpan != null && span != mPressedSpan) {
                setPressedSpan(widget, null);
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            ClickSpan pressed = mPressedSpan;
            setPressedSpan(widget, null);
            Selection.removeSelection(buffer);
            if (action == MotionEvent.ACTION_UP && pressed != null && pressed == span) {
                pressed.onClick(widget, event.getRawX(), event.getRawY());
                return true;
            }
            if (pressed != null) {
                return true;
            }
        }
        return mPressedSpan != null || super.onTouchEvent(widget, buffer, event);
    }

    private void setPressedSpan(TextView widget, ClickSpan span) {
        if (mPressedSpan != null) {
            mPressedSpan.setPressed(false);
        }
        mPressedSpan = span;
        if (span != null) {
            span.setPressed(true);
        }
        widget.invalidate();
    }

    private static ClickSpan findSpan(TextView widget, Spannable buffer, MotionEvent event) {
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
        ClickSpan[] spans = buffer.getSpans(offset, offset, ClickSpan.class);
        return spans.length > 0 ? spans[spans.length - 1] : null;
    }
}
