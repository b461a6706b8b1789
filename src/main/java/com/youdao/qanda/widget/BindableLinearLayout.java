/*
 * Base LinearLayout whose constructors all lead to the three-argument one, which inflates
 * getLayoutId() as a data-binding layout attached to this view and stores the binding for
 * subclasses.
 */
package com.youdao.qanda.widget;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

public abstract class BindableLinearLayout<T extends ViewDataBinding> extends LinearLayout {
    protected T binding;

    protected abstract int getLayoutId();

    public BindableLinearLayout(Context context) {
        this(context, null);
    }

    public BindableLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BindableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    /**
     * getLayoutId is called while the object is still being constructed, so a subclass must return
     * a value that does not depend on its own fields.
     */
    void initialize() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        binding = DataBindingUtil.inflate(inflater, getLayoutId(), this, true);
    }

}
