/*
 * Header view for a column group, built on a data-binding layout: getLayoutId names the layout,
 * and setText writes the given string into that binding's header view.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.youdao.dict.R;
import com.youdao.dict.databinding.FocusCulumnHeaderViewBinding;
import com.youdao.qanda.widget.BindableRelativeLayout;

/**
 *
 * 关注页面栏目分组的headerView
 *
 */
public class FocusColumnHeaderView extends BindableRelativeLayout<FocusCulumnHeaderViewBinding> {

    @Override
    protected int getLayoutId() {
        return R.layout.focus_culumn_header_view;
    }

    public FocusColumnHeaderView(Context context) {
        super(context);
        init();
    }

    public FocusColumnHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FocusColumnHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
    }

    public void setText(String text) {
        binding.header.setText(text);
    }

}
