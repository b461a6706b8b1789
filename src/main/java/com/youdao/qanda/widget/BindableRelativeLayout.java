/*
 * Base RelativeLayout whose constructors all lead to the three-argument one, which inflates
 * getLayoutId() as a data-binding layout attached to this view and stores the binding for
 * subclasses.
 */
package com.youdao.qanda.widget;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

public abstract class BindableRelativeLayout<T extends ViewDataBinding> extends RelativeLayout {
    protected T binding;

    protected abstract int getLayoutId();

    public BindableRelativeLayout(Context context) {
        this(context, null);
    }

    public BindableRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BindableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    /**
     * Called before any subclass constructor body or field initializer runs, so getLayoutId must
     * return a value that does not depend on subclass fields.
     */
    void initialize() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        binding = DataBindingUtil.inflate(inflater, getLayoutId(), this, true);
    }

}
