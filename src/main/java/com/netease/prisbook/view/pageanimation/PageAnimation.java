/*
 * Holds the state and callbacks that the page-turn animations share: view size, the down and
 * current touch points, gesture flags, three page bitmaps and a listener. Subclasses supply
 * drawing, animation and paging. They report through onTurnPageListener: init before a turn
 * starts, doing as it moves, and complete with a direction and a TURNRESULT when it ends. reset()
 * and cancel() set the gesture flags that subclasses check between touch events.
 */
package com.netease.prisbook.view.pageanimation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * @file PageAnimation.java
 * @note 书籍页面的一些数据
 */
public abstract class PageAnimation
{

    /**
     * Outcome passed to onTurnPageComplete. Each constant carries a fixed int code, read with
     * getValue().
     */
    public enum TURNRESULT
    {
        TURNSUCCESS(0), TURNFAIL(1), TURNOVER(2);

        private final int value;

        private TURNRESULT(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }
    }
    
    /**
     * Last computed direction, one of the KDIRECTION constants. It starts as KDIRECTION_NONE.
     */
    protected int mDirection;
    protected int mDrawColor;
    /**
     * mInitSuccess turns true once the listener accepts the turn. mTurnCancel makes subclasses
     * ignore the rest of the gesture. mSingleClick stays true until a move arrives.
     */
    protected boolean mInitSuccess;
    protected boolean mTurnCancel;
    protected boolean mSingleClick;
    protected int mWidth, mHeight;

    protected Context mContext;
    /**
     * Where the gesture started and where it is now. Their x difference is the drag distance that
     * subclasses use for direction and drawing.
     */
    protected PointF mDownTouch = new PointF();
    protected PointF mMoveTouch = new PointF();
    protected TURNRESULT mTurnResult;
    /**
     * Previous, current and next page images. The animating subclasses check the previous or next
     * one for null and fail a turn toward a missing page.
     */
    protected Bitmap mPrePageBitmap = null;
    protected Bitmap mCurPageBitmap = null;
    protected Bitmap mNextPageBitmap = null;
    protected onTurnPageListener mListener;

    /**
     * Codes for the kinds of animation, followed by the direction codes stored in mDirection.
     */
    public final static int KTURNPAGE_NONE = 0;
    public final static int KTURNPAGE_CURL = 1;
    public final static int KTURNPAGE_SHIFT = 2;
    public final static int KTURNPAGE_SLIDE = 3;
    public final static int KDIRECTION_NONE = 0;
    public final static int KDIRECTION_LTOR = 1;
    public final static int KDIRECTION_RTOL = 2;

    /**
     * 构造函数
     * 
     * @param context 上下文
     * @param w View的宽度
     * @param h View的高度
     */
    protected PageAnimation(Context context, int w, int h)
    {
        mContext = context;
        mWidth = w;
        mHeight = h;
        mDirection = KDIRECTION_NONE;
        mTurnResult = TURNRESULT.TURNSUCCESS;
        mInitSuccess = false;
        mTurnCancel = false;
        mSingleClick = true;
    }

    /**
     * 函数设置页面翻页监听器
     * 
     * @param li 翻页监听器
     */
    public void setAnimationListener(onTurnPageListener li)
    {
        mListener = li;
    }
    
    public void setBitmaps(Bitmap preBmp, Bitmap curBmp, Bitmap nextBmp)
    {
        mPrePageBitmap = preBmp;
        mCurPageBitmap = curBmp;
        mNextPageBitmap = nextBmp;
    }

    /**
     * Puts the three per-gesture flags back to their constructor values. The points and the
     * direction are kept.
     */
    public void reset()
    {
        mInitSuccess = false;
        mTurnCancel = false;
        mSingleClick = true;
    }
    
    /**
     * Makes subclasses ignore later moves and the up event of the current gesture, until the next
     * reset().
     */
    public void cancel()
    {
        mTurnCancel = true;
    }
    
    public void setSize(int w,int h)
    {
        mWidth = w;
        mHeight = h;
    }

    public void setDownPoint(float x, float y)
    {
        mDownTouch.x = x;
        mDownTouch.y = y;
    }

    public void setMovePoint(float x, float y)
    {
        mMoveTouch.x = x;
        mMoveTouch.y = y;
    }

    /**
     * This version returns the stored direction. The subclasses here work it out again from the
     * touch points.
     */
    public int DragDirection()
    {
        return mDirection;
    }

    public void setDrawColor(int col)
    {
        mDrawColor = col;
    }

    /**
     * This version handles no touch and returns false.
     */
    public boolean doTouchEvent(MotionEvent event)
    {
        return false;
    }

    abstract public void abortAnimation();

    abstract public void pageUp();

    abstract public void pageDown();

    abstract public boolean canDragOver();

    abstract public void startAnimation(int duration);

    abstract public void Render(Canvas canvas);

    /**
     * Callbacks from an animation. Init decides whether a turn may begin and returns the answer,
     * doing is called at each step of progress, and complete passes the direction and the outcome.
     */
    public interface onTurnPageListener
    {

        public void onTurnPageDoing();

        public boolean onTurnPageInit();

        public void onTurnPageComplete(int direction, TURNRESULT result);
    }
}
