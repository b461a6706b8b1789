/*
 * Callback receiving the adapter position of a tapped list item.
 */
package com.youdao.dict.widget.handwriting;

public interface OnAdapterItemClickListener {
    void onItemClick(int pos);
}
