/*
 * A FrameLayout whose touch interception can be handed to a callback. Once a callback is set, it
 * alone decides, from the event's action code, whether touch events headed for the children are
 * intercepted.
 */
package com.youdao.wordbook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class CardContainer extends FrameLayout {

    public static interface ICardContainerCallback {
        public boolean onInterceptTouchEvent(int action);
    }
    
    private ICardContainerCallback mCallback = null;
    
    public CardContainer(Context context) {
        super(context);
    }

    public CardContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void setCallback(ICardContainerCallback c) {
        mCallback = c;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mCallback != null) {
            // Only ev.getAction() reaches the callback, so it never sees coordinates. For
            // multi-touch events that value can also carry pointer-index bits, and the superclass
            // decision is skipped entirely.
            return mCallback.onInterceptTouchEvent(ev.getAction());
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }
    
}
