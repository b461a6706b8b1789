/*
 * Turns pages by sliding one page over the other, with a narrow shadow along its edge, while the
 * page beneath stays still. As in the shift animation, touches set the down and move points. A
 * release hands the rest to a linear Scroller, driven by handler messages that post themselves
 * again, update mMoveTouch, call onTurnPageDoing and report completion when the scroll stops.
 * Going back, the previous page slides in over the current one. Going forward, the current page
 * slides off to uncover the next one. Any non-zero drag completes the turn, and every slide runs
 * 200 ms.
 */
package com.netease.prisbook.view.pageanimation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

public class SlidePageAnimation extends PageAnimation
{
    private final static int KMSG_UPDATE = 0;
    private Scroller mScroller;
    /**
     * Each message applies one Scroller position and posts the next until the scroll is done. Then
     * it reports the stored direction and result.
     */
    Handler mHandler = new Handler()
    {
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

    private static final int DURATION = 200;
    public final static String TAG = "SlidePageAnimation";
    int[] mShadowColors;
    GradientDrawable mShadowDrawable;

    public SlidePageAnimation(Context context, int w, int h)
    {
        super(context, w, h);
        // scroll at constant speed
        mScroller = new Scroller(context, new LinearInterpolator());
        // The shadow is a two-colour gradient running left to right. Its bounds are set again on
        // each Render call.
        mShadowColors = new int[]
        { 0xb2000000, 0x00000000 };
        mShadowDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, mShadowColors);
        mShadowDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    }

    @Override
    public void startAnimation(int delayMillis)
    {
        // A turn toward a missing page fails at once, without scrolling.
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
        // canDragOver() accepts any non-zero drag, so the failing branch runs only for a zero
        // drag. Example: width 600, down 500, move 450 is right-to-left. Then dx = 50 - 600 = -550
        // and the scroll ends at -100, an offset of -600 that slides the current page fully off.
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
            dx = (int) (mDownTouch.x - mMoveTouch.x);
        }

        // The duration is the value the caller passes; every call here passes 200.
        mScroller.startScroll((int) mMoveTouch.x, 0, dx, 0, delayMillis);

        mHandler.obtainMessage(KMSG_UPDATE).sendToTarget();
    }

    @Override
    public void abortAnimation()
    {
        // Stops an unfinished slide, drops the queued step and reports the turn once, with the
        // result set at its start.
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
        // A tap, or any movement at all, completes the turn. Only a drag that ends exactly where
        // it started fails.
        return mSingleClick || Math.abs(mMoveTouch.x - mDownTouch.x) > 0;
    }

    @Override
    public void Render(Canvas canvas)
    {
        // Order matters. The still page is drawn first and the moving page over it, then a 20 px
        // shadow strip just right of the moving page, lying on the still page.
        int dx = (int) (mMoveTouch.x - mDownTouch.x);
        if (DragDirection() == KDIRECTION_LTOR)
        {
            if (mPrePageBitmap != null)
            {
                canvas.drawBitmap(mCurPageBitmap, 0, 0, null);
                canvas.drawBitmap(mPrePageBitmap, dx - mWidth, 0, null);
                mShadowDrawable.setBounds(dx, 0, dx + 20, mHeight);
                mShadowDrawable.draw(canvas);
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
                canvas.drawBitmap(mNextPageBitmap, 0, 0, null);
                canvas.drawBitmap(mCurPageBitmap, dx, 0, null);
                mShadowDrawable.setBounds(dx + mWidth, 0, dx + mWidth + 20, mHeight);
                mShadowDrawable.draw(canvas);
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
        // A down aborts any running slide, which reports it complete, before recording the new
        // start point.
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
                // For a tap the move point still equals the down point, so either branch leaves a
                // one-pixel offset. On a 600-wide view, a tap at x=100 gives 101 (left-to-right)
                // and a tap at x=400 gives 399 (right-to-left).
                if (!mInitSuccess && mSingleClick)
                {
                    if (mDownTouch.x < (mWidth / 2))
                    {
                        mMoveTouch.x = mDownTouch.x + 1;
                    }
                    else
                    {
                        mMoveTouch.x = mMoveTouch.x - 1;
                    }
                    mInitSuccess = mListener.onTurnPageInit();
                }

                if (mInitSuccess)
                {
                    // startAnimation runs before the reset() below, so it still sees mSingleClick
                    // for a tap.
                    startAnimation(200);
                }
                else
                {
                    mListener.onTurnPageComplete(DragDirection(),
                            TURNRESULT.TURNOVER);
                }

            }
            reset();
        }
        return true;
    }

    @Override
    public int DragDirection()
    {
        // Equal points count as right-to-left. The value is kept in mDirection, which the handler
        // later reports on completion.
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

        // A simulated one-unit drag to the right from near the left edge. With mSingleClick still
        // true, the previous page slides in over a full width.
        setDownPoint(0.09f, mHeight);
        setMovePoint(1.09f, mHeight);
        mInitSuccess = mListener.onTurnPageInit();
        if (mInitSuccess)
        {
            startAnimation(200);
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

        // A simulated one-unit drag to the left from near the right edge, sliding the current page
        // off to show the next one.
        setDownPoint(mWidth - 0.09f, mHeight);
        setMovePoint(mWidth - 1.09f, mHeight);
        mInitSuccess = mListener.onTurnPageInit();
        if (mInitSuccess)
        {
            startAnimation(200);
        }
        else
        {
            mListener.onTurnPageComplete(DragDirection(),
                    TURNRESULT.TURNOVER);
        }
    }
}
