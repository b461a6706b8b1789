/*
 * Turns pages with no motion at all. Touches and the page-up/page-down commands only record a
 * start point and an end point, ask the listener to begin the turn, and then report the result
 * straight away. Render, startAnimation and abortAnimation do nothing, so nothing is drawn here. A
 * gesture runs down, then any moves, then up. Down clears the flags, and up works out the
 * direction from the two recorded points.
 */
package com.netease.prisbook.view.pageanimation;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * @file NonePageAnimation.java
 * @note 无翻页动画的实现
 */
public class NonePageAnimation extends PageAnimation
{
    public NonePageAnimation(Context context, int w, int h)
    {
        super(context, w, h);
    }

    @Override
    public void startAnimation(int delayMillis)
    {
    }

    @Override
    public void abortAnimation()
    {
    }

    /**
     * Returning false means no drag ever counts as far enough to finish a turn. Nothing in this
     * class calls it.
     */
    @Override
    public boolean canDragOver()
    {
        return false;
    }

    @Override
    public void Render(Canvas canvas)
    {
    }

    @Override
    public boolean doTouchEvent(MotionEvent event)
    {
        // ACTION_DOWN starts a new gesture. The flags go back to their defaults and both points
        // sit under the finger, so a tap with no move has zero displacement.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            reset();
            abortAnimation();
            setDownPoint(event.getX(), event.getY());
            setMovePoint(event.getX(), event.getY());

        }
        else if (event.getAction() == MotionEvent.ACTION_MOVE)
        {
            // Once cancel() sets mTurnCancel, moves are ignored until the next down resets it. Any
            // move clears mSingleClick, and the listener's init is tried again on each move until
            // it returns true.
            if (!mTurnCancel)
            {
                mSingleClick = false;
                setMovePoint(event.getX(), event.getY());
                if (!mInitSuccess)
                {
                    mInitSuccess = mListener.onTurnPageInit();
                }
            }
        }
        else if (event.getAction() == MotionEvent.ACTION_UP)
        {
            if (!mTurnCancel)
            {
                // A plain tap that never got an init becomes a one-pixel drag away from the half
                // it hit, so DragDirection() can read it. On a 600-wide view, a tap at x=100 gives
                // a move point of 101 (left-to-right), and a tap at x=400 gives 399
                // (right-to-left).
                if (!mInitSuccess && mSingleClick)
                {
                    if (mDownTouch.x < (mWidth / 2))
                    {
                        mMoveTouch.x = mDownTouch.x + 1;
                    }
                    else
                    {
                        mMoveTouch.x = mDownTouch.x - 1;
                    }
                    mInitSuccess = mListener.onTurnPageInit();
                }

                // With no animation the turn is reported finished at once. A refused init is
                // reported as TURNOVER.
                if (mInitSuccess)
                {
                    mListener.onTurnPageComplete(DragDirection(),
                            TURNRESULT.TURNSUCCESS);
                }
                else
                {
                    mListener.onTurnPageComplete(DragDirection(),
                            TURNRESULT.TURNOVER);
                }

            }
            // Reset also runs after a cancel, so the next gesture starts with default flags.
            reset();
        }
        return true;
    }

    @Override
    public int DragDirection()
    {
        // Equal points count as right-to-left. The result is also stored in mDirection.
        if (mMoveTouch.x > mDownTouch.x)
        {
            mDirection = PageAnimation.KDIRECTION_LTOR;
        }
        else
        {
            mDirection = PageAnimation.KDIRECTION_RTOL;
        }
        return mDirection;
    }
    
    @Override
    public void pageUp()
    {
        reset();
        abortAnimation();

        // Fakes a one-unit drag to the right (0.09 to 1.09), so DragDirection() gives
        // left-to-right, then takes the same init-and-report path as a tap.
        setDownPoint(0.09f, mHeight);
        setMovePoint(1.09f, mHeight);
        mInitSuccess = mListener.onTurnPageInit();
        if (mInitSuccess)
        {
            mListener.onTurnPageComplete(DragDirection(),
                    TURNRESULT.TURNSUCCESS);
        }
        else
        {
            mListener.onTurnPageComplete(DragDirection(),
                    TURNRESULT.TURNOVER);
        }
    }

    @Override
    public void pageDown()
    {
        reset();
        abortAnimation();

        // Mirror of pageUp: a one-unit drag leftwards from the right edge, giving right-to-left.
        setDownPoint(mWidth - 0.09f, mHeight);
        setMovePoint(mWidth - 1.09f, mHeight);
        mInitSuccess = mListener.onTurnPageInit();
        if (mInitSuccess)
        {
            mListener.onTurnPageComplete(DragDirection(),
                    TURNRESULT.TURNSUCCESS);
        }
        else
        {
            mListener.onTurnPageComplete(DragDirection(),
                    TURNRESULT.TURNOVER);
        }
    }

}
