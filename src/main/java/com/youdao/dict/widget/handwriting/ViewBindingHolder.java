package com.youdao.dict.widget.handwriting;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** RecyclerView holder of a data-bound item layout; getBinding gives the binding of its view. */
public class ViewBindingHolder extends RecyclerView.ViewHolder {
    private final ViewDataBinding mBinding;

    public ViewBindingHolder(View itemView) {
        super(itemView);
        mBinding = DataBindingUtil.bind(itemView);
    }

    public ViewDataBinding getBinding() {
        return mBinding;
    }
}
