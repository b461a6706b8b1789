/*
 * Image button that repeats its click while held down. A long click starts a loop that performs a
 * click at once and then every DELAY milliseconds, and releasing the touch or any key stops it.
 * mInLongpress is the flag shared between the input callbacks and the posted runnable.
 */
package com.youdao.controls;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

public class QuickNavigationButton extends ImageButton implements View.OnLongClickListener
{
    private static final int DELAY = 1000;
    private boolean mInLongpress;
    private final Runnable mRunnable = new Runnable()
    {
        public void run()
        {
            // Checked on each run, so clearing the flag or disabling the button ends the loop at
            // the next tick, at most DELAY ms later.
            if (mInLongpress && isEnabled())
            {
                performClick();
                mHandler.postDelayed(this, DELAY);
            }
        }
    };
    private final Handler mHandler = new Handler();

    public QuickNavigationButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setOnLongClickListener(this);
    }

    public QuickNavigationButton(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public QuickNavigationButton(Context context)
    {
        this(context, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction()) {
        // Lifting or cancelling the touch ends the repeat, and the event still goes to ImageButton
        // for its normal handling.
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mInLongpress = false;
            break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        mInLongpress = false;
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // Clears the pressed look so that a disabled button does not stay highlighted.
        if (!enabled)
            setPressed(false);
        super.setEnabled(enabled);
    }

    @Override
    public boolean dispatchUnhandledMove(View focused, int direction)
    {
        clearFocus();
        return super.dispatchUnhandledMove(focused, direction);
    }

    @Override
    public boolean onLongClick(View view)
    {
        mInLongpress = true;
        // The first repeat fires right away, and returning true marks the long click as handled.
        mHandler.post(mRunnable);
        return true;
    }
}
