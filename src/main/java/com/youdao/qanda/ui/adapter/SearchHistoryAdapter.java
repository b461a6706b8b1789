/*
 * Shows search history rows under a fixed "最近浏览" (recently viewed) header card. The header and the
 * rows share one click listener set by setHistoryItemListenr, told apart by the card's tag: the
 * string "header" for the header and the SearchHistoryItem for a row. The last real item is bound
 * as a clear control instead of a search row.
 */
package com.youdao.qanda.ui.adapter;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.qanda.R;
import com.youdao.qanda.databinding.ViewSearchHistoryItemBinding;
import com.youdao.qanda.databinding.ViewSearchRecentyItemBinding;
import com.youdao.qanda.entity.SearchHistoryItem;

public class SearchHistoryAdapter<V extends ViewDataBinding, T extends SearchHistoryItem> extends LoadMoreAdapter<DataBoundViewHolder<V>, T, T> {

    /**
     * One listener for both the header and the rows; it must read the view's tag to learn which
     * card was clicked.
     */
    private View.OnClickListener mHistoryItemListenr;

    public void setHistoryItemListenr(View.OnClickListener l) {
        this.mHistoryItemListenr = l;
    }

    @Override
    protected DataBoundViewHolder<V> onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        V binding = DataBindingUtil
                .inflate(LayoutInflater.from(parent.getContext()),R.layout.view_search_recenty_item, parent, false);
        return new DataBoundViewHolder(binding);
    }

    @Override
    protected void onBindHeaderViewHolder(DataBoundViewHolder<V> holder, int position) {
        // The header reads no data: its icon and text are the same on every bind.
        ViewSearchRecentyItemBinding binding = (ViewSearchRecentyItemBinding) holder.binding;
        binding.icon.setImageResource(R.drawable.ic_recently_viewed);
        binding.text.setText("最近浏览");
        // The string tag marks the header for the shared listener, unlike the rows, which are
        // tagged with their items.
        binding.card.setTag("header");
        binding.card.setOnClickListener(mHistoryItemListenr);
    }

    @Override
    protected DataBoundViewHolder<V> onCreateItemViewHolder(ViewGroup parent, int viewType) {
        V binding = DataBindingUtil
                .inflate(LayoutInflater.from(parent.getContext()), getViewId(viewType),parent, false);
        return new DataBoundViewHolder(binding);
    }

    /**
     * viewType is ignored, so every row uses view_search_history_item.
     */
    private int getViewId(int viewType) {
        return R.layout.view_search_history_item;
    }

    @Override
    protected void onBindItemViewHolder(DataBoundViewHolder<V> holder, int position) {
        SearchHistoryItem item = getItem(position);
        ViewSearchHistoryItemBinding binding = (ViewSearchHistoryItemBinding) holder.binding;
        binding.icon.setImageResource(R.drawable.ic_history_gray);
        binding.text.setText(item.getTitle());
        binding.card.setTag(item);
        binding.card.setOnClickListener(mHistoryItemListenr);

        // The item appended last (SearchFragment's clear entry, id 1024) shows the clear control in
        // place of the search row. Both branches set both visibilities because holders are recycled
        // between the two kinds.
        if (item == getRealItem(getRealSize() - 1)) {
            binding.searchItem.setVisibility(View.GONE);
            binding.clear.setVisibility(View.VISIBLE);
        } else {
            binding.searchItem.setVisibility(View.VISIBLE);
            binding.clear.setVisibility(View.GONE);
        }
    }
}
