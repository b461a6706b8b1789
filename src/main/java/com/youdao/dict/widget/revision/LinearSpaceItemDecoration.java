/*
 * Gives every RecyclerView item the same top space and gives only the item at the last position an
 * extra bottom space.
 */
package com.youdao.dict.widget.revision;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class LinearSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int mSpaceTop;
    private int mSpaceLastBottom;

    public LinearSpaceItemDecoration(int spaceTop, int spaceBottom) {
        this.mSpaceTop = spaceTop;
        this.mSpaceLastBottom = spaceBottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = mSpaceTop;
        int pos = parent.getChildLayoutPosition(view);
        int lastPos = parent.getAdapter().getItemCount() - 1;
        // Example: with 5 items, only layout position 4 gets the bottom space; the other items
        // leave bottom unchanged.
        if(pos == lastPos)
            outRect.bottom = mSpaceLastBottom;
    }
}
