/*
 * Footer for a list that switches among three states by toggling three child views: a loading
 * indicator, a load-more button inside a container, or nothing. It inflates its own layout with
 * data binding and attaches it to itself. The owner wires the load-more tap through
 * setOnClickLoadMoreListener.
 */
package com.youdao.qanda.widget;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.youdao.qanda.R;
import com.youdao.qanda.databinding.ViewFooterBinding;

public class FooterView extends RelativeLayout {
    
    private ViewFooterBinding binding;
    
    public FooterView(Context context) {
        super(context);
        init();
    }

    public FooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    
    private void init() {
        // attachToRoot is true, so the inflated layout becomes a child of this RelativeLayout.
        // Every show method depends on the binding set here.
        binding = DataBindingUtil
                .inflate(LayoutInflater.from(getContext()), R.layout.view_footer, this, true);
    }
    
    /**
     * Hides loadingContainer and loadMore, leaving loading as the only visible one of the three.
     */
    public void showLoading() {
        binding.loadingContainer.setVisibility(GONE);
        binding.loading.setVisibility(VISIBLE);
        binding.loadMore.setVisibility(GONE);
    }
    
    /**
     * Shows the container and the load-more button with the loading view hidden, while showNone
     * hides all three.
     */
    public void showLoadMore() {
        binding.loadingContainer.setVisibility(VISIBLE);
        binding.loading.setVisibility(GONE);
        binding.loadMore.setVisibility(VISIBLE);
    }
    
    public void showNone() {
        binding.loadingContainer.setVisibility(GONE);
        binding.loading.setVisibility(GONE);
        binding.loadMore.setVisibility(GONE);
    }
    
    public void setOnClickLoadMoreListener(OnClickListener onClickListener) {
        // The listener goes on loadMore only, which showLoading and showNone both hide.
        binding.loadMore.setOnClickListener(onClickListener);
    }

}
