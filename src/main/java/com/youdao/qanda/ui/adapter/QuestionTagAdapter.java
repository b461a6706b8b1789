/*
 * Shows a list of tag strings with checkboxes and keeps each tag's checked state in a map keyed by
 * the tag text. That map outlives recycled views. Taps update the map and tell the optional
 * listener which tag was tapped. getSelectTags then collects every tag whose stored value is true.
 */
package com.youdao.qanda.ui.adapter;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.qanda.R;
import com.youdao.qanda.databinding.ViewQuestionTagItemBinding;
import com.youdao.qanda.ui.fragment.AskFragment3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QuestionTagAdapter<V extends ViewDataBinding, T extends String> extends LoadMoreAdapter<DataBoundViewHolder<V>, T, T> {
    /**
     * Keyed by tag text, so equal strings share one entry. Tags never touched count as unchecked.
     */
    private Map<String, Boolean> mChecks = new HashMap<>();
    private AskFragment3.ClicktTagListener mClicktTagListener;

    @Override
    protected DataBoundViewHolder<V> onCreateItemViewHolder(ViewGroup parent, int viewType) {
        V v = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.view_question_tag_item, parent, false);
        return new DataBoundViewHolder<>(v);
    }

    /**
     * Only updates the map. A visible row changes only after the next bind.
     */
    public void setItemChecked(T item, boolean isChecked) {
        mChecks.put(item, isChecked);
    }

    /**
     * Iterates a HashMap, so the order of the returned tags is not guaranteed to match the list
     * order.
     */
    public List<String> getSelectTags() {
        List<String> selects = new ArrayList<>();
        Set<Map.Entry<String, Boolean>> entrySet = mChecks.entrySet();
        for (Map.Entry<String, Boolean> entry : entrySet) {
            if (entry.getValue()) {
                selects.add(entry.getKey());
            }
        }
        return selects;
    }

    @Override
    protected void onBindItemViewHolder(DataBoundViewHolder<V> holder, int position) {
        final ViewQuestionTagItemBinding binding = (ViewQuestionTagItemBinding) holder.binding;
        final String item = getItem(position);
        binding.title.setText(item);

        binding.checkbox.setTag(item);
        // Missing key gives null, treated as unchecked. Example: a tag never clicked binds
        // unchecked; after one click it binds with true.
        Boolean isChecked = mChecks.get(item);
        binding.checkbox.setChecked(isChecked == null ? false : isChecked.booleanValue());
        binding.checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the current checked flag, sets the opposite, and stores that opposite
                // value under the tag. The key comes from the view's tag, which is set to the item
                // on each bind.
                if(binding.checkbox.isChecked()){
                    binding.checkbox.setChecked(false);
                    mChecks.put((String)v.getTag(), false);
                }else{
                    binding.checkbox.setChecked(true);
                    mChecks.put((String)v.getTag(), true);
                }
                if(mClicktTagListener != null){
                    mClicktTagListener.onclick((String)v.getTag());
                }
            }
        });
    }

    public void setOnSelectTagListener(AskFragment3.ClicktTagListener clicktTagListener) {
        this.mClicktTagListener = clicktTagListener;
    }
}
