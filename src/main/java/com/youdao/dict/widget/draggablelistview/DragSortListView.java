package com.youdao.dict.widget.draggablelistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.youdao.dict.R;

/**
 * ListView whose rows can be dragged to another place and removed. While a row is dragged, its
 * place stays empty and a picture of it (from the FloatViewManager) follows the finger; on release
 * the DropListener hears the row's old and new positions and changes the data. Removing a row
 * asks the RemoveListener to do so. A DragSortController starts both from touches; a list laid out
 * in a layout has one that drags rows by their drag_handle, until the screen sets its own.
 */
public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    /** Makes the picture of a row that follows the finger, and frees it after the drop. */
    public interface FloatViewManager {
        View onCreateFloatView(int position);

        void onDestroyFloatView(View floatView);
    }

    private DropListener mDropListener;
    private RemoveListener mRemoveListener;
    private FloatViewManager mFloatViewManager;
    private boolean mDragEnabled = true;
    private int mDragPos = INVALID_POSITION;
    private View mFloatView;
    private int mFloatTop;
    private int mTouchOffset;

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DragSortController controller = new DragSortController(this);
        controller.setDragHandleId(R.id.drag_handle);
        setFloatViewManager(controller);
        setOnTouchListener(controller);
    }

    public void setDropListener(DropListener listener) {
        mDropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        mRemoveListener = listener;
    }

    public void setFloatViewManager(FloatViewManager manager) {
        mFloatViewManager = manager;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    /** @return whether a drag of the row at position started, touched at y (in this view) */
    public boolean startDrag(int position, int y) {
        View row = getChildAt(position - getFirstVisiblePosition());
        if (!mDragEnabled || mDropListener == null || mFloatViewManager == null || row == null) {
            return false;
        }
        mFloatView = mFloatViewManager.onCreateFloatView(position);
        if (mFloatView == null) {
            return false;
        }
        mFloatView.measure(MeasureSpec.makeMeasureSpec(row.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(row.getHeight(), MeasureSpec.EXACTLY));
        mFloatView.layout(0, 0, row.getWidth(), row.getHeight());
        mDragPos = position;
        mTouchOffset = y - row.getTop();
        mFloatTop = row.getTop();
        row.setVisibility(INVISIBLE);
        invalidate();
        return true;
    }

    public void dragTo(int y) {
        if (mFloatView != null) {
            mFloatTop = y - mTouchOffset;
            invalidate();
        }
    }

    /** Ends the drag at y; with drop false (a cancelled touch) the row goes back to its place. */
    public void stopDrag(int y, boolean drop) {
        if (mFloatView == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(VISIBLE);
        }
        int to = pointToPosition(getWidth() / 2, y);
        if (to == INVALID_POSITION) {
            to = y < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
        }
        to = Math.max(getHeaderViewsCount(), Math.min(to, getCount() - getFooterViewsCount() - 1));
        mFloatViewManager.onDestroyFloatView(mFloatView);
        mFloatView = null;
        int from = mDragPos;
        mDragPos = INVALID_POSITION;
        invalidate();
        if (drop) {
            mDropListener.drop(from - getHeaderViewsCount(), to - getHeaderViewsCount());
        }
    }

    public void removeItem(int position) {
        if (mRemoveListener != null) {
            mRemoveListener.remove(position - getHeaderViewsCount());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mFloatView != null) {
            canvas.save();
            canvas.translate(0, mFloatTop);
            mFloatView.draw(canvas);
            canvas.restore();
        }
    }
}
