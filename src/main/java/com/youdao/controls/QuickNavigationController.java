/*
 * Shows the previous/next navigation controls while the user moves over a bound view and hides
 * them DISMISS_DELAY ms after the last activity. Touch moves and button clicks call
 * setVisibility(true), which refreshes the enabled buttons from the overridable hooks, shows the
 * controls and restarts a delayed dismiss message. When that message arrives, the controls fade
 * out. With the default hooks both buttons stay disabled and the controls never appear.
 */
package com.youdao.controls;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

public class QuickNavigationController implements View.OnTouchListener
{
    private QuickNavigationControls mNavigationControls;
    private static final int DISMISS_DELAY = 2000;
    private static final int CONTROL_DISMISS_MSG = 1;
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case CONTROL_DISMISS_MSG:
                setVisibility(false);
                break;
            }
            super.handleMessage(msg);
        }
    };
    
    public QuickNavigationController(QuickNavigationControls bar)
    {
        mNavigationControls = bar;
        mNavigationControls.getPrevButton().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                doMovePrev();
                setVisibility(true);
            }
        });
        mNavigationControls.getNextButton().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                doMoveNext();
                setVisibility(true);
            }
        });
        // The controls start hidden until the first touch move on a bound view.
        mNavigationControls.setVisibility(View.GONE);
    }

    public boolean onTouch(View v, MotionEvent event)
    {
        switch (event.getAction()) {
        case MotionEvent.ACTION_MOVE:
            updateDismissTime();
            break;
        }
        // Returning false leaves the touch to the owner view's own handling.
        return false;
    }
    
    public void bindTo(View owner)
    {
        owner.setOnTouchListener(this);
    }
    
    private void updateDismissTime()
    {
        if (mNavigationControls.getVisibility() == View.GONE)
            setVisibility(true);
        if (mNavigationControls.getVisibility() == View.VISIBLE) {
            // Removing the pending message before resending it restarts the timer. A move every
            // 500 ms keeps the controls up, and they hide 2000 ms after the last move.
            mHandler.removeMessages(CONTROL_DISMISS_MSG);
            mHandler.sendEmptyMessageDelayed(CONTROL_DISMISS_MSG, DISMISS_DELAY);
        }
    }
    
    private void setVisibility(boolean visibility)
    {
        if (visibility) {
            mNavigationControls.setNavigationState(enableMovePrev(), enableMoveNext());
            if (mNavigationControls.needShow()) {
                if (mNavigationControls.getVisibility() == View.GONE)
                    mNavigationControls.show();
                mHandler.removeMessages(CONTROL_DISMISS_MSG);
                mHandler.sendEmptyMessageDelayed(CONTROL_DISMISS_MSG, DISMISS_DELAY);
            }
            else {
                // With neither direction enabled, the controls are removed at once, without the
                // fade.
                mNavigationControls.setVisibility(View.GONE);
            }
        }
        else {
            if (mNavigationControls.getVisibility() == View.VISIBLE)
                mNavigationControls.hide();
        }
    }
    
    /**
     * The defaults disable both directions; subclasses override these and the move hooks.
     */
    protected boolean enableMovePrev() { return false; }
    protected boolean enableMoveNext() { return false; }
    
    protected void doMovePrev() {}
    protected void doMoveNext() {}
}
