/*
 * Turns touches on a RecyclerView into item click, long-press and double-tap callbacks.
 * onInterceptTouchEvent stores the child view under each event and its adapter position in shared
 * fields, then feeds the event to a GestureDetector whose GestureDelegator reports gestures using
 * those fields. Events that land on no child are not passed to the detector. Interception is
 * always declined, so the event continues through normal dispatch.
 */
package com.youdao.qanda.widget.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Recycler view item点击监听器
 */
public class RecyclerViewItemTouchListener extends RecyclerView.SimpleOnItemTouchListener {
    private OnItemClickEventListener mOnItemClickListener;
    private GestureDetector mGestureDetector;
    /**
     * Overwritten by every intercepted event, and set to null when the event hits no child, so the
     * gesture callbacks report the child under the latest event.
     */
    private View mChildView;
    private int mChildViewAdapterPosition;

    public interface OnItemClickEventListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);

        void onItemDoubleClick(View view, int position);
    }

    public RecyclerViewItemTouchListener(Context context, OnItemClickEventListener itemClickListener) {
        mGestureDetector = new GestureDetector(context, new GestureDelegator());
        mOnItemClickListener = itemClickListener;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        float x = motionEvent.getX();
        float y = motionEvent.getY();

        mChildView = recyclerView.findChildViewUnder(x, y);
        if (mChildView != null) {
            mChildViewAdapterPosition = recyclerView.getChildAdapterPosition(mChildView);
            mGestureDetector.onTouchEvent(motionEvent);
        }
        // Returning false never claims the gesture, so scrolling and the child views still receive
        // the touches.
        return false;
    }

    /**
     * Each callback fires only when both a listener and a current child exist.
     */
    private class GestureDelegator extends GestureDetector.SimpleOnGestureListener {
        @Override
        public void onLongPress(MotionEvent e) {
            if (mOnItemClickListener != null && mChildView != null) {
                mOnItemClickListener.onItemLongClick(mChildView, mChildViewAdapterPosition);
            }
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (mOnItemClickListener != null && mChildView != null) {
                mOnItemClickListener.onItemDoubleClick(mChildView, mChildViewAdapterPosition);
                return true;
            }
            return false;
        }

        /**
         * A single tap is reported only once the detector has ruled out a second tap, so a double
         * tap never also fires onItemClick.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (mOnItemClickListener != null && mChildView != null) {
                mOnItemClickListener.onItemClick(mChildView, mChildViewAdapterPosition);
                return true;
            }
            return false;
        }
    }
}
