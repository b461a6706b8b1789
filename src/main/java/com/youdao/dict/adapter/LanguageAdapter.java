/*
 * Binds a list of LanguageBean entries to RecyclerView rows, each showing its languageText beside
 * a sort handle, so the user can reorder them by dragging. A touch-down on the handle passes that
 * row's holder to the registered OnStartDragListener. The OnItemTouchListener callbacks then tint
 * the dragged row white, swap entries in the list as it moves, and clear the tint afterwards. The
 * adapter keeps the caller's list itself, so reordering changes that same list.
 */
package com.youdao.dict.adapter;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.dict.LanguageBean;
import com.youdao.dict.R;
import com.youdao.dict.databinding.LayoutLanguageItemBinding;
import com.youdao.dict.widget.recyclerview.OnItemTouchListener;

import java.util.Collections;
import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> implements OnItemTouchListener {

    /**
     * Receives the holder whose handle was pressed; while it is null, touching a handle starts
     * nothing.
     */
    private OnStartDragListener mDragListener;

    public interface OnStartDragListener {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }

    private List<LanguageBean> mLanguages;

    public LanguageAdapter(@NonNull List<LanguageBean> languages) {
        mLanguages = languages;
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LanguageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_language_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final LanguageViewHolder holder, int position) {
        // Guards the cast: if binding is null or is another binding type, the row is left
        // unfilled.
        if (holder.binding instanceof LayoutLanguageItemBinding) {
            ((LayoutLanguageItemBinding) holder.binding).tvLanguage.setText(mLanguages.get(position).languageText);
            ((LayoutLanguageItemBinding) holder.binding).ivSort.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                        if (mDragListener != null) {
                            mDragListener.onStartDrag(holder);
                        }
                    }
                    // Returns false so the touch is not consumed and the handle's normal event
                    // handling continues.
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mLanguages.size();
    }

    @Override
    public void onItemSelected(RecyclerView.ViewHolder holder) {
        holder.itemView.setBackgroundColor(Color.WHITE);
    }

    @Override
    public void onItemClear(RecyclerView.ViewHolder holder) {
        // Resource 0 removes the white background set in onItemSelected.
        holder.itemView.setBackgroundResource(0);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Swapping the two entries and then reporting the move keeps the data and the rows in
        // step; a move from 1 to 2 turns [A, B, C] into [A, C, B].
        Collections.swap(mLanguages, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    public void setDragListener(OnStartDragListener listener) {
        mDragListener = listener;
    }

    public class LanguageViewHolder extends RecyclerView.ViewHolder {

        private ViewDataBinding binding;

        public LanguageViewHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
        }

    }
}
