/*
 * RecyclerView adapter that shows each string of a shared list as one grid cell and reports taps
 * by adapter position to an OnAdapterItemClickListener. The list is stored by reference, so its
 * owner updates it in place and then calls notifyDataSetChanged.
 */
package com.youdao.dict.widget.handwriting;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.dict.R;
import com.youdao.dict.databinding.LayoutWritingItemVerticalBinding;

import java.util.List;

public class HandwritingVerticalAdapter extends RecyclerView.Adapter<ViewBindingHolder> {
    private List<String> mData;
    private OnAdapterItemClickListener mListener;

    public HandwritingVerticalAdapter(@NonNull List<String> data) {
        this.mData = data;
    }

    @Override
    public ViewBindingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewBindingHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_writing_item_vertical, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewBindingHolder holder, int position) {
        // Holders with any other binding type are left unbound.
        if (holder.getBinding() instanceof LayoutWritingItemVerticalBinding) {
            LayoutWritingItemVerticalBinding binding = (LayoutWritingItemVerticalBinding) holder.getBinding();
            binding.tvContent.setText(mData.get(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // The position is read when tapped, so it may be -1 during pending
                        // updates; the receiver has to range-check it.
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
