/*
 * Turns pages by sliding the current page and its neighbour sideways together. The pages follow
 * the finger, then a Scroller finishes the slide. On release, startAnimation works out how far the
 * move point still has to travel, starts the Scroller and posts a message to mHandler. The handler
 * copies each Scroller step into mMoveTouch, calls onTurnPageDoing, and posts itself again until
 * the scroll ends, then reports completion. Render draws from the same two points, so each frame
 * drawn after a step shows the pages at the new offset. A tap, or a drag longer than an eighth of
 * the width, completes the turn, and shorter drags slide back.
 */
package com.netease.prisbook.view.pageanimation;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.Scroller;

/**
 * @file ShiftPageAnimation.java
 * @note 页面移动翻页动画的实现
 */
public class ShiftPageAnimation extends PageAnimation
{
    /**
     * The only message kind the handler loop acts on.
     */
    private final static int KMSG_UPDATE = 0;
    private Scroller mScroller;
    /**
     * Created without a looper, so it runs on the creating thread's looper. Each KMSG_UPDATE
     * applies one scroll step and posts the next, so messages chain until computeScrollOffset()
     * returns false. At that point the stored direction and result are reported.
     */
    Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == KMSG_UPDATE)
            {
                if (mScroller.computeScrollOffset())
                {
                    float x = mScroller.getCurrX();
                    float y = mScroller.getCurrY();
                    mMoveTouch.x = x;
                    mMoveTouch.y = y;
                    mListener.onTurnPageDoing();
                    obtainMessage(KMSG_UPDATE).sendToTarget();
                }
                else
                {
                    mListener.onTurnPageComplete(mDirection, mTurnResult);
                }
            }
        }
    };

    public final static String TAG = "ShiftPageAnimation";

    public ShiftPageAnimation(Context context, int w, int h)
    {
        super(context, w, h);
        mScroller = new Scroller(context);
    }

    @Override
    public void startAnimation(int delayMillis)
    {
        // A turn toward a missing page fails with TURNFAIL before any scrolling starts.
        if (DragDirection() == KDIRECTION_LTOR)
        {
            if (mPrePageBitmap == null)
            {
                mListener.onTurnPageComplete(mDirection, TURNRESULT.TURNFAIL);
                return;
            }
        }
        else
        {
            if (mNextPageBitmap == null)
            {
                mListener.onTurnPageComplete(mDirection, TURNRESULT.TURNFAIL);
                return;
            }
        }

        int dx;
        // dx is the distance left to travel. On success the move point ends a full width from the
        // down point, and on failure it ends back at the down point. Example: width 600, down 100,
        // move 250 is a left-to-right drag of 150, more than 75. Then dx = 600 - 150 = 450 and the
        // scroll ends at 700, an offset of 600, so the previous page fills the view.
        if (canDragOver())
        {
            mTurnResult = TURNRESULT.TURNSUCCESS;
            if (DragDirection() == KDIRECTION_LTOR)
            {
                dx = mWidth - ((int) (mMoveTouch.x - mDownTouch.x));
            }
            else
            {
                dx = ((int) (mDownTouch.x - mMoveTouch.x)) - mWidth;
            }
        }
        else
        {
            mTurnResult = TURNRESULT.TURNFAIL;
            // A short drag scrolls back to zero offset. For example, down 100 and move 150 give dx
            // = -50.
            dx = (int) (mDownTouch.x - mMoveTouch.x);
        }

        // Only x is animated. y is scrolled from 0, so the handler leaves mMoveTouch.y at 0.
        // delayMillis is passed as the scroll duration.
        mScroller.startScroll((int) mMoveTouch.x, 0, dx, 0, delayMillis);

        // Starts the handler loop.
        mHandler.obtainMessage(KMSG_UPDATE).sendToTarget();
    }

    @Override
    public void abortAnimation()
    {
        // Acts only while a scroll is running. It drops the pending step and still reports
        // completion with the result chosen at the start, so a slide cut short by a new touch or
        // page command is reported once.
        if (!mScroller.isFinished())
        {
            mScroller.abortAnimation();
            mHandler.removeMessages(KMSG_UPDATE);
            mListener.onTurnPageComplete(mDirection, mTurnResult);
        }
    }

    @Override
    public boolean canDragOver()
    {
        // A tap always completes. Otherwise the drag must exceed an eighth of the width, using
        // integer division: more than 75 px on a 600-wide view.
        return mSingleClick || Math.abs(mMoveTouch.x - mDownTouch.x) > (mWidth / 8);
    }

    @Override
    public void Render(Canvas canvas)
    {
        // Both pages move by the drag offset, the current page at dx and its neighbour one width
        // away, so they stay edge to edge. With no neighbour the current page is drawn still.
        int dx = (int) (mMoveTouch.x - mDownTouch.x);
        if (DragDirection() == KDIRECTION_LTOR)
        {
            if (mPrePageBitmap != null)
            {
                canvas.drawBitmap(mPrePageBitmap, dx - mWidth, 0, null);
                canvas.drawBitmap(mCurPageBitmap, dx, 0, null);
            }
            else
            {
                canvas.drawBitmap(mCurPageBitmap, 0, 0, null);
            }
        }
        else
        {
            if (mNextPageBitmap != null)
            {
                canvas.drawBitmap(mCurPageBitmap, dx, 0, null);
                canvas.drawBitmap(mNextPageBitmap, dx + mWidth, 0, null);
            }
            else
            {
                canvas.drawBitmap(mCurPageBitmap, 0, 0, null);
            }
        }
    }

    @Override
    public boolean doTouchEvent(MotionEvent event)
    {
        // Same gesture rules as the no-animation version, except that each accepted move calls
        // onTurnPageDoing and an accepted release starts an 800 ms slide.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            reset();
            abortAnimation();
            setDownPoint(event.getX(), event.getY());
            setMovePoint(event.getX(), event.getY());

        }
        else if (event.getAction() == MotionEvent.ACTION_MOVE)
        {
            if (!mTurnCancel)
            {
                mSingleClick = false;
                setMovePoint(event.getX(), event.getY());
                if (!mInitSuccess)
                {
                    mInitSuccess = mListener.onTurnPageInit();
                }
                if (mInitSuccess)
                {
                    mListener.onTurnPageDoing();
                }
            }
        }
        else if (event.getAction() == MotionEvent.ACTION_UP)
        {
            if (!mTurnCancel)
            {
                // A tap becomes a one-pixel drag away from the side it hit. mSingleClick is still
                // true here, so canDragOver() passes. Example: width 600, down 400, move 399 gives
                // dx = 1 - 600 = -599, ending at an offset of -600.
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

                if (mInitSuccess)
                {
                    startAnimation(800);
                }
                else
                {
                    mListener.onTurnPageComplete(DragDirection(),
                            TURNRESULT.TURNOVER);
                }

            }
            // This reset comes after startAnimation has already read mSingleClick.
            reset();
        }
        return true;
    }

    @Override
    public int DragDirection()
    {
        // Zero displacement gives right-to-left. Both startAnimation and Render rely on this
        // recomputed value.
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

        // A simulated one-unit drag to the right. reset() left mSingleClick true, so the slide
        // runs a full width.
        setDownPoint(0.09f, mHeight);
        setMovePoint(1.09f, mHeight);
        mInitSuccess = mListener.onTurnPageInit();
        if (mInitSuccess)
        {
            startAnimation(800);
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

        // Same as pageUp, mirrored from the right edge toward the next page.
        setDownPoint(mWidth - 0.09f, mHeight);
        setMovePoint(mWidth - 1.09f, mHeight);
        mInitSuccess = mListener.onTurnPageInit();
        if (mInitSuccess)
        {
            startAnimation(800);
        }
        else
        {
            mListener.onTurnPageComplete(DragDirection(),
                    TURNRESULT.TURNOVER);
        }
    }
}
