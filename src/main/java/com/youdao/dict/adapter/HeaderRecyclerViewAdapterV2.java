package com.youdao.dict.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * RecyclerView adapter with an optional header before and an optional footer after the basic
 * items. Subclasses give the basic items and say whether they use the header and the footer.
 */
public abstract class HeaderRecyclerViewAdapterV2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;

    public abstract boolean useHeader();

    public abstract RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindHeaderView(RecyclerView.ViewHolder holder, int position);

    public abstract boolean useFooter();

    public abstract RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindFooterView(RecyclerView.ViewHolder holder, int position);

    public abstract RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType);

    /** position counts the basic items only. */
    public abstract void onBindBasicItemView(RecyclerView.ViewHolder holder, int position);

    public abstract int getBasicItemCount();

    public abstract int getBasicItemType(int position);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return onCreateHeaderViewHolder(parent, viewType);
        } else if (viewType == TYPE_FOOTER) {
            return onCreateFooterViewHolder(parent, viewType);
        }
        return onCreateBasicItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int headerCount = useHeader() ? 1 : 0;
        if (position < headerCount) {
            onBindHeaderView(holder, position);
        } else if (position - headerCount < getBasicItemCount()) {
            onBindBasicItemView(holder, position - headerCount);
        } else {
            onBindFooterView(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return getBasicItemCount() + (useHeader() ? 1 : 0) + (useFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        int headerCount = useHeader() ? 1 : 0;
        if (position < headerCount) {
            return TYPE_HEADER;
        } else if (position - headerCount < getBasicItemCount()) {
            return getBasicItemType(position - headerCount);
        }
        return TYPE_FOOTER;
    }
}
