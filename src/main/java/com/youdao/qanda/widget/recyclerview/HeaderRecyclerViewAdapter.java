package com.youdao.qanda.widget.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter with an optional header row (H), the item rows (T) and an optional footer
 * row (F). Positions are adapter positions: with a header, item i stands at position i + 1.
 * getItemViewType gives TYPE_HEADER, TYPE_FOOTER or TYPE_ITEM (-1); subclasses may give their own
 * types for items.
 */
public abstract class HeaderRecyclerViewAdapter<VH extends RecyclerView.ViewHolder, H, T, F> extends RecyclerView.Adapter<VH> {
    public static final int TYPE_ITEM = -1;
    public static final int TYPE_HEADER = -2;
    public static final int TYPE_FOOTER = -3;

    private H mHeader;
    private F mFooter;
    private final List<T> mItems = new ArrayList<>();

    public H getHeader() {
        return mHeader;
    }

    public void setHeader(H header) {
        mHeader = header;
    }

    public boolean hasHeader() {
        return mHeader != null;
    }

    public F getFooter() {
        return mFooter;
    }

    public void setFooter(F footer) {
        mFooter = footer;
    }

    public boolean hasFooter() {
        return mFooter != null;
    }

    /**
     * Replaces the items; a null list leaves none.
     */
    public void setItems(List<T> items) {
        mItems.clear();
        if (items != null) {
            mItems.addAll(items);
        }
    }

    public void addItems(List<T> items) {
        if (items != null) {
            mItems.addAll(items);
        }
    }

    /**
     * Inserts the item at the given index of the items (not an adapter position), at most at the end.
     */
    public void addItem(int index, T item) {
        mItems.add(Math.max(0, Math.min(index, mItems.size())), item);
    }

    /**
     * The item at an index of the items (not an adapter position).
     */
    public T getRealItem(int index) {
        return mItems.get(index);
    }

    /**
     * The number of items, without the header and footer rows.
     */
    public int getRealSize() {
        return mItems.size();
    }

    /**
     * The item at an adapter position, null on the header or footer row.
     */
    public T getItem(int position) {
        int index = hasHeader() ? position - 1 : position;
        return index >= 0 && index < mItems.size() ? mItems.get(index) : null;
    }

    @Override
    public int getItemCount() {
        return mItems.size() + (hasHeader() ? 1 : 0) + (hasFooter() ? 1 : 0);
    }

    public boolean isHeaderPosition(int position) {
        return hasHeader() && position == 0;
    }

    public boolean isFooterPosition(int position) {
        return hasFooter() && position == getItemCount() - 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (hasHeader() && position == 0) {
            return TYPE_HEADER;
        }
        if (hasFooter() && position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return onCreateHeaderViewHolder(parent, viewType);
        } else if (viewType == TYPE_FOOTER) {
            return onCreateFooterViewHolder(parent, viewType);
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == TYPE_HEADER) {
            onBindHeaderViewHolder(holder, position);
        } else if (viewType == TYPE_FOOTER) {
            onBindFooterViewHolder(holder, position);
        } else {
            onBindItemViewHolder(holder, position);
        }
    }

    protected VH onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        throw new UnsupportedOperationException("no header view holder");
    }

    protected void onBindHeaderViewHolder(VH holder, int position) {
    }

    protected VH onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        throw new UnsupportedOperationException("no footer view holder");
    }

    protected void onBindFooterViewHolder(VH holder, int position) {
    }

    /**
     * Called by SmoothLinearLayoutManager each time it lays out a row's view.
     */
    public void onLayoutDecoratedWithMargins(View child) {
    }

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindItemViewHolder(VH holder, int position);
}
