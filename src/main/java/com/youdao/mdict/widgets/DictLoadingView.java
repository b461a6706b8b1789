/*
 * Loading placeholder that inflates loading_item_content into itself and switches between VISIBLE
 * and GONE, so a dismissed view takes no layout space.
 */
package com.youdao.mdict.widgets;

import android.content.Context;
import android.support.percent.PercentFrameLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.youdao.dict.R;

public class DictLoadingView extends PercentFrameLayout {

    public DictLoadingView(Context context, AttributeSet attrs, int defStyle) {
        // defStyle is ignored; only the two-argument super constructor runs.
        super(context, attrs);
        init();
    }

    public DictLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DictLoadingView(Context context) {
        this(context, null);
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.loading_item_content, this, true);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void dismiss() {
        setVisibility(View.GONE);
    }

}
