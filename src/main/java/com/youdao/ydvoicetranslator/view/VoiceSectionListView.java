package com.youdao.ydvoicetranslator.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list whose section headers stay pinned at its top while their items scroll under them; an
 * adapter says which of its view types are headers. A thin shadow may be drawn under the pinned
 * header.
 */
public class VoiceSectionListView extends ListView {

    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private static final int SHADOW_HEIGHT = 4;

    private boolean mShadowVisible = true;
    private final Paint mShadowPaint = new Paint();
    private View mPinnedView;
    private int mPinnedPosition = -1;

    public VoiceSectionListView(Context context) {
        super(context);
        mShadowPaint.setColor(Color.argb(0x40, 0, 0, 0));
    }

    public VoiceSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mShadowPaint.setColor(Color.argb(0x40, 0, 0, 0));
    }

    public void setShadowVisible(boolean visible) {
        mShadowVisible = visible;
        invalidate();
    }

    private boolean isPinned(PinnedSectionListAdapter adapter, int position) {
        return adapter.isItemViewTypePinned(adapter.getItemViewType(position));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!(getAdapter() instanceof PinnedSectionListAdapter) || getChildCount() == 0) {
            return;
        }
        PinnedSectionListAdapter adapter = (PinnedSectionListAdapter) getAdapter();
        int first = getFirstVisiblePosition();
        int section = first;
        while (section >= 0 && !isPinned(adapter, section)) {
            section--;
        }
        if (section < 0) {
            return;
        }
        if (section != mPinnedPosition || mPinnedView == null) {
            mPinnedView = adapter.getView(section, mPinnedView, this);
            mPinnedPosition = section;
        }
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        mPinnedView.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mPinnedView.layout(0, 0, mPinnedView.getMeasuredWidth(), mPinnedView.getMeasuredHeight());

        // the next header pushes the pinned one up as it arrives
        int offset = 0;
        for (int i = 1; i < getChildCount(); i++) {
            if (isPinned(adapter, first + i)) {
                int top = getChildAt(i).getTop();
                offset = Math.min(0, top - mPinnedView.getMeasuredHeight());
                break;
            }
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        mPinnedView.draw(canvas);
        if (mShadowVisible) {
            canvas.drawRect(0, mPinnedView.getMeasuredHeight(), mPinnedView.getMeasuredWidth(),
                    mPinnedView.getMeasuredHeight() + SHADOW_HEIGHT, mShadowPaint);
        }
        canvas.restore();
    }
}
