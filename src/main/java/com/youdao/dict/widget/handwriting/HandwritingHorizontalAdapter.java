/*
 * RecyclerView adapter that shows each string of a caller-supplied list as one cell of a
 * horizontal suggestion strip and reports taps by adapter position. The list is kept by reference,
 * so its owner changes it in place and then calls notifyDataSetChanged; the click callback is
 * attached separately through setListener.
 */
package com.youdao.dict.widget.handwriting;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.dict.R;
import com.youdao.dict.databinding.LayoutWritingItemHorizontalBinding;

import java.util.List;

public class HandwritingHorizontalAdapter extends RecyclerView.Adapter<ViewBindingHolder> {
    /**
     * The same List instance the owner mutates, stored without copying.
     */
    private List<String> mData;
    private OnAdapterItemClickListener mListener;

    public HandwritingHorizontalAdapter(@NonNull List<String> data) {
        this.mData = data;
    }

    @Override
    public ViewBindingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewBindingHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_writing_item_horizontal, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewBindingHolder holder, int position) {
        // Only holders carrying the horizontal item binding are filled; any other holder is left
        // unbound.
        if (holder.getBinding() instanceof LayoutWritingItemHorizontalBinding) {
            LayoutWritingItemHorizontalBinding binding = (LayoutWritingItemHorizontalBinding) holder.getBinding();
            binding.tvContent.setText(mData.get(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // The position is read at tap time rather than captured at bind time, so
                        // it can be -1 (RecyclerView.NO_POSITION) while updates are pending; the
                        // receiver has to range-check it.
                        mListener.onItemClick(holder.getAdapterPosition());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void setListener(OnAdapterItemClickListener listener) {
        this.mListener = listener;
    }
}
