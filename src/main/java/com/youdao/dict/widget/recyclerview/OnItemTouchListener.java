/*
 * Callbacks for moving an item between positions and for a view holder being selected or cleared.
 */
package com.youdao.dict.widget.recyclerview;

import android.support.v7.widget.RecyclerView;

public interface OnItemTouchListener {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemClear(RecyclerView.ViewHolder viewHolder);

    void onItemSelected(RecyclerView.ViewHolder viewHolder);
}
