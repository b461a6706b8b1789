package com.youdao.dict.widget.draggablelistview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Touch handling of a DragSortListView: a touch on a row's drag handle (setDragHandleId) starts
 * dragging the row at once (drag init mode ON_DOWN), and a tap on a row's remove view
 * (setClickRemoveId, remove mode CLICK_REMOVE) removes the row. The dragged row's picture is a
 * snapshot of the row.
 */
public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {
    public static final int ON_DOWN = 0;
    public static final int CLICK_REMOVE = 0;

    private final DragSortListView mListView;
    private int mDragHandleId;
    private int mClickRemoveId;
    private boolean mRemoveEnabled;
    private boolean mSortEnabled = true;
    private int mDragInitMode = ON_DOWN;
    private int mRemoveMode = CLICK_REMOVE;
    private boolean mDragging;
    private int mRemovePos = AdapterView.INVALID_POSITION;

    public DragSortController(DragSortListView listView) {
        mListView = listView;
    }

    public void setDragHandleId(int id) {
        mDragHandleId = id;
    }

    public void setClickRemoveId(int id) {
        mClickRemoveId = id;
    }

    public void setRemoveEnabled(boolean enabled) {
        mRemoveEnabled = enabled;
    }

    public void setSortEnabled(boolean enabled) {
        mSortEnabled = enabled;
    }

    public void setDragInitMode(int mode) {
        mDragInitMode = mode;
    }

    public void setRemoveMode(int mode) {
        mRemoveMode = mode;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                int position = mListView.pointToPosition(x, y);
                if (position == AdapterView.INVALID_POSITION) {
                    return false;
                }
                if (mSortEnabled && mDragInitMode == ON_DOWN && isOnView(ev, position, mDragHandleId)) {
                    mDragging = mListView.startDrag(position, y);
                    return mDragging;
                }
                if (mRemoveEnabled && mRemoveMode == CLICK_REMOVE && isOnView(ev, position, mClickRemoveId)) {
                    mRemovePos = position;
                    return true;
                }
                return false;
            }
            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    mListView.dragTo(y);
                    return true;
                }
                return mRemovePos != AdapterView.INVALID_POSITION;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
                if (mDragging) {
                    mDragging = false;
                    mListView.stopDrag(y, up);
                    return true;
                }
                int removePos = mRemovePos;
                mRemovePos = AdapterView.INVALID_POSITION;
                if (removePos != AdapterView.INVALID_POSITION) {
                    if (up && isOnView(ev, removePos, mClickRemoveId)) {
                        mListView.removeItem(removePos);
                    }
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /** Whether the touch is on the view with id inside the row at position. */
    private boolean isOnView(MotionEvent ev, int position, int id) {
        View row = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
        View target = row == null || id == 0 ? null : row.findViewById(id);
        if (target == null || target.getVisibility() != View.VISIBLE) {
            return false;
        }
        int[] location = new int[2];
        target.getLocationOnScreen(location);
        Rect rect = new Rect(location[0], location[1], location[0] + target.getWidth(), location[1] + target.getHeight());
        return rect.contains((int) ev.getRawX(), (int) ev.getRawY());
    }

    @Override
    public View onCreateFloatView(int position) {
        View row = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
        if (row == null || row.getWidth() == 0 || row.getHeight() == 0) {
            return null;
        }
        Bitmap snapshot = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(snapshot));
        ImageView floatView = new ImageView(mListView.getContext());
        floatView.setImageBitmap(snapshot);
        return floatView;
    }

    @Override
    public void onDestroyFloatView(View floatView) {
        Drawable drawable = ((ImageView) floatView).getDrawable();
        if (drawable instanceof BitmapDrawable) {
            ((BitmapDrawable) drawable).getBitmap().recycle();
        }
    }
}
